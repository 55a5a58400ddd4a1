/*
 * Shows the e-mail and password form, and after a background sign-in with the server, adds the
 * app's account and keeps the signed-in user as the only stored user. The password is kept with
 * the account, and the user's id becomes its auth token. When an authenticator response came with
 * the intent, finish() answers it with the result bundle, or with a cancel if sign-in never
 * succeeded. Without one, a successful sign-in opens the map in a new task. The registration
 * screen, started for a result, fills both fields back in.
 */
package com.fenvirel.app.nmcam.cuenta;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvirel.app.nmcam.R;
import com.fenvirel.app.nmcam.actividades.BaseActionBarActivity;
import com.fenvirel.app.nmcam.actividades.MapaCamarasActivity;
import com.fenvirel.app.nmcam.dao.UserBeanDao;
import com.fenvirel.app.nmcam.modelo.PersonaBean;
import com.fenvirel.app.nmcam.sync.NetworkUtilities;
import com.fenvirel.app.nmcam.sync.SyncConstants;
import com.fenvirel.app.nmcam.utils.Parametro;

/**
 * Signs the user in against the server and adds the app's account. Opened by the authenticator,
 * it answers the authenticator's response; opened without one (as after log-out), it opens the
 * map.
 */
public class LoginActivity extends BaseActionBarActivity {

    /**
     * Request code for RegistroActivity; onActivityResult only takes a result with this code.
     */
    private static final int REGISTRO = 300;

    /**
     * Null when the intent carries no authenticator response. finish() sets it back to null after
     * answering, so the caller gets only one answer.
     */
    private AccountAuthenticatorResponse mAccountAuthenticatorResponse;
    /**
     * Built only after a successful sign-in; while it stays null, finish() reports a cancel to the
     * authenticator's caller.
     */
    private Bundle mResultBundle;
    private EditText txtCorreo;
    private EditText txtContrasena;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        configurarActionBar(false);

        // Tells the account manager that the request goes on in this screen, so it waits for
        // onResult or onError.
        mAccountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (mAccountAuthenticatorResponse != null) {
            mAccountAuthenticatorResponse.onRequestContinued();
        }

        txtCorreo = (EditText) findViewById(R.id.txtCorreo);
        txtContrasena = (EditText) findViewById(R.id.txtContrasena);
        // RegistroActivity leaves the new user's e-mail and password here.
        txtCorreo.setText(mSharedPreferences.getString(Parametro.PARAMETRO_USERNAME, ""));
        txtContrasena.setText(mSharedPreferences.getString(Parametro.PARAMETRO_PASSWORD, ""));

        findViewById(R.id.btnIngresar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ingresar();
            }
        });
        findViewById(R.id.lnkRegistro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new user's e-mail and password come back through onActivityResult under
                // REGISTRO.
                startActivityForResult(new Intent(mContext, RegistroActivity.class), REGISTRO);
            }
        });
    }

    private void ingresar() {
        // Only the e-mail is trimmed, so spaces in the password are sent as typed. With both
        // fields empty, only the e-mail gets the error, because it is checked first.
        String usuario = txtCorreo.getText().toString().trim();
        String password = txtContrasena.getText().toString();
        if (usuario.isEmpty()) {
            txtCorreo.setError(getText(R.string.error_field_required));
            txtCorreo.requestFocus();
        } else if (password.isEmpty()) {
            txtContrasena.setError(getText(R.string.error_field_required));
            txtContrasena.requestFocus();
        } else {
            // Autenticar reads the e-mail from params[0] and the password from params[1], so the
            // order here matters.
            new Autenticar().execute(usuario, password);
        }
    }

    private void loginFinalizado(String usuario, String password, PersonaBean user) {
        // A null result shows registro_no. A result whose isSuccess() is false vibrates and shows
        // the server's own message, and the screen stays open.
        if (user == null) {
            Toast.makeText(mContext, getText(R.string.registro_no), Toast.LENGTH_LONG).show();
        } else if (!user.isSuccess()) {
            vibrador.vibrate(Parametro.VIBRAR_SHORT);
            Toast.makeText(mContext, user.getMensaje(), Toast.LENGTH_LONG).show();
        } else {
            // The token is the user's id as text: an id of 42 gives "42". NMCamAuthenticator
            // builds the same value when it signs in again.
            String authToken = String.valueOf(user.getId());
            Account account = new Account(usuario, SyncConstants.ACCOUNT_TYPE);
            AccountManager accountManager = AccountManager.get(mContext);
            // The password goes into the account so NMCamAuthenticator can sign in again when the
            // token is gone.
            accountManager.addAccountExplicitly(account, password, null);
            accountManager.setAuthToken(account, SyncConstants.AUTHTOKEN_TYPE, authToken);

            UserBeanDao userBeanDao = UserBeanDao.getInstance(mContext);
            // The old rows are deleted first, so the table holds only the user who just signed in.
            userBeanDao.deleteAllData();
            userBeanDao.insert(user);

            mResultBundle = new Bundle();
            mResultBundle.putString(AccountManager.KEY_ACCOUNT_NAME, usuario);
            mResultBundle.putString(AccountManager.KEY_ACCOUNT_TYPE, SyncConstants.ACCOUNT_TYPE);
            mResultBundle.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            // Set before finish() so a caller that used startActivityForResult gets the account
            // name, type and token.
            setResult(RESULT_OK, new Intent().putExtras(mResultBundle));
            // Opened without the authenticator, the screen goes to the map. The two flags clear
            // the task, so Back cannot return to this login.
            if (mAccountAuthenticatorResponse == null) {
                Intent intent = new Intent(mContext, MapaCamarasActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            // With an authenticator response, this finish() is what sends mResultBundle through
            // onResult.
            finish();
        }
    }

    @Override
    public void finish() {
        // The authenticator's caller waits for an answer: the account, or a cancel.
        if (mAccountAuthenticatorResponse != null) {
            if (mResultBundle != null) {
                mAccountAuthenticatorResponse.onResult(mResultBundle);
            } else {
                mAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            mAccountAuthenticatorResponse = null;
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled registration, or one with no data, leaves the fields as they are.
        if (requestCode == REGISTRO && resultCode == RESULT_OK && data != null) {
            txtCorreo.setText(data.getStringExtra(Parametro.PARAMETRO_USERNAME));
            txtContrasena.setText(data.getStringExtra(Parametro.PARAMETRO_PASSWORD));
        }
    }

    /**
     * Sends the user and password to the server off the main thread.
     */
    private class Autenticar extends AsyncTask<String, Void, PersonaBean> {

        /**
         * Not cancellable, so the form cannot be sent again while a request is still running.
         */
        private ProgressDialog pDialog;
        private String usuario;
        private String password;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(mContext);
            pDialog.setMessage(getText(R.string.ingresando));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected PersonaBean doInBackground(String... params) {
            // Kept in fields because onPostExecute gets only the PersonaBean and loginFinalizado
            // needs both values to create the account.
            usuario = params[0];
            password = params[1];
            return NetworkUtilities.authenticate(usuario, password);
        }

        @Override
        protected void onPostExecute(PersonaBean user) {
            // Dismissed before loginFinalizado, which may finish the activity.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            loginFinalizado(usuario, password, user);
        }
    }
}
