package com.fenvirel.app.nmcam.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvirel.app.nmcam.basedato.NMCamBaseDato;

/**
 * Base of the DAOs: the context and the shared database handle opened through NMCamBaseDato.
 */
public class GenericDao {

    protected Context mContext;
    protected SQLiteDatabase ourDatabase;

    protected GenericDao(Context ctx) {
        mContext = ctx;
        ourDatabase = NMCamBaseDato.getInstance(ctx).getMyWritableDatabase();
    }

    /**
     * Writes the exception at the given android.util.Log priority.
     */
    protected void log(int nivelLog, Exception e) {
        Log.println(nivelLog, getClass().getSimpleName(), e.toString() + "\n" + Log.getStackTraceString(e));
    }
}
