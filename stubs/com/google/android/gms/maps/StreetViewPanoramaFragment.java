/*
 * Stand-in for Google Play services' StreetViewPanoramaFragment: a plain view that names the point
 * shown, since no imagery can be had here.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StreetViewPanoramaFragment extends Fragment {
    private TextView vista;
    private StreetViewPanorama panorama;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getVista();
    }

    private TextView getVista() {
        if (vista == null) {
            vista = new TextView(getActivity());
            vista.setGravity(Gravity.CENTER);
            vista.setBackgroundColor(Color.rgb(0x37, 0x47, 0x4F));
            vista.setTextColor(Color.WHITE);
            panorama = new StreetViewPanorama(vista);
        }
        return vista;
    }

    /**
     * The callback runs before this returns, whereas Play services calls it later, once the
     * panorama is ready.
     */
    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        getVista();
        callback.onStreetViewPanoramaReady(panorama);
    }
}
