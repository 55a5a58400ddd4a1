package com.fenvirel.app.nmcam.modelo;

/**
 * The server's answer to an action: whether it worked and the text to show. Gson fills the fields
 * under the keys that NMCamContract.Respuesta names.
 */
public class Respuesta {

    private boolean success;
    private String titulo;
    private String mensaje;

    public boolean getSuccess() {
        return success;
    }

    public String getMensaje() {
        return mensaje;
    }
}
