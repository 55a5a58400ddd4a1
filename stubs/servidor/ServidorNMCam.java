/*
 * Stand-in for NMCam's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * speaks the JSON of sync/NetworkUtilities. It stores users in memory and cameras seeded from
 * camaras.json, and answers from what it stores. Settings (port, context, versionApk) come from
 * servidor.properties. Start it with:
 *   mvn -q compile exec:java -Dexec.mainClass=servidor.ServidorNMCam
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Serves each route the constructor registers through one handler: a POST body is parsed and used
 * as the action's input when it is a JSON object, other methods or non-object JSON give an empty
 * object, and the action's JSON is sent back with status 200. Actions run while holding the server
 * instance's lock, so the in-memory user and camera arrays change one request at a time. Outcomes
 * such as a wrong password are reported in the body as success false with a mensaje text rather
 * than by status code. New users and cameras take the array size plus one as id.
 */
public class ServidorNMCam {

    private final HttpServer server;
    private final String contexto;
    private final int versionApk;
    private final JsonArray usuarios = new JsonArray();
    private final JsonArray camaras;

    /**
     * Listens on 127.0.0.1 at the given port (0 takes a free one) with the settings of
     * servidor.properties.
     */
    public ServidorNMCam(int puerto) throws IOException {
        Properties ajustes = leerAjustes();
        contexto = ajustes.getProperty("contexto");
        versionApk = Integer.parseInt(ajustes.getProperty("versionApk"));
        try (InputStream datos = ServidorNMCam.class.getResourceAsStream("camaras.json")) {
            camaras = JsonParser.parseReader(new InputStreamReader(datos, StandardCharsets.UTF_8)).getAsJsonArray();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        atender("user/registrarCliente", this::registrarCliente);
        atender("user/loginCliente", this::loginCliente);
        atender("user/setUserBean", this::setUserBean);
        atender("camera/findByAll", cuerpo -> camaras);
        atender("camera/addCamaraBean", this::addCamaraBean);
        atender("properties/findbyall", this::findByAll);
    }

    private static Properties leerAjustes() throws IOException {
        Properties ajustes = new Properties();
        try (InputStream in = ServidorNMCam.class.getResourceAsStream("servidor.properties")) {
            ajustes.load(in);
        }
        return ajustes;
    }

    public static void main(String[] args) throws IOException {
        ServidorNMCam servidor = new ServidorNMCam(Integer.parseInt(leerAjustes().getProperty("puerto")));
        servidor.iniciar();
        System.out.println("Servidor NMCam en http://127.0.0.1:" + servidor.getPuerto() + servidor.contexto);
    }

    public void iniciar() {
        server.start();
    }

    public void detener() {
        server.stop(0);
    }

    public int getPuerto() {
        return server.getAddress().getPort();
    }

    public String getContexto() {
        return contexto;
    }

    private interface Accion {
        JsonElement responder(JsonObject cuerpo);
    }

    private void atender(String ruta, final Accion accion) {
        server.createContext(contexto + ruta, new HttpHandler() {
            @Override
            public void handle(HttpExchange intercambio) throws IOException {
                JsonObject cuerpo = new JsonObject();
                if ("POST".equals(intercambio.getRequestMethod())) {
                    JsonElement leido = JsonParser.parseReader(
                            new InputStreamReader(intercambio.getRequestBody(), StandardCharsets.UTF_8));
                    if (leido.isJsonObject()) {
                        cuerpo = leido.getAsJsonObject();
                    }
                }
                byte[] respuesta;
                synchronized (ServidorNMCam.this) {
                    respuesta = accion.responder(cuerpo).toString().getBytes(StandardCharsets.UTF_8);
                }
                intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                intercambio.sendResponseHeaders(200, respuesta.length);
                try (OutputStream salida = intercambio.getResponseBody()) {
                    salida.write(respuesta);
                }
            }
        });
    }

    private static JsonObject respuesta(boolean success, String mensaje) {
        JsonObject respuesta = new JsonObject();
        respuesta.addProperty("success", success);
        respuesta.addProperty("mensaje", mensaje);
        return respuesta;
    }

    private static String texto(JsonObject objeto, String campo) {
        JsonElement valor = objeto.get(campo);
        return valor == null || valor.isJsonNull() ? "" : valor.getAsString();
    }

    private JsonObject buscarUsuario(String campo, String valor) {
        for (JsonElement usuario : usuarios) {
            if (texto(usuario.getAsJsonObject(), campo).equalsIgnoreCase(valor)) {
                return usuario.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonElement registrarCliente(JsonObject cuerpo) {
        String email = texto(cuerpo, "email");
        if (email.isEmpty() || texto(cuerpo, "password").isEmpty()) {
            return respuesta(false, "Faltan el correo o el teléfono");
        }
        if (buscarUsuario("email", email) != null) {
            return respuesta(false, "El correo " + email + " ya está registrado");
        }
        JsonObject usuario = new JsonObject();
        usuario.addProperty("id", usuarios.size() + 1);
        for (String campo : new String[]{"name", "lastname", "numberPhone1", "email", "password"}) {
            usuario.addProperty(campo, texto(cuerpo, campo));
        }
        usuario.addProperty("numberPhone2", "");
        usuario.addProperty("estado", "A");
        usuarios.add(usuario);
        return respuesta(true, "Usuario registrado");
    }

    private JsonElement loginCliente(JsonObject cuerpo) {
        JsonObject usuario = buscarUsuario("email", texto(cuerpo, "user"));
        if (usuario == null || !texto(usuario, "password").equals(texto(cuerpo, "password"))) {
            return respuesta(false, "Usuario o contraseña incorrectos");
        }
        JsonObject respuesta = usuario.deepCopy();
        respuesta.remove("password");
        respuesta.remove("imagen");
        respuesta.addProperty("fullName", texto(usuario, "name") + " " + texto(usuario, "lastname"));
        respuesta.addProperty("success", true);
        respuesta.addProperty("mensaje", "Bienvenido");
        return respuesta;
    }

    private JsonElement setUserBean(JsonObject cuerpo) {
        JsonObject usuario = buscarUsuario("id", texto(cuerpo, "id"));
        if (usuario == null) {
            return respuesta(false, "Usuario no encontrado");
        }
        boolean cambiarPassword = cuerpo.has("actualizarPassword") && cuerpo.get("actualizarPassword").getAsBoolean();
        if (cambiarPassword && !texto(usuario, "password").equals(texto(cuerpo, "password"))) {
            return respuesta(false, "La contraseña actual no es correcta");
        }
        for (String campo : new String[]{"name", "lastname", "numberPhone1", "numberPhone2", "email", "imagenPerfil", "imagen"}) {
            usuario.addProperty(campo, texto(cuerpo, campo));
        }
        if (cambiarPassword) {
            usuario.addProperty("password", texto(cuerpo, "password2"));
        }
        return respuesta(true, "Datos actualizados");
    }

    private JsonElement addCamaraBean(JsonObject cuerpo) {
        JsonObject camara = cuerpo.deepCopy();
        camara.addProperty("id", camaras.size() + 1);
        camaras.add(camara);
        return respuesta(true, "Cámara registrada, pendiente de aprobación");
    }

    private JsonElement findByAll(JsonObject cuerpo) {
        JsonObject respuesta = new JsonObject();
        respuesta.addProperty("versionApk", versionApk);
        return respuesta;
    }
}
