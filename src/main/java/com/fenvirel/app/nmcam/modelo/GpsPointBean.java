/*
 * Holds one GPS reading (position, speed and bearing) and passes it between components as a
 * Parcelable, with writeToParcel and the Parcel constructor handling the fields in the same order.
 */
package com.fenvirel.app.nmcam.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class GpsPointBean implements Parcelable {

    private LatLng latLng;
    private double velocidad;
    private float bearing;

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public double getVelocidad() {
        return velocidad;
    }

    public void setVelocidad(double velocidad) {
        this.velocidad = velocidad;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }


    public GpsPointBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // LatLng is itself Parcelable; writeParcelable stores its class along with its data so it
        // can be rebuilt on read.
        dest.writeParcelable(this.latLng, flags);
        dest.writeDouble(this.velocidad);
        dest.writeFloat(this.bearing);
    }

    protected GpsPointBean(Parcel in) {
        // The LatLng class loader is passed so the stored class can be resolved when
        // unmarshalling.
        this.latLng = in.readParcelable(LatLng.class.getClassLoader());
        this.velocidad = in.readDouble();
        this.bearing = in.readFloat();
    }

    public static final Creator<GpsPointBean> CREATOR = new Creator<GpsPointBean>() {
        @Override
        public GpsPointBean createFromParcel(Parcel source) {
            return new GpsPointBean(source);
        }

        @Override
        public GpsPointBean[] newArray(int size) {
            return new GpsPointBean[size];
        }
    };
}
