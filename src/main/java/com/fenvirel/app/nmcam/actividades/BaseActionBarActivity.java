/*
 * Base activity that gives each screen shared services: vibrator, two preference stores, a
 * text-to-speech engine, the logged-in user and a themed toolbar. onCreate also registers a
 * receiver for LocalizacionService results, and onDestroy unregisters it. That receiver passes
 * GPS_POINT broadcasts to onLocationChanged, an empty hook for subclasses. The speech engine is
 * shut down in onPause and rebuilt in onResume through the vozApagada flag. Each resume also keeps
 * the screen on and asks the user to enable GPS if it is off. Helpers cover level-based logging,
 * speech output and copying the database file to external storage.
 */
package com.fenvirel.app.nmcam.actividades;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.fenvirel.app.nmcam.Manifest;
import com.fenvirel.app.nmcam.NMCamApp;
import com.fenvirel.app.nmcam.R;
import com.fenvirel.app.nmcam.dao.UserBeanDao;
import com.fenvirel.app.nmcam.modelo.GpsPointBean;
import com.fenvirel.app.nmcam.modelo.PersonaBean;
import com.fenvirel.app.nmcam.servicio.LocalizacionService;
import com.fenvirel.app.nmcam.utils.Parametro;
import com.fenvirel.app.nmcam.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class BaseActionBarActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    /**
     * Levels accepted by log(); any other value is ignored.
     */
    public final int DEBUG = 1;
    public final int INFO = 2;
    public final int ERROR = 3;
    /**
     * Value of the CASE_MENSAJE extra that ProgressReceiver treats as a location point.
     */
    public final static int GPS_POINT = 2;

    /**
     * Static, so all instances share one tag; onCreate and onResume each set it to their class's
     * simple name, and the most recently created or resumed activity names the log output.
     */
    public static String TAG;

    protected Context mContext;
    protected Toolbar mToolbar;
    protected ActionBar actionBar;
    protected Vibrator vibrador;
    /**
     * The private file holds the login flag written by setUsuarioLogeado; the default preferences
     * hold the voice setting.
     */
    protected SharedPreferences mSharedPreferences, defaultSharedPreferences;
    protected TextToSpeech tts;
    /**
     * Loaded once in onCreate; subclasses read it, e.g. for the user id of a new camera.
     */
    protected PersonaBean personaBean;
    private ProgressReceiver rcv;
    /**
     * Set when onPause shuts the speech engine down, so that onResume starts a new one.
     */
    private boolean vozApagada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        TAG = mContext.getClass().getSimpleName();

        vibrador = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mSharedPreferences = getSharedPreferences(Parametro.PREFERENCIA, Context.MODE_PRIVATE);
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // This activity is the init listener, so onInit sets the language once the engine is
        // ready.
        tts = new TextToSpeech(this, this);

        // Status bar coloring needs API 21; failures are printed and the activity still starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        UserBeanDao userBeanDao = UserBeanDao.getInstance(mContext);
        personaBean = userBeanDao.getUserBean();

        IntentFilter filter = new IntentFilter();
        filter.addAction(LocalizacionService.SERVICE_RESULT);
        rcv = new ProgressReceiver();
        // Only senders holding the C2D_MESSAGE permission can deliver, and with no handler given,
        // onReceive runs on the main thread. The receiver stays registered until onDestroy, so
        // broadcasts also arrive while the activity is paused.
        registerReceiver(rcv, filter, Manifest.permission.C2D_MESSAGE, null);
    }

    @Override
    protected void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        if (rcv != null) {
            unregisterReceiver(rcv);
        }

        super.onDestroy();
    }

    /**
     * Needs a layout with an R.id.appbar toolbar already set by setContentView. On API 21 and up
     * it colors the navigation bar; below that it gives the action bar a drawable background. The
     * flag turns on both the up arrow and the home button.
     */
    public void configurarActionBar(boolean homeButtonEnabled) {
        mToolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(mToolbar);

        actionBar = getSupportActionBar();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
        else
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));

        actionBar.setDisplayHomeAsUpEnabled(homeButtonEnabled);
        actionBar.setHomeButtonEnabled(homeButtonEnabled);
    }

    public boolean isVozActivado() {
        // Voice output is on unless the preference has been stored as false.
        return defaultSharedPreferences.getBoolean(Parametro.VOZ, true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        // Always returns false after handling the home button.
        return false;
    }

    /**
     * INFO and DEBUG go to logcat with the stack trace, and ERROR goes to Utils.log.
     */
    public void log(int nombreLog, Exception e) {
        switch (nombreLog) {
            case INFO:
                Log.i(TAG, e.toString(), e);
                break;
            case DEBUG:
                Log.d(TAG, e.toString(), e);
                break;
            case ERROR:
                Utils.log(TAG, e);
                break;
            default:
                break;
        }
    }

    /**
     * Copies the database file to an external file named after the current time and returns it. It
     * returns null if the copy fails with an IOException, or if the external backup folder neither
     * exists nor can be created. The copy itself goes to the app's backupDatabase external files
     * directory, not that folder.
     */
    protected File backupDatabase() {

        File backupDB = null;
        final String inFileName = "/data/data/com.fenvirel.app.nmcam/databases/NMCam.db";

        File dbFile = new File(inFileName);
        //Open your local db as the input stream
        FileInputStream fis;

        File folder = new File(Environment.getExternalStorageDirectory() + "/backup");
        boolean success;

        if (folder.exists()) {
            success = true;
        } else {
            success = folder.mkdir();
        }

        if (success) {
            try {
                fis = new FileInputStream(dbFile);
                Calendar c = Calendar.getInstance();
                // Fields are not zero-padded and MONTH is 0-based, hence the +1. Hour 3, minute 7,
                // second 9, day 5, month index 2 give "3-7-9--5-3-" followed by the year. The hour
                // is the 24-hour field, so 3 AM and 3 PM give different names.
                String new_Date = c.get(Calendar.HOUR_OF_DAY) + "-" + c.get(Calendar.MINUTE) + "-" + c.get(Calendar.SECOND)
                        + "--" + c.get(Calendar.DATE) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);

                // With the time fields above, the full name is e.g. "3-7-9--5-3-" plus the year
                // plus ".sqlite".
                String nombreBD = new_Date + ".sqlite";


                backupDB = new File(NMCamApp.getContext().getExternalFilesDir("backupDatabase"), nombreBD);
                OutputStream output = new FileOutputStream(backupDB);

                //transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[2048];
                int length;
                // Copies in 2048-byte chunks until read returns -1 at end of file.
                while ((length = fis.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }

                output.flush();
                //Close the streams
                output.close();
                fis.close();
            } catch (IOException ioe) {
                log(ERROR, ioe);
                backupDB = null;
            }
        }

        return backupDB;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resets the shared static tag to this activity's class, since another activity may have
        // changed it meanwhile.
        TAG = mContext.getClass().getSimpleName();
        // The screen is kept on only while the activity is in the foreground; onPause clears the
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Checked on every resume, so coming back from settings with GPS still off shows the
        // prompt again.
        activateGps(LocationManager.GPS_PROVIDER);

        // Rebuilds the engine that onPause shut down; the first resume after onCreate keeps the
        // engine made there.
        if (vozApagada) {
            vozApagada = false;
            tts = new TextToSpeech(this, this);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The engine is released on every pause, so no speech plays while the activity is in the
        // background.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            vozApagada = true;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Speaks only when the voice setting is on. QUEUE_FLUSH drops any speech still queued, so the
     * newest text cuts off older text. API 21 and up uses the overload with an utterance id from
     * this object's hash; older versions pass the id in a map.
     */
    protected void leerTexto(String texto) {

        try {
            if (isVozActivado()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String utteranceId = this.hashCode() + "";
                    tts.speak(texto, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                    tts.speak(texto, TextToSpeech.QUEUE_FLUSH, map);
                }
            }

        } catch (Exception ex) {
            log(ERROR, ex);
        }
    }


    @Override
    public void onInit(int status) {
        // The device's default locale is applied only when the engine starts up without error.
        if (status == TextToSpeech.SUCCESS) {
            try {
                tts.setLanguage(Locale.getDefault());
            } catch (Exception e) {
                log(ERROR, e);
            }
        }
    }


    /**
     * Shows a prompt if the given provider is off; the user cannot dismiss it with back. "Yes"
     * opens the location settings screen in a new task, and "no" closes this activity.
     */
    protected void activateGps(String provider) {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            boolean isGpsEnabled = locationManager.isProviderEnabled(provider);
            if (!isGpsEnabled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.enable_gps_title));
                builder.setMessage(mContext.getString(R.string.enable_gps_message));
                builder.setPositiveButton(mContext.getString(R.string.boton_si), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent settingsIntent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(settingsIntent);
                    }
                });
                builder.setNegativeButton(mContext.getString(R.string.boton_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        try {
                            dialog.dismiss();
                            dialog.cancel();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        finish();
                    }
                });
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
            }

        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    /**
     * Empty hook, called on the main thread by ProgressReceiver with each point from
     * LocalizacionService; subclasses override it to react.
     */
    protected void onLocationChanged(GpsPointBean gpsPointBean) {

    }

    public void setUsuarioLogeado(boolean usuarioLogeado) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(Parametro.LOGIN, usuarioLogeado);
        // commit writes the change synchronously before returning.
        editor.commit();
    }

    /**
     * An inner, non-static class, so it can call the enclosing activity's onLocationChanged
     * override.
     */
    public class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                // A missing case extra reads as 0 and falls to the default branch.
                int caso = intent.getExtras().getInt(Parametro.CASE_MENSAJE);
                switch (caso) {
                    case GPS_POINT:
                        // The point is stored under the same key as the broadcast action name.
                        GpsPointBean gpsPointBean = intent.getExtras().getParcelable(LocalizacionService.SERVICE_RESULT);
                        onLocationChanged(gpsPointBean);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
