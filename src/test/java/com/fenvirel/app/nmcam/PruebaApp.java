package com.fenvirel.app.nmcam;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.fenvirel.app.nmcam.basedato.NMCamBaseDato;
import com.fenvirel.app.nmcam.dao.CamarasDao;
import com.fenvirel.app.nmcam.dao.PuntoCamaraDao;
import com.fenvirel.app.nmcam.dao.UserBeanDao;
import com.fenvirel.app.nmcam.modelo.PersonaBean;
import com.fenvirel.app.nmcam.sync.NetworkUtilities;
import com.fenvirel.app.nmcam.sync.SyncConstants;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import servidor.ServidorNMCam;

/**
 * Common ground of the tests: the backend stand-in on a free port, the default preferences
 * pointing the app at it, and the phone's part (GPS on, permissions granted, the account type
 * registered).
 */
public abstract class PruebaApp {

    protected ServidorNMCam servidor;
    private static int usuarios;
    protected Application app;
    protected AccountManager accountManager;

    @Before
    public void prepararApp() throws Exception {
        servidor = new ServidorNMCam(0);
        servidor.iniciar();
        app = RuntimeEnvironment.getApplication();
        // The app's singletons live as long as its process; Robolectric gives each test a new
        // application, so they start again here as in a new process.
        for (Class<?> clase : new Class<?>[]{NMCamBaseDato.class, UserBeanDao.class, CamarasDao.class, PuntoCamaraDao.class}) {
            ponerEstatico(clase, "mInstance", null);
        }
        ponerEstatico(NMCamBaseDato.class, "myWritableDb", null);
        SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(app);
        preferencias.edit().putString("ip", "127.0.0.1").putString("puerto", String.valueOf(servidor.getPuerto()))
                .putString("nexturl", servidor.getContexto()).commit();
        ponerEstatico(NetworkUtilities.class, "pref", preferencias);

        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        accountManager = AccountManager.get(app);
        shadowOf(accountManager).addAuthenticator(SyncConstants.ACCOUNT_TYPE);
    }

    @After
    public void detenerServidor() {
        servidor.detener();
    }

    private static void ponerEstatico(Class<?> clase, String campo, Object valor) throws Exception {
        Field field = clase.getDeclaredField(campo);
        field.setAccessible(true);
        field.set(null, valor);
    }

    /** Registers a new user on the server through the app's own call and answers its e-mail. */
    protected String registrarEnServidor(String telefono) {
        PersonaBean nuevo = new PersonaBean();
        nuevo.setName("Ana");
        nuevo.setLastname("Pérez");
        nuevo.setNumberPhone1(telefono);
        nuevo.setPassword(telefono);
        nuevo.setEmail("ana" + (++usuarios) + "." + System.nanoTime() + "@correo.com");
        if (!NetworkUtilities.registrarUsuario(nuevo).getSuccess()) {
            fail("registro");
        }
        return nuevo.getEmail();
    }

    /** A user signed in as LoginActivity leaves it: account, token and stored user. */
    protected PersonaBean sesionIniciada() {
        String correo = registrarEnServidor("3001234567");
        PersonaBean usuario = NetworkUtilities.authenticate(correo, "3001234567");
        Account cuenta = new Account(correo, SyncConstants.ACCOUNT_TYPE);
        accountManager.addAccountExplicitly(cuenta, "3001234567", null);
        accountManager.setAuthToken(cuenta, SyncConstants.AUTHTOKEN_TYPE, String.valueOf(usuario.getId()));
        UserBeanDao.getInstance(app).insert(usuario);
        return usuario;
    }

    /** Runs the main looper until the background work the app started has answered. */
    protected static void esperar(Callable<Boolean> condicion) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condicion.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("la condición no se cumplió a tiempo");
    }
}
