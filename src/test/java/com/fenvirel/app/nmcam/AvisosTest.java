/*
 * Robolectric tests for CamaraBean.inArea and for the alerts of LocalizacionService. The alert
 * tests store a single camera, start the service, feed it location fixes and count the alerts. An
 * alert is either a phrase spoken by its TextToSpeech or a play of one of four tones by its
 * SoundPool. Both objects are read from private fields by reflection.
 */
package com.fenvirel.app.nmcam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.speech.tts.TextToSpeech;

import com.fenvirel.app.nmcam.dao.CamarasDao;
import com.fenvirel.app.nmcam.modelo.CamaraBean;
import com.fenvirel.app.nmcam.modelo.PuntoCamaraBean;
import com.fenvirel.app.nmcam.servicio.LocalizacionService;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/** The rules the alerts rest on: where a point lies for a camera, and when the service alerts. */
@RunWith(RobolectricTestRunner.class)
public class AvisosTest extends PruebaApp {

    /**
     * Reads a private field by name, so renaming tts or sp in the service makes these tests fail
     * with NoSuchFieldException.
     */
    private static Object campo(LocalizacionService servicio, String nombre) throws Exception {
        Field field = LocalizacionService.class.getDeclaredField(nombre);
        field.setAccessible(true);
        return field.get(servicio);
    }

    static TextToSpeech voz(LocalizacionService servicio) throws Exception {
        return (TextToSpeech) campo(servicio, "tts");
    }

    static SoundPool sonidos(LocalizacionService servicio) throws Exception {
        return (SoundPool) campo(servicio, "sp");
    }

    /** A camera at 11.0, -74.8 with rings of 100, 300 and 500 m, and optionally a square zone. */
    private static CamaraBean camara(int tipo, double velocidad, boolean conZona) {
        CamaraBean camara = new CamaraBean();
        camara.setLatitud(11.0);
        camara.setLongitud(-74.8);
        camara.setTipo(tipo);
        camara.setVelocidad(velocidad);
        camara.setEstado("A");
        camara.setRadioInterno(100);
        camara.setRadioMedio(300);
        camara.setRadioExterno(500);
        if (conZona) {
            ArrayList<PuntoCamaraBean> zona = new ArrayList<>();
            // A square of ±0.001° around the camera, about 110 m each way, which is inside the 100
            // to 500 m rings.
            for (double[] punto : new double[][]{{11.001, -74.801}, {11.001, -74.799}, {10.999, -74.799}, {10.999, -74.801}}) {
                zona.add(new PuntoCamaraBean(new LatLng(punto[0], punto[1])));
            }
            camara.setZona(zona);
        }
        return camara;
    }

    @Test
    public void inAreaUbicaElPuntoEnLaZonaEnCadaAnilloOAfuera() {
        CamaraBean conZona = camara(3, 0, true);
        // Inside the square, which gives IN_AREA.
        assertEquals(CamaraBean.IN_AREA, conZona.inArea(new LatLng(11.0005, -74.8005)));
        // Outside the square by longitude, about 160 m east of the camera, so the rings still
        // apply and place it in the middle ring.
        assertEquals(CamaraBean.IN_MEDIO, conZona.inArea(new LatLng(11.0, -74.8015)));

        CamaraBean camara = camara(1, 60, false);
        assertEquals(CamaraBean.IN_INTERNO, camara.inArea(new LatLng(11.0, -74.8)));
        // 0.0008° of latitude is about 89 m, under 100. Likewise 0.002° is about 222 m (middle),
        // 0.004° is about 445 m (outer) and 0.006° is about 667 m (outside all).
        assertEquals(CamaraBean.IN_INTERNO, camara.inArea(new LatLng(11.0008, -74.8)));
        assertEquals(CamaraBean.IN_MEDIO, camara.inArea(new LatLng(11.002, -74.8)));
        assertEquals(CamaraBean.IN_EXTERNO, camara.inArea(new LatLng(11.004, -74.8)));
        assertEquals(CamaraBean.NOT_IN, camara.inArea(new LatLng(11.006, -74.8)));
    }

    /** Starts the service over the given stored cameras and answers how many alerts n fixes give. */
    private int avisos(CamaraBean camara, double latitud, double longitud, float velocidad, int fijos) throws Exception {
        // Only the given camera is stored, so every alert counted comes from it.
        CamarasDao.getInstance(app).deleteAllData();
        CamarasDao.getInstance(app).insert(camara);
        // The saved count of downloaded cameras keeps the service on the stored camera. The
        // download test below waits for this value to become 1.
        app.getSharedPreferences("preferencias", 0).edit().putBoolean("login", true)
                .putInt("CamarasDescargadas", 1).commit();
        LocalizacionService servicio = Robolectric.buildService(LocalizacionService.class).create().startCommand(0, 1).get();
        // Runs what the service posted at start before any fix is given.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < fijos; i++) {
            MapaTest.darUbicacion(latitud, longitud, velocidad);
        }
        int avisos = 0;
        for (String dicho : shadowOf(voz(servicio)).getSpokenTextList()) {
            // Spoken alerts are recognised only by this opening phrase.
            avisos += dicho.startsWith("Se está acercando") ? 1 : 0;
        }
        for (int tono : Arrays.asList(R.raw.sonar, R.raw.sonar_2, R.raw.sonar_3, R.raw.camara_alert)) {
            avisos += shadowOf(sonidos(servicio)).getResourcePlaybacks(tono).size();
        }
        return avisos;
    }

    @Test
    public void sinCamarasGuardadasElServicioLasDescargaYAvisaConEllas() throws Exception {
        app.getSharedPreferences("preferencias", 0).edit().putBoolean("login", true).commit();
        LocalizacionService servicio = Robolectric.buildService(LocalizacionService.class).create().startCommand(0, 1).get();
        // No camera is stored, so the test waits for the service to download cameras before it
        // gives a fix.
        esperar(() -> app.getSharedPreferences("preferencias", 0).getInt("CamarasDescargadas", 0) == 1);
        MapaTest.darUbicacion(10.9998, -74.805, 13.9f);
        assertEquals("Se está acercando a un punto de detección de 60 kilometros por hora",
                shadowOf(voz(servicio)).getLastSpokenText());
    }

    @Test
    public void enUnAnilloLosAvisosSeDetienenEnElTope() throws Exception {
        // Ten fixes in the middle ring, below the camera's speed, give only 7 alerts.
        assertEquals(7, avisos(camara(1, 60, false), 11.002, -74.8, 10, 10));
    }

    @Test
    public void sobreLaVelocidadDeLaCamaraLosAvisosNoTienenTope() throws Exception {
        // A fix speed of 20 against a camera speed of 30 alerts on all 10 fixes inside the zone.
        assertEquals(10, avisos(camara(1, 30, true), 11.0005, -74.8005, 20, 10));
    }

    @Test
    public void bajoLaVelocidadDeLaCamaraLosAvisosTienenTope() throws Exception {
        // The same zone and fixes under a camera speed of 60 stop at 7 alerts, as in the ring
        // case.
        assertEquals(7, avisos(camara(1, 60, true), 11.0005, -74.8005, 10, 10));
    }

    @Test
    public void antibloqueoYPicoYPlacaAvisanUnaSolaVez() throws Exception {
        // Camera types 2 and 3 alert once in four fixes inside their zone.
        assertEquals(1, avisos(camara(2, 0, true), 11.0005, -74.8005, 10, 4));
        assertEquals(1, avisos(camara(3, 0, true), 11.0005, -74.8005, 10, 4));
    }
}
