/*
 * Creates and opens the app's single SQLite file, with three tables for user, camera and
 * camera-point records. getInstance hands out one shared helper. getMyWritableDatabase keeps one
 * static writable connection and reopens it whenever it is missing or closed, and close shuts both
 * the helper and that cached connection.
 */
package com.fenvirel.app.nmcam.basedato;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvirel.app.nmcam.utils.Utils;

/*
 *  Esta clase es la base de datos del sistema.
 *
 *  Observación: Esta base de datos es SQLite
 *
 */

public class NMCamBaseDato extends SQLiteOpenHelper {
    /* Definición de los nombres de las tablas que maneja el sistema */
    public interface Tables {
        String USER_BEAN = "User";
        String CAMARA = "Camara";
        String PUNTO_CAMARA = "PuntoCamara";
    }

    private static final String TAG = NMCamBaseDato.class.getSimpleName();
    /**
     * Shared by every getInstance call; the first caller's context is the one given to
     * SQLiteOpenHelper.
     */
    private static NMCamBaseDato mInstance = null;
    private static Context mContext;
    public static final String  DATABASE_NAME = "NMCam.db";
    /**
     * SQLiteOpenHelper compares this value with the version stored in the file and calls onUpgrade
     * or onDowngrade when they differ.
     */
    private static final int DATABASE_VERSION = 1;
    private static SQLiteDatabase myWritableDb;

    private NMCamBaseDato(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    public static NMCamBaseDato getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new NMCamBaseDato(ctx);
        }
        // mContext is overwritten on each call, so it holds the latest caller's context, not the
        // one the helper was built with.
        mContext = ctx;
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. The User table keeps its own
        // autoincrement _id apart from the required id column.
        db.execSQL("CREATE TABLE " + Tables.USER_BEAN + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id INTEGER NOT NULL, "
                + "name TEXT, "
                + "lastname TEXT, "
                + "fullName TEXT, "
                + "numberPhone1 TEXT, "
                + "numberPhone2 TEXT, "
                + "user TEXT, "
                + "password TEXT, "
                + "email TEXT, "
                + "registred TEXT, "
                + "estado TEXT, "
                + "ip TEXT, "
                + "software TEXT, "
                + "imagenPerfil TEXT, "
                + "empresaId INTEGER, "
                + "movil TEXT, "
                + "idDispositivo INTEGER, "
                + "fechaSistema TEXT, "
                + "eliminado INTEGER DEFAULT 0)");

        db.execSQL("CREATE TABLE " + Tables.CAMARA + " (camaraId INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "localidad TEXT, "
                + "direccion TEXT, "
                + "latitud REAL, "
                + "longitud REAL, "
                + "tipo TEXT, "
                + "codigoTipo INTEGER DEFAULT 0, "
                + "velocidad REAL, "
                + "sentido TEXT, "
                + "radioInterno REAL, "
                + "radioMedio REAL, "
                + "radioExterno REAL, "
                + "foto INTEGER, "
                + "fechaSistema TEXT, "
                + "estado TEXT, "
                + "eliminado TEXT)");

        // Each point row refers to a Camara row through its camaraId value, which must not be
        // null.
        db.execSQL("CREATE TABLE " + Tables.PUNTO_CAMARA + " (puntoCamaraId INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "camaraId INTEGER NOT NULL, "
                + "tipo TEXT, "
                + "latitud REAL DEFAULT 0, "
                + "longitud REAL DEFAULT 0)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    public SQLiteDatabase getMyWritableDatabase() {
        // A missing or closed connection is replaced. If opening fails, the error is logged and
        // the old reference is returned, which may be null or closed, so callers must cope with
        // null.
        if ((myWritableDb == null) || (!myWritableDb.isOpen())) {
            try {
                myWritableDb = mInstance.getWritableDatabase();
            } catch (Exception e) {
                Utils.log(TAG, e);
            }
        }

        return myWritableDb;
    }

    @Override
    public synchronized void close() {
        // Nulling the static reference after closing it lets the next getMyWritableDatabase open a
        // fresh connection.
        super.close();
        if (myWritableDb != null) {
            myWritableDb.close();
            myWritableDb = null;
        }
    }
}
