/*
 * Exercises the camera map screen against the test server that PruebaApp starts. Each test signs
 * in, opens the map and waits until the GoogleMap holds markers, then drives menus, touches,
 * activity results and simulated GPS positions. The controller, mapa and googleMap fields are
 * filled by abrirMapa and used by the test that called it. Seven cameras are drawn as 21 circles,
 * three per camera, so changing the camera list or the drawing moves several asserted counts
 * together.
 */
package com.fenvirel.app.nmcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvirel.app.nmcam.actividades.AgregarCamaraActivity;
import com.fenvirel.app.nmcam.actividades.BaseActionBarActivity;
import com.fenvirel.app.nmcam.actividades.MapaCamarasActivity;
import com.fenvirel.app.nmcam.actividades.MiPerfilActivity;
import com.fenvirel.app.nmcam.actividades.StreetViewActivity;
import com.fenvirel.app.nmcam.dao.CamarasDao;
import com.fenvirel.app.nmcam.modelo.CamaraBean;
import com.fenvirel.app.nmcam.servicio.LocalizacionService;
import com.fenvirel.app.nmcam.tutorial.TutorialActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MapaTest extends PruebaApp {

    /**
     * Kept so that tests can pause, resume or destroy the activity after it is open.
     */
    private ActivityController<MapaCamarasActivity> controller;
    private MapaCamarasActivity mapa;
    /**
     * Set by the getMapAsync callback; it stays null until the map is ready.
     */
    private GoogleMap googleMap;

    private void abrirMapa() throws Exception {
        sesionIniciada();
        // sesionIniciada comes first so that the stored user, the account and its token exist
        // before the activity is created.
        controller = Robolectric.buildActivity(MapaCamarasActivity.class).setup();
        // Laying out the decor view at 480 by 800 gives the MapView a real size; the long-press
        // test touches the centre of that view.
        controller.get().getWindow().getDecorView().layout(0, 0, 480, 800);
        mapa = controller.get();
        MapView mapView = mapa.findViewById(R.id.mapview);
        mapView.getMapAsync(m -> googleMap = m);
        // Waits for both the map and at least one marker, because the map can be ready before any
        // camera is drawn. esperar fails the test if its loop runs out first.
        esperar(() -> googleMap != null && googleMap.getMarkers().size() > 0);
    }

    private String titulo() {
        return ((android.support.v7.widget.Toolbar) mapa.findViewById(R.id.appbar)).getTitle().toString();
    }

    /** A fix given to the platform, as the GPS gives it. */
    static void darUbicacion(double latitud, double longitud, float velocidad) {
        // Wall-clock time and elapsed-realtime nanos are both set from now, so the location reads
        // as current by either clock.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitud);
        location.setLongitude(longitud);
        location.setSpeed(velocidad);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(LocationManager.class);
        shadowOf(manager).simulateLocation(location);
        // Two seconds of looper time let the location listeners, and any work they post to the
        // main thread, run before the caller asserts.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void alAbrirseDescargaGuardaYDibujaLasCamaras() throws Exception {
        abrirMapa();
        // The toolbar title starts with the camera count, which is why the sync check below waits
        // for a title starting with "8 ".
        assertEquals("7 " + app.getString(R.string.titulo_wind_cam), titulo());
        assertEquals(7, CamarasDao.getInstance(app).getAllCamaraBean().size());
        // Three circles per camera: 7 cameras give 21, and the eighth camera added later brings
        // the count to 24.
        assertEquals(21, googleMap.getCircles().size());
        assertEquals(7, googleMap.getMarkers().size());
        assertEquals(1, googleMap.getPolygons().size());
        // Markers follow camera order, so index 0 carries the R.drawable._60 icon and index 3, a
        // camera of another type, carries lantibloqueo.
        assertEquals(R.drawable._60, googleMap.getMarkers().get(0).getIcon().resId);
        assertEquals(R.drawable.lantibloqueo, googleMap.getMarkers().get(3).getIcon().resId);
        // Rings: outer, middle, inner, coloured by state "P" first, then by type.
        int[] colores = {R.color.radio_camara_3, R.color.radio_camara_2, R.color.radio_camara_1,
                R.color.radio_p_camara_3, R.color.radio_p_camara_2, R.color.radio_p_camara_1,
                R.color.radio_camara_antibloqueo_3};
        // Camera i owns circles 3i to 3i+2, outer ring first. Indexes 0–2 are the first camera,
        // 6–8 are the third camera in its "P" colours, and 9 is the outer ring of the fourth
        // camera, the lantibloqueo marker, in the antibloqueo colour.
        int[] circulos = {0, 1, 2, 6, 7, 8, 9};
        for (int i = 0; i < colores.length; i++) {
            assertEquals(app.getColor(colores[i]), googleMap.getCircles().get(circulos[i]).getFillColor());
        }
        CircleOptions exterior = googleMap.getCircles().get(0);
        assertEquals(new LatLng(10.998, -74.805), exterior.getCenter());
        // Circle radii are in metres, so the first camera's outer ring is 500 m; the zero
        // tolerance expects that exact value.
        assertEquals(500, exterior.getRadius(), 0);

        // The new camera is given to NetworkUtilities through setCamara before sync is pressed.
        // After the sync, the title, the local store and the circle count each grow by exactly one
        // camera.
        CamaraBean nueva = new CamaraBean();
        nueva.setLatitud(10.99);
        nueva.setLongitud(-74.8);
        nueva.setTipo(1);
        nueva.setVelocidad(40);
        nueva.setEstado("A");
        com.fenvirel.app.nmcam.sync.NetworkUtilities.setCamara(nueva);
        shadowOf(mapa).clickMenuItem(R.id.action_sync);
        // The sync answers in the background, so the test polls the title instead of asserting at
        // once.
        esperar(() -> titulo().startsWith("8 "));
        assertEquals(8, CamarasDao.getInstance(app).getAllCamaraBean().size());
        assertEquals(24, googleMap.getCircles().size());
    }

    @Test
    public void agregarUnaCamaraLaGuardaLaEnviaYLaDibuja() throws Exception {
        abrirMapa();
        controller.pause().resume();
        shadowOf(mapa).clickMenuItem(R.id.action_addcam);
        // With no known position, the add item only shows this toast and starts nothing.
        assertEquals("Esperando ubicación...", ShadowToast.getTextOfLatestToast());

        app.getSharedPreferences("preferencias", 0).edit().putBoolean("login", true).commit();
        // The login flag is set and LocalizacionService is started before darUbicacion, so that a
        // running service receives the simulated position; the second press of add then has
        // coordinates to send.
        Robolectric.buildService(LocalizacionService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        darUbicacion(10.9, -74.7, 0);
        shadowOf(mapa).clickMenuItem(R.id.action_addcam);
        // The add request carries the position as a LatLng under "locationCamera" and, under
        // "cam", 7, which equals the number of cameras loaded at that moment.
        Intent pedido = shadowOf(mapa).getNextStartedActivityForResult().intent;
        assertEquals(new LatLng(10.9, -74.7), pedido.getParcelableExtra("locationCamera"));
        assertEquals(7, pedido.getIntExtra("cam", -1));

        final AgregarCamaraActivity agregar = Robolectric.buildActivity(AgregarCamaraActivity.class, pedido).setup().get();
        assertEquals("10.9, -74.7", ((TextView) agregar.findViewById(R.id.lblCoordenadas)).getText().toString());
        ((EditText) agregar.findViewById(R.id.txtDireccion)).setText("");
        // Saving with an empty address sets "Requerido" on the field. idleMainLooper lets posted
        // work finish before the error is read.
        shadowOf(agregar).clickMenuItem(R.id.action_save_camera);
        ShadowLooper.idleMainLooper();
        assertEquals("Requerido", ((EditText) agregar.findViewById(R.id.txtDireccion)).getError().toString());

        ((EditText) agregar.findViewById(R.id.txtDireccion)).setText("Calle 10 con Carrera 5");
        // With an address but the speed spinner still on its first entry, the save stops at the
        // speed check and shows a toast.
        shadowOf(agregar).clickMenuItem(R.id.action_save_camera);
        ShadowLooper.idleMainLooper();
        assertEquals("Seleccione velocidad", ShadowToast.getTextOfLatestToast());

        ((Spinner) agregar.findViewById(R.id.txtVelocidad)).setSelection(5);
        // A send that fails keeps the screen open; the retry stores no second copy.
        SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(app);
        // Binding a ServerSocket to port 0 takes a free port, and closing it when the block ends
        // leaves a port with no listener, so the first send gets "Sin respuesta del servidor".
        try (ServerSocket cerrado = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            preferencias.edit().putString("puerto", String.valueOf(cerrado.getLocalPort())).commit();
        }
        shadowOf(agregar).clickMenuItem(R.id.action_save_camera);
        esperar(() -> "Sin respuesta del servidor".equals(ShadowToast.getTextOfLatestToast()));
        // Pointing back at the test server's port lets the retry go through. The counts of 8 in
        // both the store and the server show a single camera added over the two tries.
        preferencias.edit().putString("puerto", String.valueOf(servidor.getPuerto())).commit();
        shadowOf(agregar).clickMenuItem(R.id.action_save_camera);
        // isFinishing becomes true only once the screen closes after the server's answer.
        esperar(agregar::isFinishing);
        assertEquals("Cámara registrada, pendiente de aprobación", ShadowToast.getTextOfLatestToast());
        assertEquals(8, CamarasDao.getInstance(app).getAllCamaraBean().size());
        assertEquals(8, com.fenvirel.app.nmcam.sync.NetworkUtilities.getCamaras().size());

        // Delivering the add screen's result to the map draws the new camera: three more circles,
        // and its marker at the end of the list.
        shadowOf(mapa).receiveResult(pedido, Activity.RESULT_OK, shadowOf(agregar).getResultIntent());
        assertEquals(24, googleMap.getCircles().size());
        assertEquals(R.drawable._60, googleMap.getMarkers().get(googleMap.getMarkers().size() - 1).getIcon().resId);
    }

    @Test
    public void unaPresionLargaEnElMapaAbreStreetViewEnEsePunto() throws Exception {
        abrirMapa();
        MapView mapView = mapa.findViewById(R.id.mapview);
        LatLng centro = googleMap.getCameraPosition().target;
        // A lone ACTION_DOWN with no UP keeps the press held. One second of looper time lets the
        // long-press timeout pass, and the test then expects StreetViewActivity to be started.
        long ahora = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(ahora, ahora, MotionEvent.ACTION_DOWN,
                mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent intent = shadowOf(mapa).getNextStartedActivity();
        assertEquals(StreetViewActivity.class.getName(), intent.getComponent().getClassName());

        StreetViewActivity streetView = Robolectric.buildActivity(StreetViewActivity.class, intent).setup().get();
        StreetViewPanoramaFragment fragment = (StreetViewPanoramaFragment) streetView.getFragmentManager()
                .findFragmentById(R.id.streetviewpanorama);
        StreetViewPanorama[] panorama = new StreetViewPanorama[1];
        // A one-element array holds the panorama because a lambda can only assign into an
        // effectively final holder; the value is read right after the call.
        fragment.getStreetViewPanoramaAsync(p -> panorama[0] = p);
        assertEquals(centro.latitude, panorama[0].getPosition().latitude, 1e-6);
        assertEquals(centro.longitude, panorama[0].getPosition().longitude, 1e-6);

        // With no point it shows its fixed place.
        streetView = Robolectric.buildActivity(StreetViewActivity.class,
                new Intent(app, StreetViewActivity.class).putExtra("origen", "menu")).setup().get();
        ((StreetViewPanoramaFragment) streetView.getFragmentManager().findFragmentById(R.id.streetviewpanorama))
                .getStreetViewPanoramaAsync(p -> panorama[0] = p);
        // With "origen" set to "menu" and no point passed, the panorama opens at these fixed
        // coordinates.
        assertEquals(new LatLng(11.20689, -74.87365), panorama[0].getPosition());
    }

    @Test
    public void losControlesDelMapaHacenLoQueDicen() throws Exception {
        abrirMapa();
        ToggleButton satelite = mapa.findViewById(R.id.checkVistaSat);
        // Each click of the toggle flips the map between MAP_TYPE_HYBRID and MAP_TYPE_NORMAL.
        satelite.performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, googleMap.getMapType());
        satelite.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, googleMap.getMapType());

        mapa.findViewById(R.id.btnStreetView).performClick();
        assertEquals("Mantenga presionado el mapa para ver StreetView", ShadowToast.getTextOfLatestToast());

        android.view.Menu cajon = ((android.support.design.widget.NavigationView) mapa.findViewById(R.id.navviewLeft)).getMenu();
        // performIdentifierAction runs the drawer items' handlers without opening the drawer. Each
        // start is popped with getNextStartedActivity, so the next check sees only its own start.
        cajon.performIdentifierAction(R.id.action_perfil, 0);
        assertEquals(MiPerfilActivity.class.getName(), shadowOf(mapa).getNextStartedActivity().getComponent().getClassName());
        cajon.performIdentifierAction(R.id.action_tutorial, 0);
        assertEquals(TutorialActivity.class.getName(), shadowOf(mapa).getNextStartedActivity().getComponent().getClassName());
        cajon.performIdentifierAction(R.id.action_calificar_app, 0);
        assertEquals("market://details?id=com.fenvirel.app.nmcam", shadowOf(mapa).getNextStartedActivity().getDataString());

        // The first back press leaves the map open; only the second finishes it.
        mapa.onBackPressed();
        assertFalse(mapa.isFinishing());
        mapa.onBackPressed();
        assertTrue(mapa.isFinishing());

        // With versionApk stored as 2, a newly created map shows the "Nueva versión" dialog.
        app.getSharedPreferences("preferencias", 0).edit().putInt("versionApk", 2).commit();
        MapaCamarasActivity otro = Robolectric.buildActivity(MapaCamarasActivity.class).setup().get();
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Nueva versión", shadowOf(dialogo).getTitle().toString());
        assertNotNull(otro);
    }

    @Test
    public void elServicioLlevaLaUbicacionAlMapaYAvisaCercaDeUnaCamara() throws Exception {
        abrirMapa();
        // Opening the map records a start of LocalizacionService. Robolectric does not run started
        // services itself, so the test builds the service from that same intent.
        Intent inicio = shadowOf(mapa).getNextStartedService();
        assertEquals(LocalizacionService.class.getName(), inicio.getComponent().getClassName());
        LocalizacionService servicio = Robolectric.buildService(LocalizacionService.class, inicio).create()
                .startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();

        // 200 m north of the 60 km/h camera at 10.998, -74.805: its middle ring.
        darUbicacion(10.9998, -74.805, 13.9f);
        // The latitude is stored in preferences as a float, hence the 1e-4 tolerance.
        assertEquals(10.9998f, app.getSharedPreferences("preferencias", 0).getFloat("latitud", 0), 1e-4);
        assertEquals("50", ((TextView) mapa.findViewById(R.id.txtVelocidadCamara)).getText().toString());
        // The marker for the current position is the last one added.
        assertEquals(R.drawable.estoyaqui, googleMap.getMarkers().get(googleMap.getMarkers().size() - 1).getIcon().resId);
        assertEquals(500, shadowOf((android.os.Vibrator) app.getSystemService(android.os.Vibrator.class)).getMilliseconds());
        assertEquals("Se está acercando a un punto de detección de 60 kilometros por hora",
                shadowOf(AvisosTest.voz(servicio)).getLastSpokenText());
        // The first location near the camera does not play sonar_2; a second, identical location
        // does.
        assertFalse(shadowOf(AvisosTest.sonidos(servicio)).wasResourcePlayed(R.raw.sonar_2));
        darUbicacion(10.9998, -74.805, 13.9f);
        assertTrue(shadowOf(AvisosTest.sonidos(servicio)).wasResourcePlayed(R.raw.sonar_2));

        // After a pause the map still speaks.
        controller.pause().resume();
        // The stop item stops the service, shows a toast and speaks. The spoken text is read from
        // BaseActionBarActivity's private "tts" field by reflection, and it differs from the toast
        // text.
        shadowOf(mapa).clickMenuItem(R.id.action_detener);
        assertEquals(LocalizacionService.class.getName(), shadowOf(mapa).getNextStoppedService().getComponent().getClassName());
        assertEquals("NMCam Detenido", ShadowToast.getTextOfLatestToast());
        Field voz = BaseActionBarActivity.class.getDeclaredField("tts");
        voz.setAccessible(true);
        assertEquals("n m cam Detenido", shadowOf((TextToSpeech) voz.get(mapa)).getLastSpokenText());
    }
}
