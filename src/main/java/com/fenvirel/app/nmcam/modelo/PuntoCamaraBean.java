/*
 * Holds one map point tied to a camera: two ids, a latitude/longitude pair and a type string,
 * convertible to and from a Google Maps LatLng and passable between Android components as a
 * Parcel. A point made from a LatLng gets -1 for both ids, while the no-argument constructor
 * leaves them null.
 */
package com.fenvirel.app.nmcam.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class PuntoCamaraBean implements Parcelable {

    /**
     * Boxed so they can be null; in a Parcel a null id is written as 0 and reads back as 0, not
     * null.
     */
    private Long   puntoCamaraId;
    private Long   camaraId;
    private double lat;
    private double lng;
    private String tipo;

    public Long getPuntoCamaraId() {
        return puntoCamaraId;
    }

    public void setPuntoCamaraId(Long puntoCamaraId) {
        this.puntoCamaraId = puntoCamaraId;
    }

    public Long getCamaraId() {
        return camaraId;
    }

    public void setCamaraId(Long camaraId) {
        this.camaraId = camaraId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * Builds a fresh LatLng from lat and lng on each call.
     */
    public LatLng getLatLng() {
        return new LatLng(this.lat,this.lng);
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    /**
     * Copies the coordinates and sets both ids to -1 instead of leaving them null.
     */
    public PuntoCamaraBean(LatLng latLng) {
        this.lat = latLng.latitude;
        this.lng = latLng.longitude;
        puntoCamaraId = -1L;
        camaraId = -1L;
    }

    public PuntoCamaraBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // With a null destination nothing is written.
        if(dest!=null) {
            if (this.puntoCamaraId != null)
                dest.writeLong(this.puntoCamaraId);
            else
                dest.writeLong(0);

            if (this.camaraId != null)
                dest.writeLong(this.camaraId);
            else
                dest.writeLong(0);


            dest.writeDouble(this.lat);
            dest.writeDouble(this.lng);
            dest.writeString(this.tipo);
        }
    }

    /**
     * Reads in writeToParcel's order; the ids are autoboxed from primitive longs, so they are
     * never null after this.
     */
    protected PuntoCamaraBean(Parcel in) {
        this.puntoCamaraId = in.readLong();
        this.camaraId = in.readLong();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.tipo = in.readString();
    }

    public static final Creator<PuntoCamaraBean> CREATOR = new Creator<PuntoCamaraBean>() {
        @Override
        public PuntoCamaraBean createFromParcel(Parcel source) {
            return new PuntoCamaraBean(source);
        }

        @Override
        public PuntoCamaraBean[] newArray(int size) {
            return new PuntoCamaraBean[size];
        }
    };
}
