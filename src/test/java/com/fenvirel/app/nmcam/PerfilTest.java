/*
 * Exercises the profile screen against the test server: loading the stored user into the form,
 * saving to both the phone's store and the server, the password-change rules, per-field
 * validation, and replacing the picture from a gallery. Each test signs in a fresh user through
 * PruebaApp, opens MiPerfilActivity, types into fields and presses save. Saved results are checked
 * in UserBeanDao and by authenticating on the server again. Galeria is a content provider that the
 * last test registers under the authority "galeria" to answer the picked image's path.
 */
package com.fenvirel.app.nmcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenvirel.app.nmcam.actividades.MapaCamarasActivity;
import com.fenvirel.app.nmcam.actividades.MiPerfilActivity;
import com.fenvirel.app.nmcam.dao.UserBeanDao;
import com.fenvirel.app.nmcam.modelo.PersonaBean;
import com.fenvirel.app.nmcam.sync.NetworkUtilities;
import com.fenvirel.app.nmcam.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PerfilTest extends PruebaApp {

    /**
     * The user as authenticate returned it; its e-mail is used to log in again after each save.
     */
    private PersonaBean usuario;
    private MiPerfilActivity perfil;

    private void abrirPerfil() {
        usuario = sesionIniciada();
        perfil = Robolectric.buildActivity(MiPerfilActivity.class).setup().get();
    }

    private void escribir(int id, String texto) {
        ((EditText) perfil.findViewById(id)).setText(texto);
    }

    private String error(int id) {
        CharSequence error = ((EditText) perfil.findViewById(id)).getError();
        // Returns null when the field shows no error.
        return error == null ? null : error.toString();
    }

    private String guardar() throws Exception {
        shadowOf(perfil).clickMenuItem(R.id.action_save);
        // Waits for any toast at all. A test that saves twice must clear the old toast with
        // ShadowToast.reset first, or this returns at once with the stale text.
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void muestraYGuardaElUsuarioEnElTelefonoYEnElServidor() throws Exception {
        // empresaId and idDispositivo are given values and stored before the screen opens, so the
        // checks after saving show that the save keeps them unchanged.
        usuario = sesionIniciada();
        usuario.setEmpresaId(4);
        usuario.setIdDispositivo(9);
        UserBeanDao.getInstance(app).update(usuario);
        perfil = Robolectric.buildActivity(MiPerfilActivity.class).setup().get();
        // The form shows the name and phone number that sesionIniciada registered.
        assertEquals("Ana", ((EditText) perfil.findViewById(R.id.txtNombre)).getText().toString());
        assertEquals("3001234567", ((EditText) perfil.findViewById(R.id.txtCelular1)).getText().toString());
        assertEquals(usuario.getEmail(), ((EditText) perfil.findViewById(R.id.txtEmail)).getText().toString());

        escribir(R.id.txtNombre, "Ana María");
        escribir(R.id.txtCelular2, "3157654321");
        assertEquals("Datos actualizados", guardar());
        PersonaBean guardado = UserBeanDao.getInstance(app).getUserBean();
        assertEquals("Ana María", guardado.getName());
        assertEquals(4, guardado.getEmpresaId());
        assertEquals(9, guardado.getIdDispositivo());
        // Logging in again with the registered phone number as password reads the user as the
        // server now holds it.
        PersonaBean enServidor = NetworkUtilities.authenticate(usuario.getEmail(), "3001234567");
        assertEquals("Ana María", enServidor.getName());
        assertEquals("3157654321", enServidor.getNumberPhone2());

        // The date that each save writes reads back whatever the phone's language.
        Locale idioma = Locale.getDefault();
        // The Spanish (Colombia) locale is set only for this check; the finally block restores the
        // default so later tests are not affected.
        Locale.setDefault(new Locale("es", "CO"));
        try {
            assertNotNull(Utils.toDate(Utils.dateToString(new Date())));
        } finally {
            Locale.setDefault(idioma);
        }
    }

    @Test
    public void cambiarLaContrasenaExigeLaActualCorrecta() throws Exception {
        abrirPerfil();
        ((CheckBox) perfil.findViewById(R.id.checkCambiarContraseña)).setChecked(true);
        // A wrong current password is refused even though the new password and its confirmation
        // match. The phone number, set as the password at registration, is accepted on the next
        // try.
        escribir(R.id.txtContraseñaActual, "equivocada");
        escribir(R.id.txtContraseñaNueva, "clave-nueva");
        escribir(R.id.txtConfirmarContraseña, "clave-nueva");
        assertEquals("La contraseña actual no es correcta", guardar());

        // Clears the previous toast so guardar waits for this save's message.
        ShadowToast.reset();
        escribir(R.id.txtContraseñaActual, "3001234567");
        assertEquals("Datos actualizados", guardar());
        // The new password now authenticates on the server.
        assertTrue(NetworkUtilities.authenticate(usuario.getEmail(), "clave-nueva").isSuccess());
    }

    @Test
    public void cadaFallaSeMuestraEnSuCampoYNadaSeEnvia() throws Exception {
        abrirPerfil();
        escribir(R.id.txtNombre, "Otro");
        // One save marks every bad field at once, each with its own message.
        escribir(R.id.txtCelular1, "300-abc");
        escribir(R.id.txtCelular2, "31x");
        escribir(R.id.txtEmail, "ana@correo");
        ((CheckBox) perfil.findViewById(R.id.checkCambiarContraseña)).setChecked(true);
        shadowOf(perfil).clickMenuItem(R.id.action_save);
        assertEquals("Numero no válido", error(R.id.txtCelular1));
        assertEquals("Numero no válido", error(R.id.txtCelular2));
        assertEquals("E-mail no válido", error(R.id.txtEmail));
        // Ticking the checkbox makes the current-password field required.
        assertEquals(app.getString(R.string.error_field_required), error(R.id.txtContraseñaActual));

        escribir(R.id.txtCelular1, "3001234567");
        escribir(R.id.txtEmail, usuario.getEmail());
        escribir(R.id.txtContraseñaActual, "3001234567");
        escribir(R.id.txtContraseñaNueva, "una");
        escribir(R.id.txtConfirmarContraseña, "otra");
        shadowOf(perfil).clickMenuItem(R.id.action_save);
        // A mismatched confirmation is flagged on the confirmation field.
        assertEquals("La contraseña no coinciden", error(R.id.txtConfirmarContraseña));

        escribir(R.id.txtConfirmarContraseña, "una");
        shadowOf(perfil).clickMenuItem(R.id.action_save);
        // txtCelular2 still holds "31x", so this save is still refused. Sleeping and idling give
        // any send time to surface; the null toast and the unchanged name on the server confirm
        // that nothing went out.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("Ana", NetworkUtilities.authenticate(usuario.getEmail(), "3001234567").getName());
    }

    /** The gallery: answers the file path of the picked picture. */
    public static class Galeria extends ContentProvider {
        /**
         * Read by query on each call; a test sets it before the provider is queried.
         */
        static String ruta;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Whatever the projection asked for, the answer is one row in one DATA column holding
            // the path in ruta.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{ruta});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void laFotoDeLaGaleriaSeCopiaSeMuestraSeGuardaYLaMuestraElMapa() throws Exception {
        abrirPerfil();
        // The picture to pick is a drawable resource copied into the cache directory, so it exists
        // as a real file.
        File original = new File(app.getCacheDir(), "playa.png");
        try (java.io.InputStream in = app.getResources().openRawResource(R.drawable.estoyaqui)) {
            Files.copy(in, original.toPath());
        }
        Galeria.ruta = original.getPath();
        Robolectric.setupContentProvider(Galeria.class, "galeria");
        ImageView imagen = perfil.findViewById(R.id.imagenPerfil);
        // The current drawable is kept so that a change can be detected by identity.
        Drawable antes = imagen.getDrawable();

        shadowOf(perfil).clickMenuItem(R.id.action_cambiar_foto);
        Intent pedido = shadowOf(perfil).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pedido.getAction());
        shadowOf(perfil).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://galeria/1")));
        // The expected copy, Ana.jpg, is checked byte for byte against the source picture.
        File copia = new File(app.getExternalFilesDir("fotoPerfil"), "Ana.jpg");
        esperar(() -> imagen.getDrawable() != antes);
        assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(copia.toPath()));

        assertEquals("Datos actualizados", guardar());
        // Only the file name is stored, both on the phone and on the server.
        assertEquals("Ana.jpg", UserBeanDao.getInstance(app).getUserBean().getImagenPerfil());
        assertEquals("Ana.jpg", NetworkUtilities.authenticate(usuario.getEmail(), "3001234567").getImagenPerfil());

        MapaCamarasActivity mapa = Robolectric.buildActivity(MapaCamarasActivity.class).setup().get();
        ImageView cabecera = ((NavigationView) mapa.findViewById(R.id.navviewLeft)).getHeaderView(0)
                .findViewById(R.id.profile_image);
        Drawable silueta = app.getDrawable(R.drawable.silueta_man);
        // A header still showing the default silueta_man drawable would share its constant state,
        // so a different state shows that the map's header loaded the saved picture.
        assertNotSame(silueta.getConstantState(), cabecera.getDrawable().getConstantState());
    }
}
