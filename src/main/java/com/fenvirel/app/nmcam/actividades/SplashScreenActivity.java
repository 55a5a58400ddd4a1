/*
 * Shows a splash screen with the app version, then runs a chain of checks before opening the
 * camera map. After a four-second timer, validarPermisos asks for any missing account, location
 * and storage permissions. Once all are granted, verificarLogin requires GPS to be on and gets an
 * auth token from AccountManager. cargaInfo then checks the token and that exactly one account
 * exists, and GetParametros fetches the published version in the background before abrirMapa opens
 * MapaCamarasActivity and closes this screen. The alert field links the GPS dialog to onResume,
 * which restarts the login step when the user comes back.
 */
package com.fenvirel.app.nmcam.actividades;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.TextView;

import com.fenvirel.app.nmcam.NMCamApp;
import com.fenvirel.app.nmcam.R;
import com.fenvirel.app.nmcam.sync.NetworkUtilities;
import com.fenvirel.app.nmcam.sync.SyncConstants;
import com.fenvirel.app.nmcam.utils.Parametro;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends BaseActionBarActivity {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult handles only results
     * that carry this value.
     */
    private final static int PERMISSIONS_REQUEST = 101; //identificador de peticion
    private AccountManager mAccountManager;
    /**
     * Filled by the AccountManager callback in verificarLogin and read by cargaInfo; it becomes
     * null if the result bundle holds no token.
     */
    private String authToken = "";
    private Account[] accounts;
    private LocationManager locationManager = null;
    /**
     * Holds the GPS dialog built in verificarLogin. onResume treats a non-null alert that is no
     * longer showing as the signal to retry, and onDestroy dismisses it.
     */
    private AlertDialog alert = null;
    private TextView txtVersion;
    private CountDownTimer temporizador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Devices below Jelly Bean get a non-cancelable dialog whose only button finishes the
        // activity, so no permission or login step ever runs on them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            txtVersion = (TextView) findViewById(R.id.txtVersion);
            try {
                if (txtVersion != null) {
                    txtVersion.setText("Versión " + NMCamApp.getVersionName(mContext));
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A failed version lookup only leaves the label unset; the timer below still
                // starts.
                log(ERROR, e);
            }
            // The timer runs 4000 ms with 1000 ms ticks. onTick is empty, so onFinish calls
            // validarPermisos once after about four seconds, unless onDestroy cancels it first.
            temporizador = new CountDownTimer(4000, 1000) {
                @Override
                public void onFinish() {
                    validarPermisos();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }

            }.start();
        } else {
            AlertDialog.Builder aDialog = new AlertDialog.Builder(mContext);
            aDialog.setIcon(android.R.drawable.ic_dialog_alert);
            aDialog.setTitle("Versión no compatible");
            aDialog.setMessage("Señor usuario la versión de su sistema operativo no es compatible con nuestro sistema");
            aDialog.setCancelable(false);
            aDialog.setPositiveButton(getText(R.string.boton_positivo), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            aDialog.show();
        }

    }

    /*
     * Valida permisos
     */
    private void validarPermisos() {
        // Only permissions not yet granted are collected, so with all three already granted no
        // system prompt appears and the flow goes straight to verificarLogin.
        ArrayList<String> permiso = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            permiso.add(Manifest.permission.GET_ACCOUNTS);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permiso.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permiso.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permiso.size() == 0) {
            verificarLogin();
        } else {
            // The user's answer arrives later in onRequestPermissionsResult under
            // PERMISSIONS_REQUEST, not as a return value here.
            String[] arr = permiso.toArray(new String[permiso.size()]);
            ActivityCompat.requestPermissions(this, arr, PERMISSIONS_REQUEST);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onFinish from calling validarPermisos on an activity that is already
        // gone.
        if (temporizador != null) {
            temporizador.cancel();
        }
        // Dismissing here keeps the GPS dialog from staying attached to the destroyed activity's
        // window.
        if (alert != null) {
            alert.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the GPS dialog's settings: GPS is checked again and the login flow goes on.
        if (alert != null && !alert.isShowing()) {
            alert = null;
            verificarLogin();
        }
    }

    /*
     * Verifica si está logueado en el sistema.
     */
    private void verificarLogin() {
        try {
            // With GPS off, a non-cancelable dialog either opens the location settings, leaving
            // alert set for onResume, or finishes the activity.
            if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.no_gps)
                        .setCancelable(false)
                        .setPositiveButton(R.string.boton_positivo, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                final Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                SplashScreenActivity.this.startActivity(settingsIntent);
                            }
                        })
                        .setNegativeButton(R.string.boton_negativo, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                alert.dismiss();
                                finish();
                            }
                        });
                alert = builder.create();
                // Showing is skipped while the activity is finishing, so no dialog is put on a
                // closing window.
                if ((!isFinishing()) && alert != null && !alert.isShowing()) {
                    alert.show();
                }
            } else {
                mAccountManager = AccountManager.get(this);
                // Passing this activity lets AccountManager bring up its own account chooser or
                // add-account screen. With a null handler the callback runs on the main thread
                // once a result or error is ready. Any exception from getResult,
                // AuthenticatorException included, is logged and ends the activity.
                mAccountManager.getAuthTokenByFeatures(SyncConstants.ACCOUNT_TYPE, SyncConstants.AUTHTOKEN_TYPE, null, this, null, null, new AccountManagerCallback<Bundle>() {
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            Bundle bundle = future.getResult();
                            authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                            cargaInfo();
                        } catch (AuthenticatorException ae) {
                            log(ERROR, ae);
                            finish();
                        } catch (Exception oe) {
                            log(ERROR, oe);
                            finish();
                        }
                    }
                }, null);
            }
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    private void cargaInfo() {
        // Three conditions gate the fetch: the token is non-null, it is not the literal "NOK", and
        // GET_ACCOUNTS is still granted. A token of "NOK", for example, stops here, and this
        // method opens no screen.
        if (authToken != null && !authToken.equals("NOK") && ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            accounts = mAccountManager.getAccountsByType(SyncConstants.ACCOUNT_TYPE);
            // The fetch starts only when exactly one account of the app's type exists; zero
            // accounts, or two, start nothing here.
            if (accounts != null && accounts.length == 1) {
                try {
                    new GetParametros().execute();
                } catch (Exception e) {
                    log(ERROR, e);
                }
            }
        }
    }


    /**
     * The map is started with NEW_TASK and CLEAR_TOP, and finish removes the splash, so Back from
     * the map does not return to this screen.
     */
    private void abrirMapa() {
        Intent intent = new Intent(mContext, MapaCamarasActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /*
     * Si todos los permisos solicitados fueron concedidos se verifica el login,
     * de lo contrario se le pide al usuario que los active.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Counts the granted entries and compares that count with the number of requested
        // permissions. With three requested and two granted, 2 is not 3, so activarPermisos runs.
        // Empty arrays give 0 equal to 0 and go on to verificarLogin.
        switch (requestCode) {
            case PERMISSIONS_REQUEST:
                int contadorPermisos = 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        contadorPermisos = contadorPermisos + 1;
                    }
                }
                if (contadorPermisos == permissions.length) {
                    verificarLogin();
                } else {
                    activarPermisos();
                }
                break;
        }
    }

    /**
     * Shown when any requested permission was denied. The positive button opens this app's system
     * details screen, and the negative one closes the activity.
     */
    private void activarPermisos() {
        try {
            AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
            aDialog.setIcon(android.R.drawable.ic_dialog_alert);
            aDialog.setTitle("Acceso denegado");
            aDialog.setMessage("Señor usuario valide que todos los permisos de la aplicación " + getText(R.string.app_name) + " esten habilitados para poder continuar");
            aDialog.setCancelable(false);
            aDialog.setPositiveButton("Activar permisos", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            aDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            aDialog.show();
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    /**
     * Runs the parameter request off the main thread. doInBackground catches every exception, so
     * onPostExecute opens the map whether or not the request succeeded.
     */
    private class GetParametros extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                long userId;
                // userId falls back to -1 when personaBean is null, and it is sent together with
                // the app's version code.
                if (personaBean != null) {
                    userId = personaBean.getId();
                } else {
                    userId = -1;
                }
                JSONObject jsonObjectResultado = NetworkUtilities.getParametros(userId, NMCamApp.getVersionCode(mContext));
                if (jsonObjectResultado != null) {
                    // A reply without versionApk stores 0 under VERSION_PUBLICADA, replacing any
                    // value saved earlier.
                    int versionApk = 0;
                    try {
                        if (jsonObjectResultado.has("versionApk")) {
                            versionApk = jsonObjectResultado.getInt("versionApk");
                        }
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putInt(Parametro.VERSION_PUBLICADA, versionApk);
                        // commit blocks until the value is written; this runs on the worker
                        // thread, not the main thread.
                        editor.commit();
                    } catch (JSONException e) {
                        log(ERROR, e);
                    } catch (Exception e) {
                        log(ERROR, e);
                    }
                }
            } catch (Exception e) {
                log(ERROR, e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            abrirMapa();
        }
    }

}
