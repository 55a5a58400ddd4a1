/*
 * Stand-in for Google Play services' MapView: no tiles can be had here, so it draws what its
 * GoogleMap keeps (zones, rings, markers) on a plain background around the camera position, and
 * turns a long press into the map's long click at the point pressed.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolygonOptions;

public class MapView extends View {
    private final GoogleMap mapa = new GoogleMap(this);
    private final Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float ultimoX;
    private float ultimoY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLongClickable(true);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mapa.longClick(aPunto(ultimoX, ultimoY));
                return true;
            }
        });
    }

    /**
     * These lifecycle calls do nothing here, unlike Play services' MapView, which needs them
     * forwarded to run the map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mapa);
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ultimoX = event.getX();
            ultimoY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    /** Degrees of longitude (and latitude) per pixel at the camera's zoom. */
    private double gradosPorPixel() {
        // Tilt and bearing are ignored, and latitude is scaled like longitude, unlike the Mercator
        // map of Play services, so far points drift from their true place.
        return 360.0 / (256.0 * Math.pow(2, mapa.getCameraPosition().zoom));
    }

    private LatLng aPunto(float x, float y) {
        LatLng centro = mapa.getCameraPosition().target;
        return new LatLng(centro.latitude - (y - getHeight() / 2f) * gradosPorPixel(),
                centro.longitude + (x - getWidth() / 2f) * gradosPorPixel());
    }

    private float x(LatLng punto) {
        return (float) ((punto.longitude - mapa.getCameraPosition().target.longitude) / gradosPorPixel() + getWidth() / 2f);
    }

    private float y(LatLng punto) {
        return (float) ((mapa.getCameraPosition().target.latitude - punto.latitude) / gradosPorPixel() + getHeight() / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraPosition camara = mapa.getCameraPosition();
        if (mapa.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
            canvas.drawColor(Color.rgb(0x2E, 0x4A, 0x2E));
        } else if (mapa.getMapStyle() != null) {
            canvas.drawColor(Color.rgb(0x24, 0x2F, 0x3E));
        } else {
            canvas.drawColor(Color.rgb(0xE8, 0xE8, 0xE0));
        }
        pincel.setStyle(Paint.Style.FILL);
        for (PolygonOptions poligono : mapa.getPolygons()) {
            Path path = new Path();
            for (LatLng punto : poligono.getPoints()) {
                if (path.isEmpty()) {
                    path.moveTo(x(punto), y(punto));
                } else {
                    path.lineTo(x(punto), y(punto));
                }
            }
            path.close();
            pincel.setColor(poligono.getFillColor());
            canvas.drawPath(path, pincel);
        }
        double metrosPorPixel = gradosPorPixel() * 111320 * Math.cos(Math.toRadians(camara.target.latitude));
        for (CircleOptions circulo : mapa.getCircles()) {
            pincel.setColor(circulo.getFillColor());
            canvas.drawCircle(x(circulo.getCenter()), y(circulo.getCenter()),
                    (float) (circulo.getRadius() / metrosPorPixel), pincel);
        }
        for (Marker marker : mapa.getMarkers()) {
            // A marker without an icon is skipped here, whereas Play services draws its default
            // marker.
            if (marker.getIcon() == null) {
                continue;
            }
            Drawable icono = getContext().getResources().getDrawable(marker.getIcon().resId);
            int mx = (int) x(marker.getPosition());
            int my = (int) y(marker.getPosition());
            // Icons fill a fixed 40-pixel square centred on the point, while Play services anchors
            // an icon at its bottom centre.
            icono.setBounds(mx - 20, my - 20, mx + 20, my + 20);
            icono.draw(canvas);
        }
    }
}
