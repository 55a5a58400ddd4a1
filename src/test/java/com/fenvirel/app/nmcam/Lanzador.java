/*
 * Walks the app from its launcher entry to the first screen that waits for input, saving a picture
 * of each screen it reaches. The platform is prepared first, then each activity start recorded on
 * the current screen's shadow is built and becomes the current screen. The pantallas counter is
 * shared by every guardar call and numbers the pictures in the order they are taken.
 */
package com.fenvirel.app.nmcam;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.view.View;

import com.fenvirel.app.nmcam.servicio.NMCamAuthenticator;
import com.fenvirel.app.nmcam.sync.SyncConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app the way a phone would, with Robolectric as its host: opens the manifest's launcher
 * activity, taps Allow on the permission request, has GPS on, and plays the system's part for the
 * account (the type registered, the authenticator's login intent handed to the screen). It writes a
 * PNG of each screen under target/pantallas/ and stops when the app waits for its user. Run with
 * {@code mvn test -Dtest=Lanzador}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Lanzador {

    /**
     * Incremented before each file is named, so names start at 01 and sort in the order the
     * screens appeared.
     */
    private int pantallas;

    @Test
    public void iniciarLaAplicacion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GPS is enabled before any activity exists, so a screen that checks the provider while it
        // is being created already finds it on.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Registers the app's account type with the shadow AccountManager so that accounts of that
        // type can be listed and added.
        shadowOf(AccountManager.get(app)).addAuthenticator(SyncConstants.ACCOUNT_TYPE);

        // The start class comes from the package manager's launch intent, not a fixed name, so the
        // run begins wherever the manifest points.
        Intent inicio = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity pantalla = Robolectric.buildActivity(
                Class.forName(inicio.getComponent().getClassName()).asSubclass(Activity.class), inicio).setup().get();
        guardar(pantalla);

        // Five seconds of looper time let delayed work run, such as a permission request posted
        // after a wait; if no request was made, pedido stays null and the grant step is skipped.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ShadowActivity.PermissionsRequest pedido = shadowOf(pantalla).getLastRequestedPermission();
        if (pedido != null) {
            // Permissions are granted twice: in the application shadow, so later permission checks
            // pass, and through onRequestPermissionsResult with an all-granted array as long as
            // the request, as the system's callback would report.
            shadowOf(app).grantPermissions(pedido.requestedPermissions);
            int[] concedidos = new int[pedido.requestedPermissions.length];
            java.util.Arrays.fill(concedidos, PackageManager.PERMISSION_GRANTED);
            pantalla.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, concedidos);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        guardar(pantalla);

        // The authenticator is called only when no account of the type exists. The Bundle from
        // addAccount holds the login screen's intent under KEY_INTENT, and it is started from the
        // current screen so the loop below picks it up.
        if (AccountManager.get(app).getAccountsByType(SyncConstants.ACCOUNT_TYPE).length == 0) {
            Intent login = new NMCamAuthenticator(app).addAccount(null, SyncConstants.ACCOUNT_TYPE,
                    SyncConstants.AUTHTOKEN_TYPE, null, null).getParcelable(AccountManager.KEY_INTENT);
            pantalla.startActivity(login);
        }
        // The system's own screens (the permission dialog) have no component and are passed over.
        Intent siguiente;
        // Each call pops one recorded start. Because pantalla is replaced inside the loop, the
        // next call reads the new screen's starts, and anything else the previous screen started
        // is left behind. The loop ends when the current screen has started nothing.
        while ((siguiente = shadowOf(pantalla).getNextStartedActivity()) != null) {
            if (siguiente.getComponent() != null) {
                pantalla = Robolectric.buildActivity(Class.forName(siguiente.getComponent().getClassName())
                        .asSubclass(Activity.class), siguiente).setup().get();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                guardar(pantalla);
            }
        }
        System.out.println("La aplicación espera a su usuario en " + pantalla.getClass().getSimpleName());
    }

    private void guardar(Activity pantalla) throws Exception {
        View vista = pantalla.getWindow().getDecorView();
        // EXACTLY specs force a 480 by 800 layout whatever the views ask for, so the drawing fills
        // exactly the bitmap made below.
        vista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        vista.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        vista.draw(new Canvas(bitmap));
        File carpeta = new File("target/pantallas");
        carpeta.mkdirs();
        // For example, the third picture, taken of a MapaCamarasActivity, is written as
        // 03-MapaCamarasActivity.png.
        File archivo = new File(carpeta, String.format("%02d-%s.png", ++pantallas, pantalla.getClass().getSimpleName()));
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            // PNG is lossless, so the quality of 100 does not change the output. The
            // try-with-resources block closes the stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Pantalla: " + archivo);
    }
}
