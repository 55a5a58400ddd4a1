/*
 * Holds one person's account data on the Android side and moves it between three forms: a JSON
 * reply parsed by jsonToUserBean, a JSON request built by toJson, and a Parcel. The Parcel is
 * written by writeToParcel and read back by the protected Parcel constructor through CREATOR. Most
 * String getters replace a null or the text "null" with an empty string and store that result
 * back, so reading a field can change it. The JSON and Parcel paths each cover a different subset
 * of fields, and the Parcel write and read order must stay identical field for field.
 */
package com.fenvirel.app.nmcam.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.app.nmcam.utils.Utils;
import com.google.gson.annotations.Expose;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonaBean implements Parcelable {

    /**
     * Log tag passed to Utils.log when building or parsing JSON fails.
     */
    private static final String TAG = PersonaBean.class.getSimpleName();
    @Expose
    private long id;
    /**
     * Kept apart from id; neither JSON method reads or writes it, and only the Parcel path carries
     * it.
     */
    private long _id;
    @Expose
    private String name;
    @Expose
    private String lastname;
    @Expose
    private String fullName;
    @Expose
    private String numberPhone1;
    @Expose
    private String numberPhone2;
    @Expose
    private String user;
    @Expose
    private String password;
    @Expose
    private boolean actualizarPassword = false;
    @Expose
    private String email;
    /**
     * Filled from a millisecond timestamp in the JSON reply; in a Parcel a null value is written
     * as -1.
     */
    private Date registred;
    @Expose
    private String estado;
    @Expose
    private String ip;
    @Expose
    private String software;
    /**
     * Set from the reply's success flag; jsonToUserBean reads every other profile field only when
     * this is true.
     */
    private boolean success;
    private String mensaje;
    @Expose
    private String  imagenPerfil;
    @Expose
    private String  imagen;
    /**
     * Starts at -1, so toJson sends empresa.id -1 unless a reply or setter has given another
     * value.
     */
    private long empresaId = -1;
    private String  movil;
    private long    idDispositivo;
    /**
     * Filled from the reply key enTurno, not from a key named jornada.
     */
    private boolean jornada;
    /**
     * Filled from the reply key actividadId.
     */
    private int estadoServidor;
    private boolean terminosCondiciones;
    @Expose
    private String codigoGcm;

    @Expose
    private boolean actualizarCodigoGcm;
    @Expose
    private String password2;

    @Expose
    private boolean solicitarClave = false;

    public PersonaBean() {
    }

    public String getCodigoGcm() {
        return codigoGcm;
    }

    public void setCodigoGcm(String codigoGcm) {
        this.codigoGcm = codigoGcm;
    }

    public boolean isActualizarCodigoGcm() {
        return actualizarCodigoGcm;
    }

    public void setActualizarCodigoGcm(boolean actualizarCodigoGcm) {
        this.actualizarCodigoGcm = actualizarCodigoGcm;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    /**
     * Normalises on read: a null or any-case "null" value, for example "NULL", is replaced by ""
     * and written back to the field. Later calls to toJson and writeToParcel then see "" too. The
     * other String getters with the same pattern behave the same way.
     */
    public String getName() {
        if(name==null) {
            name = "";
        } else {
            if (name.equalsIgnoreCase("null"))
                name = "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastname() {
        if(lastname==null) {
            lastname = "";
        } else {
            if (lastname.equalsIgnoreCase("null"))
                lastname = "";
        }
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    /**
     * Builds the result from the name and lastname fields joined by one space; the value stored by
     * setFullName is not read here.
     */
    public String getFullName() {
        return name + " "+ lastname;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getNumberPhone1() {
        if(numberPhone1==null) {
            numberPhone1 = "";
        } else {
            if (numberPhone1.equalsIgnoreCase("null"))
                numberPhone1 = "";
        }
        return numberPhone1;
    }

    public void setNumberPhone1(String numberPhone1) {
        this.numberPhone1 = numberPhone1;
    }

    public String getNumberPhone2() {
        if(numberPhone2==null) {
            numberPhone2 = "";
        } else {
            if (numberPhone2.equalsIgnoreCase("null"))
                numberPhone2 = "";
        }
        return numberPhone2;
    }

    public void setNumberPhone2(String numberPhone2) {
        this.numberPhone2 = numberPhone2;
    }

    public String getUser() {
        if(user==null) {
            user = "";
        } else {
            if (user.equalsIgnoreCase("null"))
                user = "";
        }
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public boolean isActualizarPassword() {
        return actualizarPassword;
    }
    public void setActualizarPassword(boolean actualizarPassword) {
        this.actualizarPassword = actualizarPassword;
    }

    public String getPassword() {
        if(password==null) {
            password = "";
        } else {
            if (password.equalsIgnoreCase("null"))
                password = "";
        }
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        if(email==null) {
            email = "";
        } else {
            if (email.equalsIgnoreCase("null"))
                email = "";
        }
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isJornada() {
        return jornada;
    }

    public void setJornada(boolean jornada) {
        this.jornada = jornada;
    }

    public int getEstadoServidor() {
        return estadoServidor;
    }

    public void setEstadoServidor(int estadoServidor) {
        this.estadoServidor = estadoServidor;
    }

    public Date getRegistred() {
        return registred;
    }

    public void setRegistred(Date registred) {
        this.registred = registred;
    }

    public String getEstado() {
        if(estado==null) {
            estado = "";
        } else {
            if (estado.equalsIgnoreCase("null"))
                estado = "";
        }
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getIp() {
        if(ip==null) {
            ip = "";
        } else {
            if (ip.equalsIgnoreCase("null"))
                ip = "";
        }
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSoftware() {
        if(software==null) {
            software = "";
        } else {
            if (software.equalsIgnoreCase("null"))
                software = "";
        }
        return software;
    }

    public void setSoftware(String software) {
        this.software = software;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * This getter and the ones after it return the field as stored, null included, without the ""
     * normalisation.
     */
    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getImagenPerfil() {
        return imagenPerfil;
    }

    public void setImagenPerfil(String imagenPerfil) {
        this.imagenPerfil = imagenPerfil;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public long getEmpresaId() {
        return empresaId;
    }

    public void setEmpresaId(long empresaId) {
        this.empresaId = empresaId;
    }

    public String getMovil() {
        return movil;
    }

    public void setMovil(String movil) {
        this.movil = movil;
    }

    public long getIdDispositivo() {
        return idDispositivo;
    }

    public void setIdDispositivo(long idDispositivo) {
        this.idDispositivo = idDispositivo;
    }

    public boolean isTerminosCondiciones() {
        return terminosCondiciones;
    }

    public void setTerminosCondiciones(boolean terminosCondiciones) {
        this.terminosCondiciones = terminosCondiciones;
    }

    /**
     * Builds the request body from id, name, lastname, password, numberPhone1 and email, with
     * empresaId nested as {"empresa":{"id":...}}. It reads the fields directly, so the getter
     * normalisation applies only if a getter ran earlier. A null String field leaves its key out,
     * since org.json's put removes the key for a null value. A JSONException is logged and the
     * object built so far is returned.
     */
    public JSONObject toJson(){

        JSONObject jsonUserBean = new JSONObject();
        try {
            jsonUserBean.put("id", id);
            jsonUserBean.put("name", name);
            jsonUserBean.put("lastname", lastname);
            jsonUserBean.put("password", password);
            jsonUserBean.put("numberPhone1", numberPhone1);
            jsonUserBean.put("email", email);

            JSONObject empresa = new JSONObject();
            empresa.put("id", empresaId);
            jsonUserBean.put("empresa", empresa);

        } catch (JSONException e) {
            Utils.log(TAG, e);
        }
        return jsonUserBean;
    }

    /**
     * Parses a server reply: success and mensaje are read first, and the profile keys only when
     * success is true. So {"success":false,"mensaje":"x"} yields a bean holding just that message,
     * and a reply without success yields an otherwise empty bean. Each key is optional and goes
     * through its setter. A JSONException, such as a key holding the wrong type, is logged and
     * stops the parsing of later keys, and the partly filled bean is returned. The bean is created
     * before any parsing, so the result is not null.
     */
    public static PersonaBean jsonToUserBean(JSONObject obj){
        PersonaBean personaBean = null;
        try {
            Date fechaRegistro;

            personaBean = new PersonaBean();
            if(obj.has("success")) {
                personaBean.setSuccess(obj.getBoolean("success"));
            }
            if(obj.has("mensaje")) {
                personaBean.setMensaje(obj.getString("mensaje"));
            }

            if(personaBean.isSuccess()) {
                if (obj.has("id")) {
                    personaBean.setId(obj.getLong("id"));
                }
                if (obj.has("name")) {
                    personaBean.setName(obj.getString("name"));
                }
                if (obj.has("lastname")) {
                    personaBean.setLastname(obj.getString("lastname"));
                }
                if (obj.has("fullName")) {
                    personaBean.setFullName(obj.getString("fullName"));
                }
                if (obj.has("numberPhone1")) {
                    personaBean.setNumberPhone1(obj.getString("numberPhone1"));
                }
                if (obj.has("numberPhone2")) {
                    personaBean.setNumberPhone2(obj.getString("numberPhone2"));
                }
                if (obj.has("user")) {
                    personaBean.setUser(obj.getString("user"));
                }
                if (obj.has("email")) {
                    personaBean.setEmail(obj.getString("email"));
                }
                if (obj.has("registred")) {
                    // The inner catch logs a registred value that cannot be read as a long and
                    // skips it, while the remaining keys are still parsed; the value is taken as
                    // milliseconds since the epoch.
                    try {
                        fechaRegistro = new Date(obj.getLong("registred"));
                        personaBean.setRegistred(fechaRegistro);
                    } catch (JSONException e) {
                        Utils.log(TAG, e);
                    }
                }
                if (obj.has("estado")) {
                    personaBean.setEstado(obj.getString("estado"));
                }
                if (obj.has("ip")) {
                    personaBean.setIp(obj.getString("ip"));
                }
                if (obj.has("software")) {
                    personaBean.setSoftware(obj.getString("software"));
                }
                if (obj.has("imagen")) {
                    personaBean.setImagen(obj.getString("imagen"));
                }
                if (obj.has("imagenPerfil")) {
                    personaBean.setImagenPerfil(obj.getString("imagenPerfil"));
                }

                if (obj.has("enTurno")) {
                    personaBean.setJornada( obj.getBoolean("enTurno") );
                }

                if (obj.has("actividadId")) {
                    personaBean.setEstadoServidor( obj.getInt("actividadId") );
                }

                // Read here as a flat key, while toJson writes it nested under empresa.
                if (obj.has("empresaId")) {
                    personaBean.setEmpresaId( obj.getLong("empresaId") );
                }

                if (obj.has("movil")) {
                    personaBean.setMovil( obj.getString("movil") );
                }

                if (obj.has("idDispositivo")) {
                    personaBean.setIdDispositivo( obj.getLong("idDispositivo") );
                }
            }
        } catch (JSONException e) {
            Utils.log(TAG, e);
        }
        return personaBean;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them, so adding or moving a
     * field needs the same change in both. actualizarPassword, imagen, jornada, estadoServidor,
     * terminosCondiciones, codigoGcm, actualizarCodigoGcm, password2 and solicitarClave are not
     * written. After a round trip they come back as their initial values: false, null or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this._id);
        dest.writeString(this.name);
        dest.writeString(this.lastname);
        dest.writeString(this.fullName);
        dest.writeString(this.numberPhone1);
        dest.writeString(this.numberPhone2);
        dest.writeString(this.user);
        dest.writeString(this.password);
        dest.writeString(this.email);
        // Parcel has no null Date, so a missing date is written as -1 and the constructor maps -1
        // back to null.
        dest.writeLong(this.registred != null ? this.registred.getTime() : -1);
        dest.writeString(this.estado);
        dest.writeString(this.ip);
        dest.writeString(this.software);
        // The boolean goes in as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeString(this.mensaje);
        dest.writeString(this.imagenPerfil);
        dest.writeLong(this.empresaId);
        dest.writeString(this.movil);
        dest.writeLong(this.idDispositivo);
    }

    /**
     * Rebuilds a bean for CREATOR; reads must follow writeToParcel's order and types exactly, or
     * every later field is misread.
     */
    protected PersonaBean(Parcel in) {
        this.id = in.readLong();
        this._id = in.readLong();
        this.name = in.readString();
        this.lastname = in.readString();
        this.fullName = in.readString();
        this.numberPhone1 = in.readString();
        this.numberPhone2 = in.readString();
        this.user = in.readString();
        this.password = in.readString();
        this.email = in.readString();
        long tmpRegistred = in.readLong();
        this.registred = tmpRegistred == -1 ? null : new Date(tmpRegistred);
        this.estado = in.readString();
        this.ip = in.readString();
        this.software = in.readString();
        this.success = in.readByte() != 0;
        this.mensaje = in.readString();
        this.imagenPerfil = in.readString();
        this.empresaId = in.readLong();
        this.movil = in.readString();
        this.idDispositivo = in.readLong();
    }

    /**
     * Android looks up this static CREATOR field to rebuild PersonaBean objects and arrays from a
     * Parcel.
     */
    public static final Creator<PersonaBean> CREATOR = new Creator<PersonaBean>() {
        @Override
        public PersonaBean createFromParcel(Parcel source) {
            return new PersonaBean(source);
        }

        @Override
        public PersonaBean[] newArray(int size) {
            return new PersonaBean[size];
        }
    };

    public String getPassword2() {
        return password2;
    }

    public void setPassword2(String password2) {
        this.password2 = password2;
    }

    public boolean isSolicitarClave() {
        return solicitarClave;
    }

    public void setSolicitarClave(boolean solicitarClave) {
        this.solicitarClave = solicitarClave;
    }

}
