/*
 * Signs up a new account from a form of first name, last name, phone number and email, and nothing
 * is checked until the terms box is ticked. A valid form is packed into a PersonaBean and sent on
 * a background AsyncTask to NetworkUtilities.registrarUsuario. Its Respuesta comes back on the UI
 * thread to registroFinalizado. On success the email and phone number are saved to shared
 * preferences and handed back in a RESULT_OK intent before the screen closes. When the inherited
 * Google sign-in reports an account, the name and email fields are filled from it and locked,
 * leaving only the phone number to type.
 */
package com.fenvirel.app.nmcam.cuenta;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvirel.app.nmcam.R;
import com.fenvirel.app.nmcam.modelo.PersonaBean;
import com.fenvirel.app.nmcam.modelo.Respuesta;
import com.fenvirel.app.nmcam.sync.NetworkUtilities;
import com.fenvirel.app.nmcam.utils.Parametro;
import com.fenvirel.app.nmcam.utils.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Relies on members inherited from LoginGoogleActivity: vibrador, mContext, mSharedPreferences,
 * log, and the usuarioLogeado/usuarioNoLogeado callbacks overridden below.
 */
public class RegistroActivity extends LoginGoogleActivity {

    // UI references.
    private EditText txtNombre;
    private EditText txtApellido;
    private EditText txtNumeroTelefono;
    private EditText txtCorreo;
    private CheckBox chkTerminosCondiciones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.registro_activity);

        configurarActionBar(true);

        // Set up the registration form.
        txtNombre = (EditText) findViewById(R.id.txtPrimerNombre);
        txtApellido = (EditText) findViewById(R.id.txtApellido);
        txtNumeroTelefono = (EditText) findViewById(R.id.txtNumeroTelefono);
        txtCorreo = (EditText) findViewById(R.id.txtCorreo);
        chkTerminosCondiciones = (CheckBox) findViewById(R.id.chkTerminosCondiciones);

        Button btnRegistrar = (Button) findViewById(R.id.btnRegistrar);
        if (btnRegistrar != null) {
            btnRegistrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enviarRegistro();
                }
            });
        }
    }

    private void enviarRegistro() {
        // A missing checkbox is treated the same as an unticked one, so no field is validated and
        // a toast asks to accept the terms.
        if (chkTerminosCondiciones != null && chkTerminosCondiciones.isChecked()) {
            // Each field is validated into its own variable before combining, so every empty field
            // gets its error mark in one pass; a chained && would stop at the first failure.
            boolean validarPrimerNombre = validar(txtNombre);
            boolean validarPrimerApellido = validar(txtApellido);
            boolean validarNumeroTelefono = validar(txtNumeroTelefono);
            boolean validarCorreo = validar(txtCorreo);

            if (validarPrimerNombre && validarPrimerApellido && validarNumeroTelefono && validarCorreo) {
                // The email format is only checked once all four fields are non-empty.
                if (Utils.validaCorreo(txtCorreo.getText().toString())) {
                    // The phone number doubles as the account password
                    String passWord = txtNumeroTelefono.getText().toString().trim();
                    PersonaBean usuario = new PersonaBean();
                    usuario.setName(txtNombre.getText().toString().trim());
                    usuario.setLastname(txtApellido.getText().toString().trim());
                    usuario.setNumberPhone1(txtNumeroTelefono.getText().toString().trim());
                    usuario.setEmail(txtCorreo.getText().toString().trim());
                    usuario.setPassword(passWord);

                    //noinspection unchecked
                    new SegundoPlano().execute(usuario);
                } else {
                    vibrador.vibrate(Parametro.VIBRAR_SHORT);
                    txtCorreo.setError(getText(R.string.correo_invalido));
                    txtCorreo.requestFocus();
                }
            } else {
                // validar has already put an error on each empty field, so only a vibration is
                // added here.
                vibrador.vibrate(Parametro.VIBRAR_SHORT);
            }
        } else {
            vibrador.vibrate(Parametro.VIBRAR_SHORT);
            Toast.makeText(mContext, "Debes aceptar los terminos y condiciones", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                finish();
                return false;
        }
        return false;
    }

    private boolean validar(EditText editText) {
        boolean respuesta = false;
        if (editText != null) {
            String texto = editText.getText().toString();
            // Emptiness is tested on the untrimmed text, so a field holding only spaces counts as
            // filled; a null field returns false with no error shown.
            if (!texto.isEmpty()) {
                respuesta = true;
            } else {
                editText.setError(getResources().getString(R.string.error_field_required));
            }
        }

        return respuesta;
    }

    private void registroFinalizado(Respuesta registroFinalizado) {
        // A null Respuesta gets a generic failure toast, while a response with success false shows
        // the server's own message instead.
        if (registroFinalizado != null) {
            if (registroFinalizado.getSuccess()) {
                Intent intent = new Intent();
                // The same two keys are used for the result extras and the saved preferences, so a
                // caller can read the credentials from either.
                intent.putExtra(Parametro.PARAMETRO_USERNAME, txtCorreo.getText().toString().trim());
                intent.putExtra(Parametro.PARAMETRO_PASSWORD, txtNumeroTelefono.getText().toString().trim());

                try {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString(Parametro.PARAMETRO_USERNAME, txtCorreo.getText().toString().trim());
                    editor.putString(Parametro.PARAMETRO_PASSWORD, txtNumeroTelefono.getText().toString().trim());
                    editor.commit();
                } catch (Exception e) {
                    // A failure while saving is only logged and does not stop the RESULT_OK result
                    // or the finish.
                    log(ERROR, e);
                }

                setResult(RESULT_OK, intent);
                finish();
            } else {
                vibrador.vibrate(Parametro.VIBRAR_SHORT);
                Toast.makeText(mContext, registroFinalizado.getMensaje(), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mContext, getText(R.string.registro_no), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void usuarioLogeado(GoogleSignInAccount acct) {
        super.usuarioLogeado(acct);

        // Name and email from the Google account are written in and disabled so they cannot be
        // edited; usuarioNoLogeado re-enables them.
        txtNombre.setText(acct.getGivenName());
        txtNombre.setEnabled(false);
        txtApellido.setText(acct.getFamilyName());
        txtApellido.setEnabled(false);
        txtCorreo.setText(acct.getEmail());
        txtCorreo.setEnabled(false);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setMessage("Por favor ingrese su numero telefonico");
        // The dialog cannot be dismissed with back or an outside tap, so the user must press
        // Aceptar.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // requestFocus returns true only if the field took focus, and the soft keyboard is
                // shown only in that case.
                if (txtNumeroTelefono.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(txtNumeroTelefono, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        alertDialog.show();
    }

    @Override
    protected void usuarioNoLogeado() {
        // Only re-enables the fields; any text filled from a previous Google account stays in
        // place.
        txtNombre.setEnabled(true);
        txtApellido.setEnabled(true);
        txtCorreo.setEnabled(true);
    }

    public void removerCuentaGoogle(View view) {
        // Takes a View so it can be wired as a click handler, and hands off to the inherited
        // no-argument version.
        removerCuentaGoogle();
    }

    /**
     * Clase para ejecutar el metodo registrarUsuario en un segundo plano
     */
    private class SegundoPlano extends AsyncTask<PersonaBean, Void, Respuesta> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, both of which run on the UI
         * thread.
         */
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            // Setup the progress dialog
            pDialog = new ProgressDialog(mContext);
            pDialog.setMessage(getText(R.string.registrando));
            pDialog.show();
        }

        @Override
        protected Respuesta doInBackground(PersonaBean... params) {
            // Runs off the UI thread. Only the first bean passed to execute is sent, and the
            // Respuesta, possibly null, goes to onPostExecute.
            return NetworkUtilities.registrarUsuario(params[0]);
        }

        @Override
        protected void onPostExecute(Respuesta respuesta) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            registroFinalizado(respuesta);
        }
    }
}
