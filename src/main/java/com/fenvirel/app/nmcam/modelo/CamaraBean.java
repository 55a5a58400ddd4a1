/*
 * Models a detection point: its location, type, speed limit, three nested radii and an optional
 * polygon zone. Fields marked @Expose are the ones Gson handles when it is configured to require
 * that annotation. The bean also travels between components as a Parcelable. inArea classifies a
 * position in two steps: first a point-in-polygon test against zona, then the straight-line
 * distance in metres compared against the radii. getMensaje builds the alert text from tipo.
 */
package com.fenvirel.app.nmcam.modelo;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CamaraBean implements Parcelable {
    /**
     * Results of inArea, ordered from the polygon outward through the inner, middle and outer
     * rings.
     */
    public static final int NOT_IN = -1;
    public static final int IN_AREA = 1;
    public static final int IN_INTERNO = 2;
    public static final int IN_MEDIO = 3;
    public static final int IN_EXTERNO = 4;

    /**
     * The JSON key "id" maps onto camaraId.
     */
    @SerializedName("id") @Expose( ) private long camaraId;
    @Expose() private String localidad;
    @Expose() private String descripcion;
    @Expose() private String direccion;
    @Expose() private double latitud;
    @Expose() private double longitud;
    @Expose() private int tipo;
    @Expose() private double velocidad;
    @Expose() private String sentido;
    private int hasFoto;
    @Expose() private String estado;
    @Expose() private double radioInterno;
    @Expose() private double radioMedio;
    @Expose() private double radioExterno;
    private boolean alertada;
    @Expose() private String foto;
    @Expose() private long usuarioId;
    private ArrayList<PuntoCamaraBean> zona;
    /**
     * Last distance computed by inArea, in whole metres; left unchanged when the polygon test
     * succeeds.
     */
    private int distancia;

    public long getCamaraId() {
        return camaraId;
    }

    public void setCamaraId(long camaraId) {
        this.camaraId = camaraId;
    }

    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public double getVelocidad() {
        return velocidad;
    }

    public void setVelocidad(double velocidad) {
        this.velocidad = velocidad;
    }

    public String getSentido() {
        return sentido;
    }

    public void setSentido(String sentido) {
        this.sentido = sentido;
    }

    public int getHasFoto() {
        return hasFoto;
    }

    public void setHasFoto(int hasFoto) {
        this.hasFoto = hasFoto;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public double getRadioInterno() {
        return radioInterno;
    }

    public void setRadioInterno(double radioInterno) {
        this.radioInterno = radioInterno;
    }

    public double getRadioMedio() {
        return radioMedio;
    }

    public void setRadioMedio(double radioMedio) {
        this.radioMedio = radioMedio;
    }

    public double getRadioExterno() {
        return radioExterno;
    }

    public void setRadioExterno(double radioExterno) {
        this.radioExterno = radioExterno;
    }

    public LatLng getLatLng(){
        return new LatLng(this.latitud, this.longitud);
    }

    public ArrayList<PuntoCamaraBean> getZona() {
        return zona;
    }

    public void setZona(ArrayList<PuntoCamaraBean> zona) {
        this.zona = zona;
    }

    public boolean isAlertada() {
        return alertada;
    }

    public void setAlertada(boolean alertada) {
        this.alertada = alertada;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public long getUsuarioId() {
        return usuarioId;
    }

    public void setUsuarioId(long usuarioId) {
        this.usuarioId = usuarioId;
    }

    /**
     * Checks the bands in order and assumes radioInterno <= radioMedio <= radioExterno. With radii
     * 100/200/300, a distance of 150 gives IN_MEDIO and 350 gives NOT_IN.
     */
    public int inArea(LatLng latLng){
        int estado = NOT_IN;
        if(insidePolygon(latLng)){
            estado = IN_AREA;
        }else{
            // Side effect: the computed distance is cached for getDistancia.
            this.distancia = this.distanciaEntre(latLng, new LatLng(this.latitud, this.longitud));
            if(distancia >= 0 && distancia <= radioInterno){
                estado = IN_INTERNO;
            }else if(distancia > radioInterno && distancia <= radioMedio){
                estado = IN_MEDIO;
            }else if(distancia > radioMedio && distancia <= radioExterno){
                estado = IN_EXTERNO;
            }
        }
        return estado;
    }

    /**
     * Ray casting toward increasing latitude: it counts the zone edges that span the point's
     * longitude and lie at or above it, and an odd count means inside. For the square
     * (0,0),(0,1),(1,1),(1,0) as (lat,lng) and the point (0.5,0.5), only edge (1,1)-(1,0) counts
     * (xinters = 1), so the count is 1 and the result is inside. A null or empty zona gives false.
     */
    private boolean insidePolygon(LatLng p) {
        int counter = 0;
        if(this.zona != null && this.zona.size() > 0) {
            LatLng p1;
            LatLng p2;
            p1 = this.zona.get(0).getLatLng();

            // Running i up to size and taking i % size closes the polygon with the edge from the
            // last vertex back to the first.
            for (int i = 1; i <= zona.size(); i++) {
                p2 = this.zona.get(i % this.zona.size()).getLatLng();
                // The half-open longitude test (greater than min, at most max) counts a vertex
                // shared by two edges only once.
                if (p.longitude > min(p1.longitude, p2.longitude)) {
                    if (p.longitude <= max(p1.longitude, p2.longitude)) {
                        if (p.latitude <= max(p1.latitude, p2.latitude)) {
                            // Edges of constant longitude are skipped, which also avoids dividing
                            // by zero.
                            if (p1.longitude != p2.longitude) {
                                double xinters = (p.longitude - p1.longitude) * (p2.latitude - p1.latitude) / (p2.longitude - p1.longitude) + p1.latitude;
                                if (p1.latitude == p2.latitude || p.latitude <= xinters) {
                                    counter++;
                                }
                            }
                        }
                    }
                }
                p1 = p2;
            }
        }

        return (counter % 2 ) != 0;
    }

    private double min(double x, double y){
        double minimo = y;
        if(x < y){
            minimo = x;
        }

        return minimo;
    }

    private double max(double x, double y){
        double maximo = y;
        if(x > y){
            maximo = x;
        }

        return maximo;
    }

    public int getDistancia() {
        return distancia;
    }

    /**
     * tipo 1 appends the speed truncated to an int (60.9 becomes 60), tipo 2 replaces the whole
     * text, tipo 3 appends a suffix, and any other tipo keeps the base text.
     */
    public String getMensaje(){
        String mensaje = "Se est\u00e1 acercando a un punto de detecci\u00f3n";
        switch (this.tipo){
            case 1:
                mensaje += " de " +((int)velocidad ) + " kilometros por hora";
                break;
            case 2:
                mensaje = "Se est\u00e1 acercando a un punto antibloqueo";
                break;
            case 3:
                mensaje += " con pico y placa";
                break;
        }

        return mensaje;
    }

    /**
     * Location.distanceTo gives metres as a float, and the cast truncates it. Any exception leaves
     * 0, which inArea classifies as IN_INTERNO when radioInterno is non-negative.
     */
    private int distanciaEntre(LatLng _inicial, LatLng _final) {
        int distance = 0;
        try {
            Location puntoA = new Location("");
            puntoA.setLatitude(_inicial.latitude);
            puntoA.setLongitude(_inicial.longitude);

            Location puntoB = new Location("");
            puntoB.setLatitude(_final.latitude);
            puntoB.setLongitude(_final.longitude);
            distance = (int) puntoA.distanceTo(puntoB);
        } catch (Exception e) {
        }
        return distance;
    }


    /**
     * Leaves zona null, so insidePolygon returns false until setZona is called.
     */
    public CamaraBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.camaraId);
        dest.writeString(this.localidad);
        dest.writeString(this.descripcion);
        dest.writeString(this.direccion);
        dest.writeDouble(this.latitud);
        dest.writeDouble(this.longitud);
        dest.writeInt(this.tipo);
        dest.writeDouble(this.velocidad);
        dest.writeString(this.sentido);
        dest.writeInt(this.hasFoto);
        dest.writeString(this.estado);
        dest.writeDouble(this.radioInterno);
        dest.writeDouble(this.radioMedio);
        dest.writeDouble(this.radioExterno);
        dest.writeByte(this.alertada ? (byte) 1 : (byte) 0);
        dest.writeString(this.foto);
        dest.writeLong(this.usuarioId);
        dest.writeTypedList(this.zona);
        dest.writeInt(this.distancia);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any mismatch shifts every
     * following value.
     */
    protected CamaraBean(Parcel in) {
        this.camaraId = in.readLong();
        this.localidad = in.readString();
        this.descripcion = in.readString();
        this.direccion = in.readString();
        this.latitud = in.readDouble();
        this.longitud = in.readDouble();
        this.tipo = in.readInt();
        this.velocidad = in.readDouble();
        this.sentido = in.readString();
        this.hasFoto = in.readInt();
        this.estado = in.readString();
        this.radioInterno = in.readDouble();
        this.radioMedio = in.readDouble();
        this.radioExterno = in.readDouble();
        this.alertada = in.readByte() != 0;
        this.foto = in.readString();
        this.usuarioId = in.readLong();
        this.zona = in.createTypedArrayList(PuntoCamaraBean.CREATOR);
        this.distancia = in.readInt();
    }

    /**
     * The Parcelable contract requires this static field to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<CamaraBean> CREATOR = new Creator<CamaraBean>() {
        @Override
        public CamaraBean createFromParcel(Parcel source) {
            return new CamaraBean(source);
        }

        @Override
        public CamaraBean[] newArray(int size) {
            return new CamaraBean[size];
        }
    };
}
