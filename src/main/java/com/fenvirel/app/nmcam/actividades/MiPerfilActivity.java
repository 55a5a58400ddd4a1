/*
 * Shows and edits the signed-in user's profile held in the inherited personaBean, with its photo
 * stored in a "fotoPerfil" folder under the app's external files directory. On start the fields
 * are filled from the bean and the stored photo is loaded. A gallery pick is resolved to a file
 * path, and CopiarFoto copies that file into the folder, named after the user. Saving checks the
 * phones, email and optional password change, then GuardarImagen works off the UI thread: it
 * stamps the image name and a Base64 copy on the bean, updates it through UserBeanDao, and sends
 * it with NetworkUtilities. The fields urlImagen and bmp are shared by the loading, picking,
 * copying and saving steps.
 */
package com.fenvirel.app.nmcam.actividades;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.app.nmcam.R;
import com.fenvirel.app.nmcam.dao.UserBeanDao;
import com.fenvirel.app.nmcam.sync.NetworkUtilities;
import com.fenvirel.app.nmcam.utils.Parametro;
import com.fenvirel.app.nmcam.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MiPerfilActivity extends BaseActionBarActivity{

    private UserBeanDao userBeanDao;
    private EditText txtNombre,txtApellido,txtCelular1,txtCelular2,txtEmail;
    private TextView txtPerfil,txtGrupo;
    private ImageView imagenPerfil;
    private TableRow contraseñaActual,contraseñaNueva,confirmarContraseña;
    private EditText txtcontraseñaActual,txtcontraseñaNueva,txtconfirmarContraseña;
    private CheckBox checkCambiarContraseña;
    /**
     * When false, llenarTextos disables every field and onCreateOptionsMenu adds no menu, so the
     * photo and save actions cannot be reached.
     */
    private boolean swEditar = true;
    /**
     * Last decoded profile bitmap. CopiarFoto returns it unchanged when a copy fails, so the image
     * already on screen is shown again.
     */
    private Bitmap bmp;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the gallery result.
     */
    private static final int GALERIA = 1;
    /**
     * Absolute path of the current profile image. cargarFoto sets it to the stored file,
     * onActivityResult to the gallery file, and copiarFoto to the copy. GuardarImagen reads it to
     * choose between that file and the default silhouette.
     */
    private String urlImagen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_perfil);
        configurarActionBar(true);
        // Se crear una instancia de la base de datos
        userBeanDao = UserBeanDao.getInstance(this);
        //Enlazar los componentes
        txtNombre = (EditText)findViewById(R.id.txtNombre);
        txtApellido = (EditText)findViewById(R.id.txtApellido);
        txtCelular1 = (EditText)findViewById(R.id.txtCelular1);
        txtCelular2 = (EditText)findViewById(R.id.txtCelular2);
        txtEmail = (EditText)findViewById(R.id.txtEmail);
        txtPerfil = (TextView)findViewById(R.id.txtPerfil);
        txtGrupo = (TextView)findViewById(R.id.txtGrupo);
        imagenPerfil = (ImageView)findViewById(R.id.imagenPerfil);
        contraseñaActual = (TableRow)findViewById(R.id.rowContraseñaActual);
        contraseñaNueva = (TableRow)findViewById(R.id.rowContraseñaNueva);
        confirmarContraseña = (TableRow)findViewById(R.id.rowConfirmarContraseña);
        txtcontraseñaActual = (EditText)findViewById(R.id.txtContraseñaActual);
        txtcontraseñaNueva = (EditText)findViewById(R.id.txtContraseñaNueva);
        txtconfirmarContraseña = (EditText)findViewById(R.id.txtConfirmarContraseña);
        checkCambiarContraseña = (CheckBox)findViewById(R.id.checkCambiarContraseña);
        // Hiding the rows does not clear their text. The save step reads the password fields only
        // while this box is checked.
        checkCambiarContraseña.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    contraseñaActual.setVisibility(View.VISIBLE);
                    contraseñaNueva.setVisibility(View.VISIBLE);
                    confirmarContraseña.setVisibility(View.VISIBLE);
                }else{
                    contraseñaActual.setVisibility(View.GONE);
                    contraseñaNueva.setVisibility(View.GONE);
                    confirmarContraseña.setVisibility(View.GONE);
                }
            }
        });
        // Must run after the views are bound, because it writes into them and loads the photo.
        llenarTextos();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Copies name, last name, both phones and email from personaBean into the fields, then loads
     * the photo whose file name the bean stores.
     */
    private void llenarTextos(){
        txtNombre.setText(personaBean.getName());
        txtApellido.setText(personaBean.getLastname());
        txtCelular1.setText(personaBean.getNumberPhone1());
        txtCelular2.setText(personaBean.getNumberPhone2());
        txtEmail.setText(personaBean.getEmail());
        if(!swEditar){
            txtNombre.setEnabled(false);
            txtApellido.setEnabled(false);
            txtCelular1.setEnabled(false);
            txtCelular2.setEnabled(false);
            txtEmail.setEnabled(false);
            txtPerfil.setEnabled(false);
            txtGrupo.setEnabled(false);
        }
        cargarFoto(personaBean.getImagenPerfil());
    }

    /**
     * Does nothing unless the folder already exists. urlImagen is set even when the file does not
     * decode. For example, a stored name "perfil.jpg" gives ".../fotoPerfil/perfil.jpg", and a
     * later save checks whether that file exists.
     */
    private void cargarFoto(String nombreImagen){
        File directorio = new File(getExternalFilesDir(""), "fotoPerfil");
        if (directorio.isDirectory()) {
            urlImagen = directorio.getPath()+"/"+nombreImagen;
            bmp = Utils.getBitMap(urlImagen);
            if(bmp != null) {
                imagenPerfil.setImageBitmap(bmp);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(swEditar)
            getMenuInflater().inflate(R.menu.menu_perfil, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_cambiar_foto:
                // Any image type may be picked. The chosen URI comes back through onActivityResult
                // with request code GALERIA.
                android.content.Intent fotoPickerIntent = new android.content.Intent(
                        android.content.Intent.ACTION_PICK);
                fotoPickerIntent.setType("image/*");
                startActivityForResult(fotoPickerIntent, GALERIA);
                break;
            case R.id.action_save:
                if(personaBean!=null) {
                    // swNum2 starts true because the second phone is optional. The other two flags
                    // turn true only on valid input. cambiarContraseña stays true unless the box
                    // is checked and one of its checks fails.
                    boolean swNum1 = false, swNum2 = true, swEmail = false;
                    boolean cambiarContraseña = true;
                    // Name and last name go into the bean before any check, so they stay in memory
                    // even when the save is blocked. copiarFoto names the next copied photo from
                    // this edited name.
                    personaBean.setName(txtNombre.getText().toString().trim());
                    personaBean.setLastname(txtApellido.getText().toString().trim());
                    //Evaluamos si el celular es un número válido
                    String num1 = txtCelular1.getText().toString().trim();
                    // On failure the field shows an error and the bean keeps its previous first
                    // number.
                    if (Utils.esNumero(num1)) {
                        personaBean.setNumberPhone1(num1);
                        swNum1 = true;
                    } else {
                        txtCelular1.setError("Numero no válido");
                    }
                    //El segundo celular es opcional, pero si se llena debe ser un número válido
                    String num2 = txtCelular2.getText().toString().trim();
                    // An empty second phone clears it. An invalid one shows an error, keeps the
                    // old value and blocks the save below.
                    if(!num2.isEmpty()) {
                        if (Utils.esNumero(num2))
                            personaBean.setNumberPhone2(num2);
                        else {
                            txtCelular2.setError("Numero no válido");
                            swNum2 = false;
                        }
                    }else
                        personaBean.setNumberPhone2(num2);

                    //Evaluamos si el campo es un email valido
                    if (validateEmail(txtEmail.getText().toString().trim())) {
                        personaBean.setEmail(txtEmail.getText().toString().trim());
                        swEmail = true;
                    } else {
                        txtEmail.setError("E-mail no válido");
                    }
                    // A password change needs a non-empty current password and matching new and
                    // confirmation entries. Only then does the bean carry the update flag and both
                    // passwords for the server call.
                    if(checkCambiarContraseña.isChecked()){
                        if(!TextUtils.isEmpty(txtcontraseñaActual.getText().toString())){
                            if(txtcontraseñaNueva.getText().toString().equals(txtconfirmarContraseña.getText().toString())){
                                personaBean.setActualizarPassword(true);
                                personaBean.setPassword(txtcontraseñaActual.getText().toString());
                                personaBean.setPassword2(txtcontraseñaNueva.getText().toString());
                            }else{
                                txtcontraseñaNueva.setError("La contraseña no coinciden");
                                txtconfirmarContraseña.setError("La contraseña no coinciden");
                                txtconfirmarContraseña.requestFocus();
                                cambiarContraseña = false;
                            }
                        }else{
                            txtcontraseñaActual.setError(getString(R.string.error_field_required));
                            txtcontraseñaActual.requestFocus();
                            cambiarContraseña = false;
                        }
                    }
                    // Saving needs valid phones, a valid email and a passing password check;
                    // otherwise the device vibrates for 500 ms.
                    if(swNum1 && swNum2 && swEmail && cambiarContraseña)
                        new GuardarImagen().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else{
                        vibrador.vibrate(Parametro.VIBRAR_SHORT);
                    }
                }
                break;
            default:
                // Items with no case here report unhandled. Handled items also end by returning
                // false.
                return false;
        }
        return false;
    }


    /**
     * Validar email
     */
    private boolean validateEmail(String email) {
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case GALERIA:
                        if (data != null) {
                            Uri fotoUri = data.getData();
                            if (fotoUri != null) {
                                // Get the cursor
                                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                                Cursor cursor = getContentResolver().query(fotoUri,
                                        filePathColumn, null, null, null);
                                // Move to first row
                                if (cursor != null && cursor.moveToFirst()) {
                                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                    urlImagen = cursor.getString(columnIndex);
                                    // The path is read before the copy task starts, so the cursor
                                    // can be closed here.
                                    if (!cursor.isClosed())
                                        cursor.close();
                                    new CopiarFoto().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            } else {
                                Toast.makeText(mContext, "Archivo no valido",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                }
            }else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(mContext, "Captura de imagen cancelada",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    /**
     * The progress dialog cannot be cancelled, so the screen stays blocked until onPostExecute
     * dismisses it.
     */
    private class GuardarImagen extends AsyncTask<Void,Void,String> {

        private ProgressDialog pDialog;
        // can use UI thread here
        protected void onPreExecute() {
            pDialog = new ProgressDialog(mContext);
            pDialog.setMessage(mContext.getText(R.string.guardar));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(Void... params) {
            String mensaje;
            try {
                // Three outcomes. A path that exists stores its file name and a JPEG Base64 at
                // quality 90. A path to a missing file leaves the image fields untouched. No path
                // stores "<name>.jpg" with the silhouette drawable. The Base64 is set only when
                // cambiarImagenPerfil returns true.
                if(urlImagen != null && !urlImagen.equals("")){
                    File foto = new File(urlImagen);
                    if(foto.exists()){
                        personaBean.setImagenPerfil(foto.getName());
                        if(userBeanDao.cambiarImagenPerfil(personaBean)){
                            Bitmap bmp = BitmapFactory.decodeFile(foto.getPath());
                            String myBase64Image = Utils.encodeToBase64(bmp, Bitmap.CompressFormat.JPEG, 90);
                            personaBean.setImagen(myBase64Image);
                        }
                    }
                }else{
                    personaBean.setImagenPerfil(personaBean.getName()+".jpg");
                    if(userBeanDao.cambiarImagenPerfil(personaBean)){
                        Bitmap  bmp = BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.silueta_man);
                        String myBase64Image = Utils.encodeToBase64(bmp, Bitmap.CompressFormat.JPEG, 90);
                        personaBean.setImagen(myBase64Image);
                    }
                }
            } catch (Exception e) {
                // Any failure while handling the chosen file falls back to the same silhouette
                // image used when no path is set, then logs.
                personaBean.setImagenPerfil(personaBean.getName()+".jpg");
                if(userBeanDao.cambiarImagenPerfil(personaBean)){
                    Bitmap  bmp = BitmapFactory.decodeResource(mContext.getResources(),
                            R.drawable.silueta_man);
                    String myBase64Image = Utils.encodeToBase64(bmp, Bitmap.CompressFormat.JPEG, 90);
                    personaBean.setImagen(myBase64Image);
                }
                log(ERROR, e);
            }
            try {
                // The server is contacted only when the local update reports at least one changed
                // row. Its "mensaje" value, a fixed text for no response, or the exception text
                // becomes the toast.
                if(userBeanDao.update(personaBean)>0) {
                    personaBean.setActualizarCodigoGcm(false);
                    JSONObject respuesta = NetworkUtilities.setUserBean(personaBean);
                    if(respuesta!=null)
                        mensaje = respuesta.getString("mensaje");
                    else
                        mensaje = "Sin respuesta del servidor";
                }else
                    mensaje = "No fue posible actualziar los datos";
            } catch (Exception e) {
                mensaje = e.toString();
                log(ERROR, e);
            }
            return mensaje;
        }

        /**
         * Runs on the UI thread. It closes the dialog and shows the result centred, shifted 20
         * pixels down.
         */
        protected void onPostExecute(String resultado) {
            if (pDialog.isShowing())
                pDialog.dismiss();
            Toast t =
                    Toast.makeText(mContext, resultado, Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 20);
            t.show();
        }
    }

    private class CopiarFoto extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            // bmp is replaced only after a successful copy. Otherwise the earlier bitmap, which
            // may be null, is returned.
            if(copiarFoto()) {
                bmp = Utils.getBitMap(urlImagen);
            }
            return bmp;
        }

        protected void onPostExecute(Bitmap imagen) {
            if (imagen != null){
                try{
                    imagenPerfil.setImageBitmap(imagen);
                }catch (Exception e){
                    log(ERROR, e);
                }
            }
        }

        /**
         * Función que copia la imagen seleccionada al directorio de fotos de perfil
         * de la aplicación, con el nombre del usuario
         */
        public boolean copiarFoto(){
            // The target name comes from the user's name, so each new pick overwrites the same
            // file. A name X becomes ".../fotoPerfil/X.jpg".
            File file = new File(getExternalFilesDir(""), "fotoPerfil");
            if (!file.exists())
                file.mkdirs();
            String nombreNuevo = String.format(getExternalFilesDir("fotoPerfil")
                    + "/%s.jpg", personaBean.getName());
            File origen = new File(urlImagen);
            File destino = new File(nombreNuevo);

            try {
                InputStream in = new FileInputStream(origen);
                OutputStream out = new FileOutputStream(destino);
                // Copiamos la imagen
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1. A 2500-byte image is written
                // as 1024, 1024 and 452 bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                // From here on urlImagen points at the app's own copy, so the next save encodes
                // that file rather than the gallery original.
                urlImagen = destino.getPath();
                in.close();
                out.close();
                return true;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                return false;
            }
        }
    }
}
