/*
 * Reads and writes a camera's zone points in the PuntoCamara table, each row holding a latitude, a
 * longitude, the owning camaraId and a tipo tag. CamarasDao calls the list insert with a new
 * camera's row id, which stamps every point with that id and tipo "C" before writing it.
 * CamarasDao later reads the points back by camaraId and tipo. Like CamarasDao, this is a lazily
 * created singleton on the application context, and database errors are logged and turned into -1
 * or null.
 */
package com.fenvirel.app.nmcam.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenvirel.app.nmcam.modelo.PuntoCamaraBean;

import java.util.ArrayList;
import java.util.List;

public class PuntoCamaraDao extends GenericDao {

    private static PuntoCamaraDao mInstance = null;

    protected PuntoCamaraDao(Context ctx) {
        super(ctx);
        mContext = ctx;
    }

    public static PuntoCamaraDao getInstance(Context ctx) {
        if(mInstance == null) {
            mInstance = new PuntoCamaraDao(ctx.getApplicationContext());
        }
        return mInstance;
    }

    private ContentValues toContentValues(PuntoCamaraBean puntoCamaraBean){
        ContentValues contentValues = new ContentValues();

        contentValues.put("camaraId", puntoCamaraBean.getCamaraId());
        contentValues.put("latitud", puntoCamaraBean.getLat());
        contentValues.put("longitud", puntoCamaraBean.getLng());
        contentValues.put("tipo", puntoCamaraBean.getTipo());

        return contentValues;
    }

    public void deleteAllData(){
        try{
            // Clears every point regardless of tipo, unlike CamarasDao.deleteAllData, which keeps
            // non-C points.
            ourDatabase.delete("PuntoCamara", null, null);
        }catch(Exception e){
            log(Log.DEBUG, e);
        }
    }

    public long insert(PuntoCamaraBean puntoCamaraBean){
        long rowId = -1;
        try{
            ContentValues contentValues = toContentValues(puntoCamaraBean);
            rowId = ourDatabase.insert("PuntoCamara", null, contentValues);
        }catch(Exception e){
            log(Log.DEBUG, e);
        }
        // Returns the new row id, or -1 on failure.
        return rowId;
    }

    public void insert(ArrayList<PuntoCamaraBean> listaPuntos, long camaraId){
        for(PuntoCamaraBean puntoCamaraBean : listaPuntos){
            // The beans in the caller's list are changed in place: any existing camaraId and tipo
            // are overwritten.
            puntoCamaraBean.setCamaraId(camaraId);
            puntoCamaraBean.setTipo("C");
            insert(puntoCamaraBean);
        }
    }

    public long update(PuntoCamaraBean puntoCamaraBean){
        long rowId = -1;
        try{
            ContentValues contentValues = toContentValues(puntoCamaraBean);
            // Matches on puntoCamaraId and returns the count of rows changed, or -1 if the update
            // threw.
            rowId = ourDatabase.update("PuntoCamara", contentValues, "puntoCamaraId=?", new String[]{String.valueOf(puntoCamaraBean.getPuntoCamaraId())});
        }catch(Exception e){
            log(Log.DEBUG, e);
        }
        return rowId;
    }

    public ArrayList<PuntoCamaraBean> getAllPuntoCamaraBeanByCamara(long camaraId, String tipo){
        ArrayList<PuntoCamaraBean> lista = null;
        try{
            String sql = "SELECT * FROM PuntoCamara WHERE camaraId=? AND tipo=?";
            // Both values are bound as query arguments. An empty list means the camera has no
            // points, while null means the query or the mapping threw.
            Cursor cursor = ourDatabase.rawQuery(sql, new String[]{String.valueOf(camaraId), tipo});
            lista = toListOfEntities(cursor);
        }catch(Exception e){
            log(Log.DEBUG, e);
        }
        return lista;
    }

    private PuntoCamaraBean toEntity(Cursor cursor) {
        PuntoCamaraBean puntoCamaraBean = null;
        if (cursor != null) {
            List<PuntoCamaraBean> listaPuntoCamaraBean = toListOfEntities(cursor);
            if (listaPuntoCamaraBean != null && listaPuntoCamaraBean.size() == 1) {
                puntoCamaraBean = listaPuntoCamaraBean.get(0);
            }
        }
        return puntoCamaraBean;
    }

    private ArrayList<PuntoCamaraBean> toListOfEntities(Cursor cursor) {
        ArrayList<PuntoCamaraBean> listaPuntoCamaraBean = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            // Unlike CamarasDao, rows are not guarded one by one, so a single failing row ends the
            // read and the caller returns null.
            while (cursor.isAfterLast() == false) {
                PuntoCamaraBean puntoCamaraBean = new PuntoCamaraBean();
                puntoCamaraBean.setPuntoCamaraId(cursor.getLong(cursor.getColumnIndex("puntoCamaraId")));
                puntoCamaraBean.setCamaraId(cursor.getLong(cursor.getColumnIndex("camaraId")));
                puntoCamaraBean.setLat(cursor.getDouble(cursor.getColumnIndex("latitud")));
                puntoCamaraBean.setLng(cursor.getDouble(cursor.getColumnIndex("longitud")));
                puntoCamaraBean.setTipo(cursor.getString(cursor.getColumnIndex("tipo")));
                listaPuntoCamaraBean.add(puntoCamaraBean);
                cursor.moveToNext();
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return listaPuntoCamaraBean;
    }

}
