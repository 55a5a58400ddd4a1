/*
 * Keeps one user record (a PersonaBean) in the "User" table through the ourDatabase handle
 * inherited from GenericDao, behind a lazily created singleton. Writes turn the bean into columns
 * with toContentValues. Reads run a raw query and map each cursor row back to a bean in
 * toListOfEntities. Every public method catches any exception, logs it at debug level through the
 * inherited log method, and returns a fallback value instead: -1, null or false.
 */
package com.fenvirel.app.nmcam.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenvirel.app.nmcam.modelo.PersonaBean;
import com.fenvirel.app.nmcam.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserBeanDao extends GenericDao {

    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static UserBeanDao mInstance = null;

    protected UserBeanDao(Context ctx) {
        super(ctx);
        this.mContext = ctx;
    }

    public static UserBeanDao getInstance(Context ctx) {
        if (mInstance == null) {
            // The application context is stored, so the Context passed on later calls is ignored
            // once the instance exists.
            mInstance = new UserBeanDao(ctx.getApplicationContext());
        }
        return mInstance;
    }

    private ContentValues toContentValues(PersonaBean personaBean) {
        ContentValues contentValues = new ContentValues();
        // The id column is written too, so update rewrites it with the same value it matches on.
        contentValues.put("id", personaBean.getId());
        contentValues.put("name", personaBean.getName());
        contentValues.put("lastname", personaBean.getLastname());
        contentValues.put("fullName", personaBean.getFullName());
        contentValues.put("numberPhone1", personaBean.getNumberPhone1());
        contentValues.put("numberPhone2", personaBean.getNumberPhone2());
        contentValues.put("user", personaBean.getUser());
        contentValues.put("email", personaBean.getEmail());
        contentValues.put("estado", personaBean.getEstado());
        contentValues.put("ip", personaBean.getIp());
        contentValues.put("software", personaBean.getSoftware());
        contentValues.put("imagenPerfil", personaBean.getImagenPerfil());
        contentValues.put("empresaId", personaBean.getEmpresaId());
        contentValues.put("movil", personaBean.getMovil());
        contentValues.put("idDispositivo", personaBean.getIdDispositivo());
        // The timestamp is the current time at each insert or update, never a value from the bean.
        contentValues.put("fechaSistema", Utils.dateToString(new Date()));
        return contentValues;
    }

    // Delete all user
    public void deleteAllData() {
        try {
            // A null where clause removes every row in the table.
            ourDatabase.delete("User", null, null);
        } catch (Exception ex) {
            log(Log.DEBUG, ex);
        }
    }

    // Inserciones //
    public long insert(PersonaBean personaBean) {
        long rowId = -1;
        try {
            ContentValues contentValues = toContentValues(personaBean);
            // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
            rowId = ourDatabase.insert("User", null, contentValues);
        } catch (Exception ex) {
            log(Log.DEBUG, ex);
        }
        return rowId;
    }

    public long update(PersonaBean personaBean) {
        long rowId = -1;
        try {
            ContentValues contentValues = toContentValues(personaBean);
            // The result is the number of rows changed, not a row id; it stays -1 only when an
            // exception is thrown.
            rowId = ourDatabase.update("User", contentValues, "id=?", new String[]{String.valueOf(personaBean.getId())});
        } catch (Exception ex) {
            log(Log.DEBUG, ex);
        }
        return rowId;
    }

    /**
     * Returns a bean only when the table holds exactly one row; zero rows or several rows give
     * null (see toEntity).
     */
    public PersonaBean getUserBean() {
        PersonaBean personaBean = null;
        try {
            String query = "SELECT * FROM User";
            Cursor cursor = ourDatabase.rawQuery(query, null);
            personaBean = toEntity(cursor);
        } catch (Exception ex) {
            log(Log.DEBUG, ex);
        }
        return personaBean;
    }

    public boolean cambiarImagenPerfil(PersonaBean personaBean) {
        boolean respuesta = false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("imagenPerfil", personaBean.getImagenPerfil());
            // Only the imagenPerfil column changes; the other columns and fechaSistema keep their
            // stored values.
            ourDatabase.update(
                    "User"
                    , contentValues
                    , "id=?"
                    , new String[]{Long.toString(personaBean.getId())}
            );
            // True means no exception was thrown, even if no row matched the id.
            respuesta = true;
        } catch (Exception ex) {
            log(Log.DEBUG, ex);
        }
        return respuesta;
    }

    private PersonaBean toEntity(Cursor cursor) {
        PersonaBean personaBean = null;
        if (cursor != null) {
            List<PersonaBean> listaPersonaBean = toListOfEntities(cursor);
            // A list of any size other than one yields null, so a table with two users reads as no
            // user.
            if (listaPersonaBean != null && listaPersonaBean.size() == 1) {
                personaBean = listaPersonaBean.get(0);
            }
        }
        return personaBean;
    }

    private List<PersonaBean> toListOfEntities(Cursor cursor) {
        List<PersonaBean> listaPersonaBean = new ArrayList<>();
        if (cursor != null) {
            // On an empty cursor isAfterLast is already true after moveToFirst, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PersonaBean personaBean = new PersonaBean();
                // _id and registred are read here but are not among the columns toContentValues
                // writes.
                personaBean.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
                personaBean.setId(cursor.getLong(cursor.getColumnIndex("id")));
                personaBean.setName(cursor.getString(cursor.getColumnIndex("name")));
                personaBean.setLastname(cursor.getString(cursor.getColumnIndex("lastname")));
                personaBean.setFullName(cursor.getString(cursor.getColumnIndex("fullName")));
                personaBean.setNumberPhone1(cursor.getString(cursor.getColumnIndex("numberPhone1")));
                personaBean.setNumberPhone2(cursor.getString(cursor.getColumnIndex("numberPhone2")));
                personaBean.setUser(cursor.getString(cursor.getColumnIndex("user")));
                personaBean.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                personaBean.setRegistred(Utils.toDate(cursor.getString(cursor.getColumnIndex("registred"))));
                personaBean.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
                personaBean.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                personaBean.setSoftware(cursor.getString(cursor.getColumnIndex("software")));
                personaBean.setImagenPerfil(cursor.getString(cursor.getColumnIndex("imagenPerfil")));
                personaBean.setMovil(cursor.getString(cursor.getColumnIndex("movil")));
                personaBean.setEmpresaId(cursor.getLong(cursor.getColumnIndex("empresaId")));
                personaBean.setIdDispositivo(cursor.getLong(cursor.getColumnIndex("idDispositivo")));
                listaPersonaBean.add(personaBean);
                cursor.moveToNext();
            }
            // The cursor is closed here, so callers of toEntity must not use it afterwards.
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return listaPersonaBean;
    }
}
