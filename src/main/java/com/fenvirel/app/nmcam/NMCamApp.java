package com.fenvirel.app.nmcam;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The application: keeps its context for the classes that have none of their own and reads the
 * installed version from the package info.
 */
public class NMCamApp extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
}
