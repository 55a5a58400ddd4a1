/*
 * Robolectric tests of the account flow against a live server: the splash screen with and without
 * GPS, signing in, the tokens NMCamAuthenticator hands out, registration and its result, a Google
 * account filling the registration form, and logging out. The login screen is built from the
 * authenticator's own add-account intent. With a null response that intent carries no response, so
 * a successful sign-in opens the map. The helpers write into fields by id and read the next
 * activity each screen started.
 */
package com.fenvirel.app.nmcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenvirel.app.nmcam.actividades.MapaCamarasActivity;
import com.fenvirel.app.nmcam.actividades.SplashScreenActivity;
import com.fenvirel.app.nmcam.cuenta.LoginActivity;
import com.fenvirel.app.nmcam.cuenta.RegistroActivity;
import com.fenvirel.app.nmcam.dao.UserBeanDao;
import com.fenvirel.app.nmcam.servicio.LocalizacionService;
import com.fenvirel.app.nmcam.servicio.NMCamAuthenticator;
import com.fenvirel.app.nmcam.sync.NetworkUtilities;
import com.fenvirel.app.nmcam.sync.SyncConstants;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CuentaTest extends PruebaApp {

    /**
     * A null response means the intent's response extra is null, so LoginActivity acts as if it
     * was opened without the authenticator.
     */
    private Intent intentLogin() {
        return new NMCamAuthenticator(app).addAccount(null, SyncConstants.ACCOUNT_TYPE, SyncConstants.AUTHTOKEN_TYPE,
                null, null).getParcelable(AccountManager.KEY_INTENT);
    }

    private LoginActivity abrirLogin() {
        return Robolectric.buildActivity(LoginActivity.class, intentLogin()).setup().get();
    }

    private static void escribir(Activity pantalla, int id, String texto) {
        ((EditText) pantalla.findViewById(id)).setText(texto);
    }

    private static void llenarRegistro(Activity registro, String correo) {
        escribir(registro, R.id.txtPrimerNombre, "Luis");
        escribir(registro, R.id.txtApellido, "Gómez");
        escribir(registro, R.id.txtNumeroTelefono, "3205556677");
        escribir(registro, R.id.txtCorreo, correo);
    }

    /**
     * Peeks without taking the intent off the queue. It returns null when nothing was started or
     * the intent has no component, such as an action-only intent.
     */
    private static String siguiente(Activity pantalla) {
        Intent intent = shadowOf(pantalla).peekNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void conCuentaElInicioPideLosParametrosYAbreElMapa() throws Exception {
        sesionIniciada();
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Moves the main looper's clock five seconds ahead before waiting for the map.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        esperar(() -> MapaCamarasActivity.class.getName().equals(siguiente(splash)));
        // The splash screen must have saved the version parameter it asked for.
        assertEquals(1, app.getSharedPreferences("preferencias", 0).getInt("versionApk", -1));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void conElGpsApagadoElInicioSigueAlVolverDeLosAjustesOSeCierraConNo() throws Exception {
        sesionIniciada();
        ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
        // With GPS off, the splash screen shows no_gps. Yes opens the location settings and No
        // finishes the screen.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        final SplashScreenActivity splash = controller.get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_gps), shadowOf(dialogo).getMessage().toString());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Pausing and resuming stands for coming back from the settings, now with GPS on.
        controller.pause().resume();
        esperar(() -> MapaCamarasActivity.class.getName().equals(siguiente(splash)));

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SplashScreenActivity otra = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(otra.isFinishing());
    }

    @Test
    public void ingresarAgregaLaCuentaGuardaElUsuarioYAbreElMapa() throws Exception {
        // The number given to registrarEnServidor is also the password this test signs in with.
        String correo = registrarEnServidor("3109876543");
        final LoginActivity login = abrirLogin();
        escribir(login, R.id.txtCorreo, correo);
        escribir(login, R.id.txtContrasena, "3109876543");
        login.findViewById(R.id.btnIngresar).performClick();
        // The sign-in runs in an AsyncTask, so the test waits until the screen finishes.
        esperar(login::isFinishing);

        assertEquals(correo, accountManager.getAccountsByType(SyncConstants.ACCOUNT_TYPE)[0].name);
        assertEquals("3109876543", accountManager.getPassword(accountManager.getAccountsByType(SyncConstants.ACCOUNT_TYPE)[0]));
        assertEquals(correo, UserBeanDao.getInstance(app).getUserBean().getEmail());
        // The map opens because the login intent carried no authenticator response.
        assertEquals(MapaCamarasActivity.class.getName(), siguiente(login));
    }

    @Test
    public void unaContrasenaErradaOUnCampoVacioNoIngresan() throws Exception {
        String correo = registrarEnServidor("3001112233");
        final LoginActivity login = abrirLogin();
        escribir(login, R.id.txtCorreo, correo);
        // An empty password is stopped before any request, with the required-field error.
        escribir(login, R.id.txtContrasena, "");
        login.findViewById(R.id.btnIngresar).performClick();
        assertEquals(app.getString(R.string.error_field_required),
                ((EditText) login.findViewById(R.id.txtContrasena)).getError().toString());

        escribir(login, R.id.txtContrasena, "otra");
        login.findViewById(R.id.btnIngresar).performClick();
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        // A wrong password shows the server's message, leaves the screen open and adds no account.
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals(0, accountManager.getAccountsByType(SyncConstants.ACCOUNT_TYPE).length);
    }

    @Test
    public void elAutenticadorDaElTokenGuardadoVuelveAIngresarOPideElLogin() throws Exception {
        NMCamAuthenticator autenticador = new NMCamAuthenticator(app);
        sesionIniciada();
        android.accounts.Account cuenta = accountManager.getAccountsByType(SyncConstants.ACCOUNT_TYPE)[0];
        String token = accountManager.peekAuthToken(cuenta, SyncConstants.AUTHTOKEN_TYPE);
        // A cached token is returned as it is.
        assertEquals(token, autenticador.getAuthToken(null, cuenta, SyncConstants.AUTHTOKEN_TYPE, null)
                .getString(AccountManager.KEY_AUTHTOKEN));

        // With the token invalidated, the authenticator signs in again with the stored password
        // and gets the same token, since the token is the user's id.
        accountManager.invalidateAuthToken(SyncConstants.ACCOUNT_TYPE, token);
        assertEquals(token, autenticador.getAuthToken(null, cuenta, SyncConstants.AUTHTOKEN_TYPE, null)
                .getString(AccountManager.KEY_AUTHTOKEN));

        accountManager.invalidateAuthToken(SyncConstants.ACCOUNT_TYPE, token);
        // A wrong stored password leaves no token, so the result is the intent that opens
        // LoginActivity.
        accountManager.setPassword(cuenta, "otra");
        Intent login = autenticador.getAuthToken(null, cuenta, SyncConstants.AUTHTOKEN_TYPE, null)
                .getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void elRegistroDevuelveCorreoYTelefonoAlLogin() throws Exception {
        LoginActivity login = abrirLogin();
        login.findViewById(R.id.lnkRegistro).performClick();
        // The same intent builds RegistroActivity and later carries its result back to the login
        // screen.
        Intent pedido = shadowOf(login).getNextStartedActivityForResult().intent;
        final RegistroActivity registro = Robolectric.buildActivity(RegistroActivity.class, pedido).setup().get();
        // nanoTime makes the e-mail new on each run, so the server does not refuse it as taken.
        String correo = "nuevo." + System.nanoTime() + "@correo.com";
        llenarRegistro(registro, correo);
        ((CheckBox) registro.findViewById(R.id.chkTerminosCondiciones)).setChecked(true);
        registro.findViewById(R.id.btnRegistrar).performClick();
        esperar(registro::isFinishing);

        // The returned phone number fills the password field, and the registration also saved the
        // e-mail that a new login screen reads.
        shadowOf(login).receiveResult(pedido, Activity.RESULT_OK, shadowOf(registro).getResultIntent());
        assertEquals(correo, ((EditText) login.findViewById(R.id.txtCorreo)).getText().toString());
        assertEquals("3205556677", ((EditText) login.findViewById(R.id.txtContrasena)).getText().toString());
        assertEquals(correo, abrirLogin().<EditText>findViewById(R.id.txtCorreo).getText().toString());
        // The registered user can sign in on the server with the phone number as password.
        assertTrue(NetworkUtilities.authenticate(correo, "3205556677").isSuccess());
    }

    @Test
    public void elRegistroExigeLosTerminosYUnCorreoValido() {
        RegistroActivity registro = Robolectric.buildActivity(RegistroActivity.class).setup().get();
        // Without the terms accepted, the toast comes first. Once they are accepted, the e-mail
        // without a domain suffix gets correo_invalido and the screen stays open.
        llenarRegistro(registro, "luis@correo");
        registro.findViewById(R.id.btnRegistrar).performClick();
        assertEquals("Debes aceptar los terminos y condiciones", ShadowToast.getTextOfLatestToast());

        ((CheckBox) registro.findViewById(R.id.chkTerminosCondiciones)).setChecked(true);
        registro.findViewById(R.id.btnRegistrar).performClick();
        assertEquals(app.getString(R.string.correo_invalido),
                ((EditText) registro.findViewById(R.id.txtCorreo)).getError().toString());
        assertFalse(registro.isFinishing());
    }

    @Test
    public void sinServidorElRegistroLoDice() throws Exception {
        // Points requests at port 1, where the test expects no answer and the server-down toast.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("puerto", "1").commit();
        final RegistroActivity registro = Robolectric.buildActivity(RegistroActivity.class).setup().get();
        llenarRegistro(registro, "luis@correo.com");
        ((CheckBox) registro.findViewById(R.id.chkTerminosCondiciones)).setChecked(true);
        registro.findViewById(R.id.btnRegistrar).performClick();
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sin respuesta del servidor", ShadowToast.getTextOfLatestToast());
        assertFalse(registro.isFinishing());
    }

    @Test
    public void unaCuentaDeGoogleLlenaElNombreYQuitarlaLoLibera() {
        // A signed-in Google account exists before the screen starts, so its name and e-mail fill
        // the form and the name field is locked.
        GoogleSignIn.iniciarSesionPrueba(new GoogleSignInAccount("Marta", "Ruiz", "marta@gmail.com"));
        RegistroActivity registro = Robolectric.buildActivity(RegistroActivity.class).setup().get();
        EditText nombre = registro.findViewById(R.id.txtPrimerNombre);
        assertEquals("Marta", nombre.getText().toString());
        assertEquals("marta@gmail.com", registro.<EditText>findViewById(R.id.txtCorreo).getText().toString());
        assertFalse(nombre.isEnabled());

        // Removing the account unlocks the field and leaves no signed-in Google account.
        registro.removerCuentaGoogle(null);
        assertTrue(nombre.isEnabled());
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
    }

    @Test
    public void cerrarSesionQuitaLaCuentaDetieneElServicioYAbreElLogin() throws Exception {
        sesionIniciada();
        final MapaCamarasActivity mapa = Robolectric.buildActivity(MapaCamarasActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        NavigationView menu = mapa.findViewById(R.id.navviewLeft);
        // Log-out asks for confirmation, which the positive button gives.
        menu.getMenu().performIdentifierAction(R.id.action_cerra_session, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> LoginActivity.class.getName().equals(siguienteIgnorandoOtras(mapa)));

        assertEquals(0, accountManager.getAccountsByType(SyncConstants.ACCOUNT_TYPE).length);
        // Logging out also stops the location service.
        assertEquals(LocalizacionService.class.getName(), shadowOf(mapa).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Takes each started intent off the queue until one opens LoginActivity; other screens started
     * on the way are skipped. It returns null once the queue is empty.
     */
    private static String siguienteIgnorandoOtras(Activity pantalla) {
        Intent intent;
        while ((intent = shadowOf(pantalla).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && LoginActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return LoginActivity.class.getName();
            }
        }
        return null;
    }
}
