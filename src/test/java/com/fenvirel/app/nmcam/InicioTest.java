/*
 * Checks the splash screen under Robolectric: that it shows its version text, asks for three
 * permissions once its delayed work runs, shows an access-denied dialog when any one of them is
 * refused, and asks for nothing at all when it is closed before that delayed work runs.
 */
package com.fenvirel.app.nmcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.fenvirel.app.nmcam.actividades.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Test
    public void laBienvenidaPideLosPermisosYSinEllosMuestraAccesoDenegado() {
        // setup() runs create, start and resume, so the layout is inflated before the version
        // label is read.
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SplashScreenActivity splash = controller.get();
        assertEquals("Versión 1.0", ((TextView) splash.findViewById(R.id.txtVersion)).getText().toString());

        // The permission request only appears after the main looper's clock moves on; five seconds
        // of simulated time let delayed work posted at creation run.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        ShadowActivity.PermissionsRequest pedido = shadowOf(splash).getLastRequestedPermission();
        assertNotNull(pedido);
        assertEquals(3, pedido.requestedPermissions.length);

        // The results are handed back by hand, as the system would: one denial among three grants
        // is enough for the "Acceso denegado" dialog, read from the latest dialog the shadow
        // recorded.
        splash.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Acceso denegado", shadowOf(dialogo).getTitle().toString());
    }

    @Test
    public void cerradaAntesDeTiempoLaBienvenidaNoSigue() {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The activity is destroyed before the looper is advanced, so any delayed work would meet
        // a dead screen; the null request shows that nothing was asked.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());
    }
}
