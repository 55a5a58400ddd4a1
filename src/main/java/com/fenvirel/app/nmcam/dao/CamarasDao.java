/*
 * Stores camera records in the Camara table and their zone outlines in PuntoCamara, through one
 * shared instance built on the application context. Inserting a camera with a non-empty zone first
 * writes the Camara row, then passes the new row id to PuntoCamaraDao, which tags every zone point
 * with that camaraId and tipo "C". Reading runs the reverse, loading each row's points with one
 * extra query per camera. The radius lookup turns a centre and distance into a latitude/longitude
 * box with calculateDerivedPosition and filters rows in SQL. Database errors are logged and come
 * back as -1 or null results instead of exceptions.
 */
package com.fenvirel.app.nmcam.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PointF;
import android.util.Log;

import com.fenvirel.app.nmcam.modelo.CamaraBean;
import com.fenvirel.app.nmcam.modelo.PuntoCamaraBean;
import com.fenvirel.app.nmcam.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CamarasDao extends GenericDao {

    /**
     * Created lazily by getInstance, so the first caller's application context is the one kept.
     */
    private static CamarasDao mInstance = null;

    protected CamarasDao(Context ctx) {
        super(ctx);
        mContext = ctx;
    }

    public static CamarasDao getInstance(Context ctx) {
        if (mInstance == null) {
            // The application context is stored rather than the caller's, so holding the singleton
            // does not keep an activity alive.
            mInstance = new CamarasDao(ctx.getApplicationContext());
        }
        return mInstance;
    }

    private ContentValues toContentValues(CamaraBean camaraBean) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("localidad", camaraBean.getLocalidad());
        contentValues.put("direccion", camaraBean.getDireccion());
        contentValues.put("latitud", camaraBean.getLatitud());
        contentValues.put("longitud", camaraBean.getLongitud());
        contentValues.put("codigoTipo", camaraBean.getTipo());
        contentValues.put("velocidad", camaraBean.getVelocidad());
        contentValues.put("sentido", camaraBean.getSentido());
        contentValues.put("radioInterno", camaraBean.getRadioInterno());
        contentValues.put("radioMedio", camaraBean.getRadioMedio());
        contentValues.put("radioExterno", camaraBean.getRadioExterno());
        contentValues.put("foto", camaraBean.getHasFoto());
        contentValues.put("eliminado", camaraBean.getEstado());
        // Every row written here is tagged with tipo C, the same tag PuntoCamaraDao gives the zone
        // points it writes for a camera.
        contentValues.put("tipo", "C");
        contentValues.put("estado", camaraBean.getEstado());
        // fechaSistema is stamped with the current time on every insert and update; it is not
        // taken from the bean.
        contentValues.put("fechaSistema", Utils.dateToString(new Date()));

        return contentValues;
    }

    public void deleteAllData() {
        try {
            ourDatabase.delete("Camara", null, null);
            // Only PuntoCamara rows tagged C are removed, so points of other types stay.
            ourDatabase.delete("PuntoCamara", "tipo=?", new String[]{"C"});
        } catch (Exception e) {
            log(Log.DEBUG, e);
        }
    }

    public long insert(CamaraBean camaraBean) {
        long rowId = -1;
        try {
            ContentValues contentValues = toContentValues(camaraBean);
            rowId = ourDatabase.insert("Camara", null, contentValues);
            // Zone points are written only when the camera row was inserted (insert returns -1 on
            // failure) and the zone has at least one point. The new row id is set on the bean
            // first so each point links to it.
            if ((rowId > 0) && (camaraBean.getZona() != null) && (camaraBean.getZona().size() > 0)) {
                camaraBean.setCamaraId(rowId);
                PuntoCamaraDao puntoCamaraDao = PuntoCamaraDao.getInstance(mContext);
                puntoCamaraDao.insert(camaraBean.getZona(), camaraBean.getCamaraId());
            }
        } catch (Exception e) {
            log(Log.DEBUG, e);
        }
        // Returns the new row id, or -1 if the insert failed or threw.
        return rowId;
    }

    public void insert(ArrayList<CamaraBean> listaCamaras) {
        for (CamaraBean camaraBean : listaCamaras) {
            insert(camaraBean);
        }
    }

    public long insert(ContentValues contentValues) {
        long rowId = -1;
        try {
            rowId = ourDatabase.insert("Camara", null, contentValues);
        } catch (Exception e) {
            log(Log.DEBUG, e);
        }
        return rowId;
    }

    public long update(CamaraBean camaraBean) {
        long rowId = -1;
        try {
            ContentValues contentValues = toContentValues(camaraBean);
            // Matches on camaraId and returns the number of rows changed, or -1 if the update
            // threw.
            rowId = ourDatabase.update("Camara", contentValues, "camaraId=?", new String[]{String.valueOf(camaraBean.getCamaraId())});
        } catch (Exception e) {
            log(Log.DEBUG, e);
        }
        return rowId;
    }

    public CamaraBean getCamaraBean() {
        CamaraBean camaraBean = null;
        try {
            String sql = "SELECT * FROM Camara";
            Cursor cursor = ourDatabase.rawQuery(sql, null);
            // toEntity returns a camera only when the table holds exactly one row; zero or several
            // rows give null.
            camaraBean = toEntity(cursor);
        } catch (Exception e) {
            log(Log.DEBUG, e);
        }
        return camaraBean;
    }

    public ArrayList<CamaraBean> getAllCamaraBean() {
        ArrayList<CamaraBean> lista = null;
        try {
            String sql = "SELECT * FROM Camara";
            Cursor cursor = ourDatabase.rawQuery(sql, null);
            lista = toListOfEntities(cursor);
        } catch (Exception e) {
            log(Log.DEBUG, e);
        }
        return lista;
    }

    public ArrayList<CamaraBean> getAllCamaraBeanByLatLng(LatLng latLng, int radius) {
        ArrayList<CamaraBean> lista = null;
        try {
            String sql = "SELECT * FROM Camara";

            // With a null latLng the WHERE clause is skipped and every camera is returned.
            if (latLng != null) {
                PointF center = new PointF((float) latLng.latitude, (float) latLng.longitude);  // center point
                // Bearings 0, 90, 180 and 270 give the points radius metres north, east, south and
                // west of the centre; in these PointF values x holds latitude and y holds
                // longitude.
                PointF p1 = calculateDerivedPosition(center, 1d * radius, 0);
                PointF p2 = calculateDerivedPosition(center, 1d * radius, 90);
                PointF p3 = calculateDerivedPosition(center, 1d * radius, 180);
                PointF p4 = calculateDerivedPosition(center, 1d * radius, 270);

                // Rows must lie strictly inside the box: latitude between the south and north
                // points, longitude between the west and east points. The box is a square around
                // the centre, so its corners reach further than radius.
                sql += " WHERE latitud > " + String.valueOf(p3.x) + " AND latitud < " + String.valueOf(p1.x) + " AND longitud < " + String.valueOf(p2.y) + " AND longitud > " + String.valueOf(p4.y);
            }
            Cursor cursor = ourDatabase.rawQuery(sql, null);
            lista = toListOfEntities(cursor);
        } catch (Exception e) {
            log(Log.DEBUG, e);
        }
        return lista;
    }

    private CamaraBean toEntity(Cursor cursor) {
        CamaraBean camaraBean = null;
        if (cursor != null) {
            List<CamaraBean> listaCamaraBean = toListOfEntities(cursor);
            if (listaCamaraBean != null && listaCamaraBean.size() == 1) {
                camaraBean = listaCamaraBean.get(0);
            }
        }
        return camaraBean;
    }

    private ArrayList<CamaraBean> toListOfEntities(Cursor cursor) {
        ArrayList<CamaraBean> listaCamaraBean = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                // A row whose mapping throws is skipped while the loop still advances, so one bad
                // row does not drop the rest.
                try {
                    CamaraBean camaraBean = new CamaraBean();
                    camaraBean.setCamaraId(cursor.getLong(cursor.getColumnIndex("camaraId")));
                    camaraBean.setLocalidad(cursor.getString(cursor.getColumnIndex("localidad")));
                    camaraBean.setDireccion(cursor.getString(cursor.getColumnIndex("direccion")));
                    camaraBean.setLatitud(cursor.getDouble(cursor.getColumnIndex("latitud")));
                    camaraBean.setLongitud(cursor.getDouble(cursor.getColumnIndex("longitud")));
                    camaraBean.setTipo(cursor.getInt(cursor.getColumnIndex("codigoTipo")));
                    camaraBean.setVelocidad(cursor.getDouble(cursor.getColumnIndex("velocidad")));
                    camaraBean.setSentido(cursor.getString(cursor.getColumnIndex("sentido")));
                    camaraBean.setRadioInterno(cursor.getDouble(cursor.getColumnIndex("radioInterno")));
                    camaraBean.setRadioMedio(cursor.getDouble(cursor.getColumnIndex("radioMedio")));
                    camaraBean.setRadioExterno(cursor.getDouble(cursor.getColumnIndex("radioExterno")));
                    camaraBean.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
                    // Zone loading has its own try, so a failure there still keeps the camera,
                    // just without its zone.
                    try {
                        PuntoCamaraDao puntoCamaraDao = PuntoCamaraDao.getInstance(mContext);
                        // One extra query per camera row, limited to points tagged C.
                        ArrayList<PuntoCamaraBean> listaPunto = puntoCamaraDao.getAllPuntoCamaraBeanByCamara(camaraBean.getCamaraId(), "C");
                        camaraBean.setZona(listaPunto);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    camaraBean.setHasFoto(cursor.getInt(cursor.getColumnIndex("foto")));
                    listaCamaraBean.add(camaraBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
            // The cursor is closed here, so callers must not reuse it.
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return listaCamaraBean;
    }

    public static PointF calculateDerivedPosition(PointF point,
                                                  double range, double bearing) {
        // Mean Earth radius in metres, so range must be given in metres too.
        double EarthRadius = 6371000; // m

        double latA = Math.toRadians(point.x);
        double lonA = Math.toRadians(point.y);
        // Example: 1000 m gives 1000 / 6371000 ≈ 0.000157 rad, about 0.009 degrees, so bearing 0
        // from latitude 10 lands near 10.009.
        double angularDistance = range / EarthRadius;
        double trueCourse = Math.toRadians(bearing);

        // Great-circle destination on a sphere: the latitude reached after moving angularDistance
        // along trueCourse.
        double lat = Math.asin(
                Math.sin(latA) * Math.cos(angularDistance) +
                        Math.cos(latA) * Math.sin(angularDistance)
                                * Math.cos(trueCourse));

        double dlon = Math.atan2(
                Math.sin(trueCourse) * Math.sin(angularDistance)
                        * Math.cos(latA),
                Math.cos(angularDistance) - Math.sin(latA) * Math.sin(lat));

        // Wraps longitude back into -π to π. For example, 181 degrees gives (181 + 180) mod 360 -
        // 180 = -179.
        double lon = ((lonA + dlon + Math.PI) % (Math.PI * 2)) - Math.PI;

        lat = Math.toDegrees(lat);
        lon = Math.toDegrees(lon);

        return new PointF((float) lat, (float) lon);
    }
}
