/*
 * Builds the server's endpoint URLs from shared preferences and makes blocking JSON-over-HTTP
 * calls to log in, save a user, list cameras, save a camera, register a user and fetch parameters.
 * Each public method first calls getIp to rebuild the static URL fields from the current
 * preferences, then checks Utils.isOnline. It opens a connection through one of the two private
 * factories, writes a JSON body for POST calls, and parses the response only when the status is
 * HTTP 200. Exceptions are logged and swallowed, and the connection is disconnected in finally, so
 * callers receive null when offline, on a non-200 status or on any failure. The URL fields are
 * mutable static state shared by all callers and rewritten on every request.
 */
package com.fenvirel.app.nmcam.sync;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvirel.app.nmcam.NMCamApp;
import com.fenvirel.app.nmcam.R;
import com.fenvirel.app.nmcam.modelo.CamaraBean;
import com.fenvirel.app.nmcam.modelo.PersonaBean;
import com.fenvirel.app.nmcam.modelo.Respuesta;
import com.fenvirel.app.nmcam.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NetworkUtilities {
      private static final String TAG = NetworkUtilities.class.getSimpleName();

    public static final String PARAMETRO_USUARIO ="user";
    public static final String PARAMETRO_PASSWORD ="password";
    public static final String PARAMETRO_EMPRESAID ="id";

    /**
     * Timeouts are in milliseconds, 30 seconds for most calls and 3 seconds for getParametros, and
     * each applies to both the connect and the read phase.
     */
    public static final int HTTP_REQUEST_TIMEOUT_MS = 30 * 1000;
    public static final int HTTP_REQUEST_TIMEOUT_MS_SPLASH = 3 * 1000;


    /**
     * Preferences are read once when the class loads, so NMCamApp.getContext() must already return
     * a usable context the first time this class is touched.
     */
    static SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(NMCamApp.getContext());
    /**
     * Each setting falls back to a string resource when its preference key is absent, and every
     * space is stripped, so a stored value "my host " becomes "myhost".
     */
    public static String  IP= pref.getString("ip",NMCamApp.getContext().getString(R.string.configuracion_ip) ).replaceAll(" ","");
    public static String  NEXT_BASE_URL= pref.getString("nexturl",NMCamApp.getContext().getString(R.string.configuracion_next_url)).replaceAll(" ","");
    public static String  PUERTO=pref.getString("puerto",NMCamApp.getContext().getString(R.string.configuracion_puerto)).replaceAll(" ","");
    public static String BASE_URL="http://" + NetworkUtilities.IP +":"+PUERTO+ NetworkUtilities.NEXT_BASE_URL;
    /**
     * These endpoint values only reflect the preferences at class load; getIp recomputes all of
     * them before each request.
     */
    public static String URL_LOGIN= BASE_URL + "user/loginCliente";
    public static String SET_USER_BEAN= BASE_URL + "user/setUserBean";
    public static String GET_CAMARAS= BASE_URL + "camera/findByAll";
    public static String SET_CAMARA_BEAN= BASE_URL + "camera/addCamaraBean";
    public static String REGISTRAR_USUARIO= BASE_URL + "user/registrarCliente";
    public static String GET_PARAMETROS= BASE_URL + "properties/findbyall";

    /**
     * Re-reads the three preferences and rebuilds BASE_URL and all six endpoint fields, so a
     * changed setting takes effect on the next request. The order matters: BASE_URL must be
     * rebuilt after IP, PUERTO and NEXT_BASE_URL, and the endpoints after BASE_URL, or they would
     * keep the old address.
     */
    private static void getIp(){
        IP= pref.getString("ip",NMCamApp.getContext().getString(R.string.configuracion_ip) ).replaceAll(" ","");
        PUERTO=pref.getString("puerto",NMCamApp.getContext().getString(R.string.configuracion_puerto)).replaceAll(" ","");
        NEXT_BASE_URL=pref.getString("nexturl",NMCamApp.getContext().getString(R.string.configuracion_next_url)).replaceAll(" ","");
        BASE_URL="http://" + NetworkUtilities.IP +":"+PUERTO+ NetworkUtilities.NEXT_BASE_URL;
        URL_LOGIN= BASE_URL + "user/loginCliente";
        SET_USER_BEAN= BASE_URL + "user/setUserBean";
        GET_CAMARAS= BASE_URL + "camera/findByAll";
        SET_CAMARA_BEAN= BASE_URL + "camera/addCamaraBean";
        REGISTRAR_USUARIO= BASE_URL + "user/registrarCliente";
        GET_PARAMETROS= BASE_URL + "properties/findbyall";
    }
    /**
     * Returns an unconnected POST connection with JSON Content-Type and Accept headers, caching
     * off, and one timeout for both connect and read. Content-Length is sent exactly as given, so
     * the caller must pass the length of the very body it later writes.
     */
    private static HttpURLConnection getHttpURLConnection(String urlNombre, boolean output, boolean input, int contentLength, int timeout ) throws Exception{
        final URL url = new URL(urlNombre);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setDoOutput(output);
        urlConnection.setDoInput(input);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Accept", "application/json");
        urlConnection.setRequestProperty("Content-Length", Integer.toString(contentLength));
        urlConnection.setUseCaches(false);
        urlConnection.setConnectTimeout(timeout);
        urlConnection.setReadTimeout(timeout);

        return urlConnection;
    }
    /**
     * GET variant with no body and no content headers; only input and the timeouts are configured.
     */
    private static HttpURLConnection getHttpURLConnectionGet(String urlNombre, boolean input, int timeout ) throws Exception{
        final URL url = new URL(urlNombre);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setDoInput(input);
        urlConnection.setRequestMethod("GET");
        urlConnection.setConnectTimeout(timeout);
        urlConnection.setReadTimeout(timeout);

        return urlConnection;
    }

    /**
     * Posts a body of the form {"user":…, "password":…, "empresa":{"id":-1}} to the login endpoint
     * and, on HTTP 200, turns the response into a PersonaBean through PersonaBean.jsonToUserBean.
     * Returns null when offline, on a non-200 status, on any exception, or when jsonToUserBean
     * itself yields null.
     */
    public static PersonaBean authenticate(final String username, final String password) {
        getIp();
        PersonaBean user=null;
        HttpURLConnection urlConnection=null;

        if (Utils.isOnline(NMCamApp.getContext())) {
            try {
                final JSONObject jsonUsuario = new JSONObject();
                jsonUsuario.put(PARAMETRO_USUARIO, username);
                jsonUsuario.put(PARAMETRO_PASSWORD, password);
                final JSONObject jsonEmpresa = new JSONObject();
                jsonEmpresa.put(PARAMETRO_EMPRESAID, -1);
                jsonUsuario.put("empresa", jsonEmpresa);

                // The length is taken from the bytes of the same JSONObject string that is written
                // below, so the header matches the body sent.
                urlConnection = getHttpURLConnection(URL_LOGIN, true, true, jsonUsuario.toString().getBytes().length, HTTP_REQUEST_TIMEOUT_MS
                );
                urlConnection.connect();
                final OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(jsonUsuario.toString());
                // Closing the writer flushes the body to the server; getResponseCode then blocks
                // until the status line arrives or the read timeout expires.
                wr.close();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    final StringBuilder json = new StringBuilder();
                    final BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    json.setLength(0);
                    // readLine drops line terminators, so a multi-line response is joined into one
                    // string before parsing.
                    for (String line; (line = r.readLine()) != null; ) {
                        json.append(line);
                    }
                    JSONObject jsonObjectResultado = new JSONObject(json.toString());
                    user = PersonaBean.jsonToUserBean(jsonObjectResultado);
                    if (user != null) {
                        // The returned bean's user field is set to the username the caller passed,
                        // whatever the server sent for it.
                        user.setUser(username);
                    }
                }
            } catch (final Exception e) {
                // Every failure, including timeouts and JSON parse errors, is only logged with the
                // endpoint URL, and the method falls through to return null.
                Utils.log(TAG + " " + URL_LOGIN, e);
            } finally {
                // The null check is needed because the exception can happen before a connection
                // exists, for example when the URL is malformed; otherwise disconnect runs after
                // both success and failure.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return user;
    }

    /**
     * Serialises the bean with Gson and posts it to the save-user endpoint, returning the raw
     * response JSON on HTTP 200 and null otherwise.
     */
    public static JSONObject setUserBean(final PersonaBean user) {
        getIp();
        HttpURLConnection urlConnection=null;
        JSONObject jsonObjectResultado=null;
        if (Utils.isOnline(NMCamApp.getContext())) {
            try {
                // Only fields marked with @Expose are written, null fields are sent as explicit
                // nulls, and dates use the "dd-MM-yyyy h:mm:ss a" pattern.
                Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
                final JSONObject jsonUsuario = new JSONObject(gson.toJson(user));

                String json = jsonUsuario.toString();

                urlConnection = getHttpURLConnection(SET_USER_BEAN, true, true, json.getBytes().length, HTTP_REQUEST_TIMEOUT_MS
                );
                urlConnection.connect();
                final OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(json);
                wr.close();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    final StringBuilder jsonRespuesta = new StringBuilder();
                    final BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    jsonRespuesta.setLength(0);
                    for (String line; (line = r.readLine()) != null; ) {
                        jsonRespuesta.append(line);
                    }
                    jsonObjectResultado = new JSONObject(jsonRespuesta.toString());
                }
            } catch (final Exception e) {
                Utils.log(TAG + " " + SET_USER_BEAN, e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return jsonObjectResultado;
    }

    /**
     * Issues a GET with no body and maps the response array to CamaraBean objects. Returns null
     * when offline, on a non-200 status or on failure, and an empty list for an empty JSON array.
     */
    public static ArrayList<CamaraBean> getCamaras() {
        getIp();
        ArrayList<CamaraBean> lista= null;
        HttpURLConnection urlConnection = null;

        if (Utils.isOnline(NMCamApp.getContext())) {
            try {
                urlConnection = getHttpURLConnectionGet(GET_CAMARAS, true, HTTP_REQUEST_TIMEOUT_MS
                );
                urlConnection.connect();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    final StringBuilder json = new StringBuilder();
                    final BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    json.setLength(0);

                    for (String line; (line = r.readLine()) != null; ) {
                        json.append(line);
                    }

                    // Unlike the serialisers used for sending, this Gson has no @Expose filter, so
                    // every matching field of CamaraBean is filled from the response; dates must
                    // still use the same pattern.
                    Gson gson=new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    // The anonymous TypeToken keeps the element type at runtime; without it Gson
                    // could not know to build CamaraBean elements. For a List type Gson builds an
                    // ArrayList, which the assignment to an ArrayList variable relies on.
                    Type cameraListType= new TypeToken<List<CamaraBean>>(){}.getType();
                    lista=gson.fromJson(json.toString(),cameraListType);
                }
            } catch (final Exception e) {
                Utils.log(TAG + " "+ GET_CAMARAS, e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return lista;
    }

    public static JSONObject setCamara(CamaraBean camaraBean) {
        getIp();
        HttpURLConnection urlConnection=null;
        JSONObject jsonObjectResultado=null;
        if (Utils.isOnline(NMCamApp.getContext())) {
            try {
                Gson gson=new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
                final JSONObject jsonCamara = new JSONObject(gson.toJson(camaraBean));
                String json = jsonCamara.toString();

                urlConnection = getHttpURLConnection(SET_CAMARA_BEAN, true, true, json.getBytes().length, HTTP_REQUEST_TIMEOUT_MS
                );
                urlConnection.connect();
                final OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(json);
                wr.close();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    final StringBuilder jsonRespuesta = new StringBuilder();
                    final BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    jsonRespuesta.setLength(0);
                    for (String line; (line = r.readLine()) != null; ) {
                        jsonRespuesta.append(line);
                    }
                    jsonObjectResultado = new JSONObject(jsonRespuesta.toString());
                }
            } catch (final Exception e) {
                Utils.log(TAG + " " + SET_CAMARA_BEAN, e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return jsonObjectResultado;
    }

    /**
     * Posts the JSON produced by PersonaBean.toJson to the registration endpoint and maps an HTTP
     * 200 response onto a Respuesta with Gson; any other outcome returns null.
     */
    public static Respuesta registrarUsuario(PersonaBean personaBean) {
        getIp();
        Respuesta  respuesta=null;
        HttpURLConnection urlConnection = null;

        if (Utils.isOnline(NMCamApp.getContext())) {
            try {
                // A null personaBean throws NullPointerException here, which the catch below logs,
                // so the method returns null instead of propagating it.
                final JSONObject jsonUsuario = personaBean.toJson();
                String json = jsonUsuario.toString();

                urlConnection = getHttpURLConnection(REGISTRAR_USUARIO, true, true, json.getBytes().length, HTTP_REQUEST_TIMEOUT_MS
                );
                urlConnection.connect();
                final OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(json);
                wr.close();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    final StringBuilder jsonRespuesta = new StringBuilder();
                    final BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    jsonRespuesta.setLength(0);
                    for (String line; (line = r.readLine()) != null; ) {
                        jsonRespuesta.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    respuesta = gson.fromJson(jsonRespuesta.toString(),Respuesta.class);
                }
            } catch (final Exception e) {
                Utils.log(TAG + " "+ REGISTRAR_USUARIO, e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return respuesta;
    }

    /**
     * Posts {"userId":…, "versionCode":…} to the parameters endpoint with the 3-second timeout and
     * returns the response JSON on HTTP 200, or null otherwise.
     */
    public static JSONObject getParametros(long userId, int versionCode) {
        getIp();
        HttpURLConnection urlConnection=null;
        JSONObject jsonObjectResultado=null;

        if (Utils.isOnline(NMCamApp.getContext())) {
            try {

                final JSONObject jsonUsuario = new JSONObject();
                jsonUsuario.put("userId", userId);
                jsonUsuario.put("versionCode",versionCode);

                String json = jsonUsuario.toString();

                // The short timeout makes an unreachable or slow server fail within about 3
                // seconds per connect and per read, rather than 30.
                urlConnection = getHttpURLConnection(GET_PARAMETROS, true, true, json.length(), HTTP_REQUEST_TIMEOUT_MS_SPLASH);
                // getOutputStream opens the connection itself when it is not yet connected, so the
                // body is sent on the connection opened here and the later connect call does
                // nothing further.
                final OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(json);
                wr.close();
                urlConnection.connect();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    final StringBuilder jsonRespuesta = new StringBuilder();
                    final BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    jsonRespuesta.setLength(0);
                    for (String line; (line = r.readLine()) != null; ) {
                        jsonRespuesta.append(line);
                    }
                    jsonObjectResultado = new JSONObject(jsonRespuesta.toString());
                }
            } catch (final Exception e) {
                Utils.log(TAG + " "+ GET_PARAMETROS, e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return jsonObjectResultado;
    }

}
