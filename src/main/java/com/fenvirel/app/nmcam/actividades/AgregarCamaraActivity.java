/*
 * Screen for reporting a new camera at a position passed in through the starting intent. onCreate
 * fills the type, speed and direction spinners from array resources, shows the coordinates and
 * prefills the address by reverse geocoding. The save menu item starts a GuardarCamara task. Its
 * onPreExecute checks the form through getDatos into camaraBean, its background step stores that
 * bean locally and sends it to the server, and onPostExecute shows the server's message. On
 * success it returns the bean to the caller with RESULT_OK.
 */
package com.fenvirel.app.nmcam.actividades;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.app.nmcam.R;
import com.fenvirel.app.nmcam.dao.CamarasDao;
import com.fenvirel.app.nmcam.modelo.CamaraBean;
import com.fenvirel.app.nmcam.sync.NetworkUtilities;
import com.fenvirel.app.nmcam.utils.Parametro;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class AgregarCamaraActivity extends BaseActionBarActivity {

    /**
     * Camera position read from the starting intent; it feeds the coordinate label, the geocoder
     * lookup and the latitude and longitude of the saved bean.
     */
    private LatLng latLng;
    private TextView lblCoordenadas, lblVelocidad;
    private Spinner spTipoCamara, txtVelocidad, txtSentido;
    private EditText txtComentario, txtDireccion;
    /**
     * Set by the type spinner's listener; the label decides whether speed is asked for, and the
     * code becomes the bean's type.
     */
    private String tipoCamara;
    private int codigoTipoCamara;
    private CamaraBean camaraBean;
    private CamarasDao camarasDao;
    /**
     * Row id of the camera once stored locally, so that a retry after a failed send stores no copy.
     */
    private long camaraIdLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_camara);

        configurarActionBar(true);

        // Without extras latLng stays null.
        if (getIntent() != null && getIntent().getExtras() != null) {
            latLng = getIntent().getExtras().getParcelable(Parametro.LOCATION_CAMERA);
        }

        // One shared DAO instance, used by guardarCamara on the background thread.
        camarasDao = CamarasDao.getInstance(this);

        lblCoordenadas = (TextView) findViewById(R.id.lblCoordenadas);
        lblVelocidad = (TextView) findViewById(R.id.lblVelocidad);

        txtComentario = (EditText) findViewById(R.id.txtComentario);
        txtDireccion = (EditText) findViewById(R.id.txtDireccion);
        txtVelocidad = (Spinner) findViewById(R.id.txtVelocidad);
        txtSentido = (Spinner) findViewById(R.id.txtSentido);


        spTipoCamara = (Spinner) findViewById(R.id.spTipoCamara);
        // Item order in lista_tipo_camara matters, because the type code below is derived from the
        // position.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.lista_tipo_camara, R.layout.spinner_item_left);
        adapter.setDropDownViewResource(R.layout.spinner_list_item);
        spTipoCamara.setAdapter(adapter);
        // A spinner reports its initial selection once it is laid out, so the first item's type is
        // in effect even if the user never touches it.
        spTipoCamara.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                tipoCamara = (String) parent.getItemAtPosition(position);
                // Codes are 1-based: the first item (position 0) gives code 1, the third gives 3.
                codigoTipoCamara = position + 1;
                // Matches on the displayed text, so only the item whose label equals
                // str_tipo_camara_1 shows the speed spinner and its label; any other type hides
                // them.
                if (tipoCamara.equals(getText(R.string.str_tipo_camara_1))) {
                    txtVelocidad.setVisibility(View.VISIBLE);
                    lblVelocidad.setVisibility(View.VISIBLE);
                } else {
                    txtVelocidad.setVisibility(View.GONE);
                    lblVelocidad.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        ArrayAdapter<CharSequence> adapterVelocidad = ArrayAdapter.createFromResource(this,
                R.array.lista_velocidad_camara, R.layout.spinner_item_left);
        adapterVelocidad.setDropDownViewResource(R.layout.spinner_list_item);
        txtVelocidad.setAdapter(adapterVelocidad);


        ArrayAdapter<CharSequence> adapterSentido = ArrayAdapter.createFromResource(this,
                R.array.lista_sentido_camara, R.layout.spinner_item_left);
        adapterSentido.setDropDownViewResource(R.layout.spinner_list_item);
        txtSentido.setAdapter(adapterSentido);

        // Runs after all views are bound, because it writes into lblCoordenadas and txtDireccion.
        llenarTexto();
    }

    private void llenarTexto() {
        lblCoordenadas.setText(getCoordenadas());
        txtDireccion.setText(getDireccionByLatLng());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nueva_camara_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_save_camera:
                // A new task is created on each tap, because an AsyncTask instance can be executed
                // only once.
                try {
                    (new GuardarCamara()).execute();
                } catch (Exception ex) {
                    log(ERROR, ex);
                }
                break;
            default:
                break;
        }

        // Returns false whichever item was handled.
        return false;
    }

    /**
     * Runs on the main thread from onPreExecute and returns true only when camaraBean is complete.
     * It returns false in three cases: an empty address (field error shown), a visible speed
     * spinner left on the str_velocidad_0 item (vibration and toast), or any exception while
     * filling the bean.
     */
    private boolean getDatos() {
        boolean valido = false;
        // The bean is replaced on every call, so a failed check still leaves camaraBean set to a
        // partly filled object.
        camaraBean = new CamaraBean();

        try {
            String direccion = txtDireccion.getText().toString().trim();
            if (direccion.isEmpty()) {
                txtDireccion.setError("Requerido");
            } else {

                if (txtVelocidad.getVisibility() == View.VISIBLE) {
                    String velocidad = txtVelocidad.getSelectedItem().toString().trim();

                    // Speed matters only while its spinner is visible; when hidden, no speed is
                    // set on the bean.
                    if (velocidad.equals(getText(R.string.str_velocidad_0))) {
                        vibrador.vibrate(Parametro.VIBRAR_SHORT);
                        Toast.makeText(mContext, "Seleccione velocidad", Toast.LENGTH_SHORT).show();
                        return valido;
                    } else {
                        // The selected label is parsed as a number: an item "60" gives 60.0, and a
                        // non-numeric label throws and is caught below, so the form counts as
                        // invalid.
                        camaraBean.setVelocidad(Double.parseDouble(velocidad));
                    }
                }
                // Values not taken from the form are fixed here: locality, state, the three radii
                // (50, 100 and 150), and no photo.
                camaraBean.setLocalidad("0");
                camaraBean.setDescripcion(txtComentario.getText().toString().trim());
                camaraBean.setDireccion(direccion);
                camaraBean.setTipo(codigoTipoCamara);

                String sentido = txtSentido.getSelectedItem().toString().trim();
                camaraBean.setSentido(sentido);

                camaraBean.setLatitud(latLng.latitude);
                camaraBean.setLongitud(latLng.longitude);
                camaraBean.setEstado("P");
                camaraBean.setRadioInterno(50.0);
                camaraBean.setRadioMedio(100.0);
                camaraBean.setRadioExterno(150.0);
                camaraBean.setHasFoto(0);
                // personaBean is the user loaded by the base class in onCreate.
                camaraBean.setUsuarioId(personaBean.getId());
                valido = true;
            }
        } catch (Exception ex) {
            log(ERROR, ex);
        }

        return valido;
    }

    /**
     * Runs on the background thread. The camera is stored locally first (once, retries keep that
     * row) and sent to the server only when the insert returns a positive id. Otherwise it returns
     * null, which is reported as no server response.
     */
    private JSONObject guardarCamara(CamaraBean camaraBean) {
        JSONObject jsonObjectResultado = null;

        if (camaraIdLocal <= 0) {
            camaraIdLocal = camarasDao.insert(camaraBean);
        }
        if (camaraIdLocal > 0) {
            // The bean sent is the one getDatos just built, so form changes made before a retry
            // reach the server while the local row keeps the first stored values.
            jsonObjectResultado = NetworkUtilities.setCamara(camaraBean);
        }
        return jsonObjectResultado;
    }

    /**
     * Joins the two coordinates with a comma, e.g. latitude -12.05 and longitude -77.04 give
     * "-12.05, -77.04".
     */
    private String getCoordenadas() {
        return latLng.latitude + ", " + latLng.longitude;
    }

    /**
     * Returns the first address line of at most one geocoder match. It returns an empty string
     * when no geocoder is present, when nothing matches or when the lookup fails. An empty result
     * leaves the address field blank, which getDatos rejects until the user types one.
     */
    public String getDireccionByLatLng() {

        String direccion = "";

        if (Geocoder.isPresent()) {
            Geocoder geo = new Geocoder(this);
            List<Address> addresses;
            try {
                addresses = geo.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    direccion = addresses.get(0).getAddressLine(0);
                }
            } catch (IllegalArgumentException e) {
                // Invalid coordinates and I/O failures show different toasts; both leave the
                // result empty.
                Toast.makeText(this, getString(R.string.ubicacion_no), Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                Toast.makeText(this, getString(R.string.red_no), Toast.LENGTH_LONG).show();
            }
        }
        return direccion;
    }

    /**
     * Validation runs in onPreExecute, the store-and-send in doInBackground, and reporting in
     * onPostExecute. If validation fails, onCancelled takes the place of onPostExecute.
     */
    private class GuardarCamara extends AsyncTask<Void, Void, JSONObject> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            // The dialog is shown before validation and cannot be dismissed by the user, so every
            // path must close it: onCancelled on invalid input, onPostExecute otherwise.
            pDialog = new ProgressDialog(mContext);
            pDialog.setCancelable(false);
            pDialog.setMessage("Guardando...");
            pDialog.show();
            if (!getDatos()) {
                // Marks the task cancelled, so the AsyncTask ends in onCancelled rather than
                // onPostExecute.
                cancel(true);
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Reads the camaraBean field set by getDatos on the main thread in onPreExecute.
            return guardarCamara(camaraBean);
        }

        @Override
        protected void onCancelled() {

            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            super.onCancelled();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObjectResultado) {

            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            boolean exito = false;
            String mensaje;

            try {
                // The server reply must carry both "mensaje" and "success"; a missing key throws,
                // and the exception text is shown while exito stays false.
                if (jsonObjectResultado != null) {
                    mensaje = jsonObjectResultado.getString("mensaje");
                    exito = jsonObjectResultado.getBoolean("success");
                } else {
                    mensaje = "Sin respuesta del servidor";
                }
            } catch (Exception ex) {
                mensaje = ex.toString();
                log(ERROR, ex);
            }

            Toast t = Toast.makeText(mContext, mensaje, Toast.LENGTH_LONG);
            // Centered, shifted 20 pixels down on the y axis.
            t.setGravity(Gravity.CENTER, 0, 20);
            t.show();

            // Only a true "success" closes the screen; otherwise the form stays open for another
            // try.
            if (exito) {
                Intent intent = new Intent();
                intent.putExtra(Parametro.CAMARA_BEAN, camaraBean);
                setResult(RESULT_OK, intent);
                finish();
            }

        }
    }

}
