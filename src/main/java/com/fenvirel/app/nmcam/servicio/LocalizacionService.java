/*
 * Runs as a started foreground service that follows the device position through the fused location
 * provider and warns as the position nears cameras stored on the device. onCreate prepares
 * text-to-speech, a SoundPool with four tones and the GoogleApiClient. onStartCommand loads the
 * camera list, connects the client, downloads cameras once if preferences show none were stored,
 * and posts an ongoing notification. After the client connects, each location fix is saved to
 * preferences, broadcast to this app's receivers, and checked against the cameras. One tracked
 * camera and an alert counter then decide whether a fix speaks a message, plays a tone or stays
 * silent.
 */
package com.fenvirel.app.nmcam.servicio;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.fenvirel.app.nmcam.NMCamApp;
import com.fenvirel.app.nmcam.R;
import com.fenvirel.app.nmcam.actividades.BaseActionBarActivity;
import com.fenvirel.app.nmcam.actividades.MapaCamarasActivity;
import com.fenvirel.app.nmcam.dao.CamarasDao;
import com.fenvirel.app.nmcam.modelo.CamaraBean;
import com.fenvirel.app.nmcam.modelo.GpsPointBean;
import com.fenvirel.app.nmcam.sync.NetworkUtilities;
import com.fenvirel.app.nmcam.utils.Parametro;
import com.fenvirel.app.nmcam.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class LocalizacionService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener, TextToSpeech.OnInitListener {

    private static final String TAG = LocalizacionService.class.getSimpleName();

    /**
     * Passed to startForeground; onDestroy removes the same notification through
     * stopForeground(true).
     */
    public static int NOTIFICACION_ID = 235;

    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;
    /**
     * The four ints below hold the sample IDs returned by sp.load, which playAlerta hands to
     * sp.play.
     */
    private SoundPool sp;
    private int flujoTonoInRadioExterno;
    private int flujoTonoInRadioMedio;
    private int flujoTonoInRadioInterno;
    private int flujoTonoInArea;
    static SharedPreferences mSharedPreferencesDefault;
    private SharedPreferences mSharedPreferences;
    private Vibrator vibrador;
    private TextToSpeech tts;
    private Context mContext;
    /**
     * Camera currently being followed; null means the next fix resets the alert counter and scans
     * the whole list.
     */
    private CamaraBean mCamaraBean;
    private int maximaAlerta = 7;
    /**
     * Starts at 1 and is raised by every playAlerta call. With maximaAlerta 7, the first gated
     * alert is spoken, the next six play tones, and from the eighth on the counter-gated branches
     * stay silent until the counter is reset.
     */
    private int contadorAlerta = 1;
    private CamarasDao camarasDao;
    /**
     * Replaced from GetCamaras on a background thread while location callbacks read it on the main
     * thread.
     */
    private ArrayList<CamaraBean> listaCamarasCercanas;

    /**
     * Used both as the broadcast action and as the extra key that carries the GpsPointBean.
     */
    public static final String SERVICE_RESULT = "NMCAM_SET_POSITIONS";

    @Override
    public void onCreate() {
        super.onCreate();

        camarasDao = CamarasDao.getInstance(this);

        vibrador = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Initialisation finishes later in onInit, which sets the language and speaks the start
        // message.
        tts = new TextToSpeech(this,this);

        mContext = this;

        mSharedPreferences = mContext.getSharedPreferences(Parametro.PREFERENCIA, Context.MODE_PRIVATE);

        mSharedPreferencesDefault = PreferenceManager.getDefaultSharedPreferences(NMCamApp.getContext());

        // SoundPool.Builder needs API 21. Older devices use the deprecated constructor, which is
        // why the class suppresses deprecation warnings. Both paths allow 8 simultaneous streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();

            sp = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(8)
                    .build();
        } else {
            sp = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        }

        flujoTonoInRadioExterno = sp.load(this, R.raw.sonar, 1);
        flujoTonoInRadioMedio = sp.load(this, R.raw.sonar_2, 1);
        flujoTonoInRadioInterno = sp.load(this, R.raw.sonar_3, 1);
        flujoTonoInArea = sp.load(this, R.raw.camara_alert, 1);

        // The client is only built here; onStartCommand connects it, and onConnected starts the
        // updates.
        buildGoogleApiClient();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // The list is read once per start; this service's own GetCamaras reads it again once
            // it has stored the server's cameras.
            listaCamarasCercanas = camarasDao.getAllCamaraBean();
        } catch (Exception ioe) {
            Utils.log(TAG, ioe);
        }

        try {
            // connect returns before the connection is made; updates begin in onConnected, or
            // reconectar runs on failure.
            mGoogleApiClient.connect();
        } catch (Exception ioe) {
            Utils.log(TAG, ioe);
        }

        // This no-argument overload only checks whether cameras were ever downloaded; the Location
        // overload does the proximity checks.
        validarCamaras();

        startForeground(NOTIFICACION_ID, notification());
        // START_STICKY lets the system recreate the service after it is killed; the intent is not
        // read here, so a null intent on restart is harmless.
        return START_STICKY;
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        try {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            // Called here so mLocationRequest exists before onConnected passes it to
            // requestLocationUpdates.
            createLocationRequest();
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }
    /**
     * Sets up the location request.
     */
    protected void createLocationRequest() {
        try {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(Parametro.UPDATE_INTERVAL_IN_MILLISECONDS);
            mLocationRequest.setFastestInterval(Parametro.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates() {
        // Either fine or coarse permission is enough. With neither, no updates are requested and
        // the service keeps running without fixes.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    /**
     * Ongoing and not auto-cancelled, so the foreground notification stays until stopForeground.
     * Tapping it opens the map activity in a fresh task.
     */
    private Notification notification(){
        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(mContext)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_logonoty_icons)
                .setContentTitle("NMCam")
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentText("Buscando cámaras...");

        Intent intentAlarmaActivity = new Intent(mContext, MapaCamarasActivity.class);
        intentAlarmaActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contIntent = PendingIntent.getActivity(
                mContext, 0, intentAlarmaActivity,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contIntent);


        return mBuilder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each teardown step has its own try, so a failure in one, such as removing updates from
        // an unconnected client, does not skip the later ones.
        try {
            stopForeground(true);
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
        try {
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        sp.release();
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // Fixes are dropped unless the login flag is set. A coordinate exactly 0 is also
            // treated as no fix, so a point on the equator is skipped.
            if (inLogin() && location.getLatitude() != 0 && location.getLongitude() != 0) {
                LatLng latLng = new LatLng(location.getLatitude(),location.getLongitude());
                setLatLng(latLng);


                GpsPointBean gpsPointBean = new GpsPointBean();
                gpsPointBean.setLatLng(latLng);
                // Missing speed or bearing is sent as 0.
                gpsPointBean.setVelocidad(location.hasSpeed()?location.getSpeed():0);
                gpsPointBean.setBearing(location.hasBearing()? location.getBearing():0);

                // The map gets the point before the camera check runs, so an exception in
                // validarCamaras does not block the broadcast.
                sendLatLngToMap(gpsPointBean);

                //-- Validar Camaras --
                validarCamaras(location);
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            startLocationUpdates();
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        reconectar();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        reconectar();
    }

    /**
     * The loop makes at most two connect calls. connect does not wait for the connection, so
     * isConnected usually stays false and both calls are made right away.
     */
    private void reconectar() {
        try {
            Log.i(TAG, "Connection suspended");
            int intentos = 2;
            while (intentos > 0) {
                if (!mGoogleApiClient.isConnected()) {
                    Log.i(TAG, "Conectando");
                    mGoogleApiClient.connect();
                    intentos--;
                } else
                    break;
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    private void validarCamaras(Location location) {

        try {
            if (location != null) {
                LatLng l = new LatLng(location.getLatitude(), location.getLongitude());
                // Converts m/s to km/h and truncates, e.g. 13.9 m/s × 3.6 = 50.04 → 50.
                int vel = (int) (location.getSpeed() * 3.6);
                try {
                    // With nothing tracked, the counter is reset and the first camera not
                    // answering NOT_IN becomes tracked. Otherwise only the tracked camera is
                    // checked, so other cameras are ignored until it returns NOT_IN.
                    if (mCamaraBean == null) {
                        resetContadorAlerta();
                        if (listaCamarasCercanas != null && listaCamarasCercanas.size() > 0) {
                            for (CamaraBean camaraBean : listaCamarasCercanas) {
                                if (inArea(camaraBean, l, vel))
                                    break;
                            }
                        }
                    } else inArea(mCamaraBean, l, vel);

                } catch (Exception ioe) {
                    Utils.log(TAG, ioe);
                }
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }

    }

    /**
     * Any result except NOT_IN returns true, ending the scan in validarCamaras; NOT_IN drops the
     * tracked camera so the next fix scans the whole list.
     */
    private boolean inArea(CamaraBean camaraBean, LatLng latLng, int vel) {

        boolean respuesta = true;
        switch (camaraBean.inArea(latLng)) {
            case CamaraBean.NOT_IN:
                mCamaraBean = null;
                respuesta = false;
                break;
            case CamaraBean.IN_AREA:
                mCamaraBean = camaraBean;
                // The camera type picks the alert inside the area. Type 0 plays the outer tone on
                // every fix, with no counter limit. Type 1 compares speeds. Types 2 and 3 alert
                // once per camera through the alertada flag, with 5 or 10 extra loops, i.e. 6 or
                // 11 plays.
                switch (camaraBean.getTipo()) {
                    case 0:
                        playAlerta(flujoTonoInRadioExterno, 0);
                        break;
                    case 1:
                        int velCam = (int) camaraBean.getVelocidad();
                        // Over the limit the alert ignores the counter. For example, 65 against a
                        // camera value of 60 alerts on every fix; at 60 or less it alerts only
                        // while the counter is ≤ 7.
                        if (vel > velCam)
                            playAlerta(flujoTonoInArea, 0);
                        else if (contadorAlerta <= maximaAlerta) playAlerta(flujoTonoInArea, 0);
                        break;
                    case 2:
                        if (!camaraBean.isAlertada()) {
                            playAlerta(flujoTonoInArea, 5);
                            // Set even when playAlerta spoke the message instead of the looping
                            // tone, so the tone is then never played for this camera.
                            camaraBean.setAlertada(true);
                        }
                        break;
                    case 3:
                        if (!camaraBean.isAlertada()) {
                            playAlerta(flujoTonoInArea, 10);
                            camaraBean.setAlertada(true);
                        }
                        break;
                }
                break;
            case CamaraBean.IN_INTERNO:
                mCamaraBean = camaraBean;
                if (contadorAlerta <= maximaAlerta)
                    playAlerta(flujoTonoInRadioInterno, 0);
                break;
            case CamaraBean.IN_MEDIO:
                mCamaraBean = camaraBean;
                if (contadorAlerta <= maximaAlerta)
                    playAlerta(flujoTonoInRadioMedio, 0);
                break;
            case CamaraBean.IN_EXTERNO:
                mCamaraBean = camaraBean;
                if (contadorAlerta <= maximaAlerta)
                    playAlerta(flujoTonoInRadioExterno, 0);
                break;
            default:
                break;
        }

        return respuesta;
    }

    /**
     * Speaks the tracked camera's message, or a fixed generic phrase when no camera is tracked.
     */
    private void anunciarCamara() {
        if (mCamaraBean != null) {
            leerTexto(mCamaraBean.getMensaje());
        } else leerTexto("Se está acercando a un punto de detección");

    }

    /**
     * Vibrates on every call. While the counter is ≤ 1 it speaks instead of playing the tone, and
     * the counter rises either way.
     */
    private void playAlerta(int tono, int loop) {
        vibrador.vibrate(Parametro.VIBRAR_SHORT);
        if (contadorAlerta <= 1)
            anunciarCamara();
        else {
            synchronized (sp) {
                sp.play(tono, 1.0f, 1.0f, 1, loop, 1.0f);
            }
        }
        contadorAlerta++;
    }

    private void resetContadorAlerta() {
        contadorAlerta = 1;
    }

    private void leerTexto(String texto) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // QUEUE_FLUSH drops any pending speech, so a new announcement replaces one still
                // being read.
                String utteranceId = "" + this.hashCode();
                tts.speak(texto, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
            } else {
                // Before API 21, speak takes a parameter map instead of an utterance ID argument.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("utteranceId", "MessageId");
                tts.speak(texto, TextToSpeech.QUEUE_FLUSH, map);
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    @Override
    public void onInit(int i) {
        // If initialisation fails, no language is set and no start message or toast appears.
        if (i == TextToSpeech.SUCCESS) {
            tts.setLanguage(Locale.getDefault());
            leerTexto("n m cam iniciado");
            Toast.makeText(mContext,"NMCam Iniciado", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the local camera table only when the server returns a non-empty list; on null or
     * empty data the stored cameras are kept. The download flag is written only after all inserts
     * succeed, so an exception leaves it 0 and the next start downloads again.
     */
    private class GetCamaras extends AsyncTask<Void, Void, ArrayList<CamaraBean>> {

        @Override
        protected ArrayList<CamaraBean> doInBackground(Void... voids) {

            ArrayList<CamaraBean> datosServer = NetworkUtilities.getCamaras();

            if (datosServer != null && datosServer.size() > 0) {
                try {
                    camarasDao.deleteAllData();
                    CamaraBean camaraBean;
                    for (int x = 0; x < datosServer.size(); x++) {
                        camaraBean = datosServer.get(x);
                        camarasDao.insert(camaraBean);
                    }
                    listaCamarasCercanas = camarasDao.getAllCamaraBean();
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putInt(Parametro.CAMARAS_DESCARGADAS, 1);
                    editor.commit();
                } catch (Exception e) {
                    Utils.log(TAG, e);
                }

            }
            // No onPostExecute is defined; results reach the service only through
            // listaCamarasCercanas and the database.
            return null;
        }
    }

    private void validarCamaras() {
        try {
            // A missing key reads as 0, so a fresh install always starts one download on the
            // thread pool.
            int existeCamaras = mSharedPreferences.getInt(Parametro.CAMARAS_DESCARGADAS, 0);
            if (existeCamaras == 0) {
                new GetCamaras().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    public void sendLatLngToMap(GpsPointBean gpsPointBean) {
        Intent intent = new Intent(SERVICE_RESULT);
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        intent.putExtra(SERVICE_RESULT, gpsPointBean);
        intent.putExtra(Parametro.CASE_MENSAJE, BaseActionBarActivity.GPS_POINT);
        sendBroadcast(intent);
    }

    public void setLatLng(LatLng latLng) {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            if (latLng != null) {
                // Stored as floats. Near ±77° a float step is about 7.6e-6 degrees, roughly 0.8 m
                // of longitude at the equator.
                editor.putFloat(Parametro.LATITUD, (float) latLng.latitude);
                editor.putFloat(Parametro.LONGITUD, (float) latLng.longitude);
            } else {
                editor.putFloat(Parametro.LATITUD, 0);
                editor.putFloat(Parametro.LONGITUD, 0);
            }
            editor.commit();
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    public boolean inLogin() {
        // Defaults to false, so every fix is ignored until the login flag is stored as true.
        return mSharedPreferences.getBoolean(Parametro.LOGIN, false);
    }
}
