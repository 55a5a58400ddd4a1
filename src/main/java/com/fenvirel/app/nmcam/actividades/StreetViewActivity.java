/*
 * Displays a Street View panorama at the camera point passed in the launching intent. onCreate
 * reads the point and asks the layout's panorama fragment for its panorama asynchronously.
 * onStreetViewPanoramaReady then moves the panorama to that point, or to fixed coordinates when no
 * point was sent.
 */
package com.fenvirel.app.nmcam.actividades;

import android.os.Bundle;

import com.fenvirel.app.nmcam.R;
import com.fenvirel.app.nmcam.modelo.PuntoCamaraBean;
import com.fenvirel.app.nmcam.utils.Parametro;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

public class StreetViewActivity extends BaseActionBarActivity implements OnStreetViewPanoramaReadyCallback {

    private PuntoCamaraBean puntoCamaraBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_view);

        configurarActionBar(true);
        actionBar.setTitle("");

        // getExtras() is used directly, so the launching intent must carry extras. A bundle
        // without PUNTO_STREET_VIEW yields null, which onStreetViewPanoramaReady handles.
        puntoCamaraBean = getIntent().getExtras().getParcelable(Parametro.PUNTO_STREET_VIEW);

        StreetViewPanoramaFragment streetViewPanoramaFragment =
                (StreetViewPanoramaFragment) getFragmentManager()
                        .findFragmentById(R.id.streetviewpanorama);

        streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);

    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
        if(puntoCamaraBean == null) {
            //11.20689, -74.87365
            streetViewPanorama.setPosition(new LatLng(11.20689, -74.87365));
        }else{
            streetViewPanorama.setPosition(puntoCamaraBean.getLatLng());
        }
    }
}
