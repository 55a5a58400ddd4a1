/*
 * Stand-in for Google Play services' GoogleMap: a plain map that keeps what the app gives it
 * (circles, markers, polygons, camera position, map type and style) for MapView to show.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView vista;
    private final UiSettings uiSettings = new UiSettings();
    private final List<CircleOptions> circles = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final List<PolygonOptions> polygons = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions mapStyle;
    private OnMapLongClickListener onMapLongClickListener;

    GoogleMap(MapView vista) {
        this.vista = vista;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
        vista.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Always reports success, whereas Play services returns false for a style it cannot parse.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        vista.invalidate();
        return true;
    }

    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    /**
     * The listener is dropped, so the app never hears of the my-location button here; Play
     * services calls it on a press.
     */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    /**
     * Marker clicks are likewise never reported here, unlike Play services.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    void longClick(LatLng latLng) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(latLng);
        }
    }

    /** The map here is drawn at once, so it counts as loaded. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * The duration is ignored: the camera jumps at once and onFinish runs before this returns,
     * where Play services animates and finishes later.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (update.position.target != null) {
            cameraPosition = update.position;
            vista.invalidate();
        }
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void addCircle(CircleOptions options) {
        circles.add(options);
        vista.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        vista.invalidate();
        return marker;
    }

    public void addPolygon(PolygonOptions options) {
        polygons.add(options);
        vista.invalidate();
    }

    public void clear() {
        circles.clear();
        markers.clear();
        polygons.clear();
        vista.invalidate();
    }

    public List<CircleOptions> getCircles() {
        return circles;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<PolygonOptions> getPolygons() {
        return polygons;
    }
}
