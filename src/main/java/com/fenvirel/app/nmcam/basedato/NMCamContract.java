/*
 * Holds fixed string keys and integer codes in one place, grouped into nested interfaces, one per
 * kind of record. Other code refers to them as NMCamContract.X.Y instead of writing the literals.
 * Each value is a compile-time constant, so the compiler copies it into every class that uses it,
 * and changing a value needs those classes rebuilt too. Seven of the groups extend BaseColumn and
 * so inherit its three keys; the rest stand alone. No group holds state or runs code.
 */
package com.fenvirel.app.nmcam.basedato;

/**
 * Only a namespace: it has no fields or methods of its own, and the implicit public no-argument
 * constructor is never needed to read the constants.
 */
public class NMCamContract {

    /**
     * Fields in an interface are implicitly public, static and final, so the modifiers written on
     * every line here add nothing. These three keys share their names and strings with two
     * constants in UserBeanColumn, but neither interface extends the other, so they are separate
     * fields.
     */
    public interface Respuesta{
        public static final String SUCCESS = "success";
        public static final String TITULO = "titulo";
        public static final String MENSAJE = "mensaje";
    }

    /**
     * Keys inherited by every interface that extends this one: UserBeanColumn, PerfilColumn,
     * GrupoColumn, ActividadColumn, PuntosCamarasColumn, CamarasColumn and NotificacionColumn.
     * VehiculoBeanColumn, PointColumn and the other groups below do not extend it and lack these
     * three keys.
     */
    public interface BaseColumn {
        /**
         * Note the leading underscore: "_id" is a separate key from the plain "id" that several
         * sub-interfaces declare under other names.
         */
        public static final String ID = "_id";
        public static final String FECHA_SISTEMA = "fechaSistema";
        public static final String ELIMINADO = "eliminado";
    }

    /**
     * Through BaseColumn it also exposes ID, so UserBeanColumn.ID is "_id" while
     * UserBeanColumn.USER_ID is "id", and both can be in use at the same time.
     */
    public interface UserBeanColumn extends BaseColumn{
        /**
         * The string is "id", not "user_id" as in PerfilColumn and GrupoColumn, so the USER_ID
         * constants of these groups cannot be swapped for one another.
         */
        public static final String USER_ID = "id";
        public static final String USER = "user";
        public static final String NAME = "name";
        public static final String LASTNAME = "lastname";
        public static final String FULLNAME = "fullName";
        public static final String PASSWORD = "password";
        public static final String EMAIL = "email";
        public static final String MOVIL = "movil";
        public static final String NUMBERPHONE1 = "numberPhone1";
        public static final String NUMBERPHONE2 = "numberPhone2";
        public static final String SOFTWARE = "software";
        public static final String IP = "ip";
        /**
         * The string here is "idDispositivo", matching NotificacionColumn and the photo and detail
         * groups, while VehiculoBeanColumn and PointColumn use "id_dispositivo".
         */
        public static final String DISPOSITIVO_ID = "idDispositivo";
        public static final String ESTADO = "estado";
        /**
         * The stored string is "actividadId", not a form of the constant's name, so code that
         * reads this key by its literal text must use "actividadId".
         */
        public static final String ESTADO_SERVIDOR = "actividadId";
        public static final String TURNO = "enTurno";
        public static final String EMPRESA_ID = "empresaId";
        /**
         * Same strings as Respuesta.MENSAJE and Respuesta.SUCCESS; a class implementing both
         * interfaces would have to qualify these names, because an unqualified reference to a
         * field inherited from two interfaces does not compile.
         */
        public static final String MENSAJE = "mensaje";
        public static final String IMAGEN = "imagen";
        public static final String IMAGEN_PERFIL = "imagenPerfil";
        public static final String TERMINOS_CONDICIONES = "terminosCondiciones";
        public static final String REGISTRED = "registred";
        public static final String SUCCESS = "success";
    }

    /**
     * Declares exactly the same seven strings as GrupoColumn, apart from the constant name of the
     * "id" key, plus the three BaseColumn keys.
     */
    public interface PerfilColumn extends BaseColumn {
        public static final String USER_ID = "user_id";
        public static final String PERFIL_ID = "id";
        public static final String CODE = "code";
        public static final String DESCRIPCION = "description";
        public static final String STATE = "state";
        public static final String TYPE = "type";
        public static final String VALUE = "value";
    }

    /**
     * Its values equal PerfilColumn's, so the same key text can be read through either interface.
     */
    public interface GrupoColumn extends BaseColumn {
        public static final String USER_ID = "user_id";
        public static final String GRUPO_ID = "id";
        public static final String CODE = "code";
        public static final String DESCRIPCION = "description";
        public static final String STATE = "state";
        public static final String TYPE = "type";
        public static final String VALUE = "value";
    }

    /**
     * Uses Spanish keys ("codigo", "descripcion", "estado") where PerfilColumn and GrupoColumn use
     * English ones ("code", "description", "state").
     */
    public interface ActividadColumn extends BaseColumn {
        public static final String ACTIVIDAD_ID = "id";
        public static final String CODIGO = "codigo";
        public static final String DESCRIPCION = "descripcion";
        public static final String ESTADO = "estado";
        public static final String REFERENCIA = "referencia";
        public static final String TIPO = "tipo";
    }

    /**
     * Does not extend BaseColumn, so it has no ID, FECHA_SISTEMA or ELIMINADO; its own key is
     * VEHICULO_ID, "vehiculoId".
     */
    public interface VehiculoBeanColumn {
        public static final String VEHICULO_ID = "vehiculoId";
        public static final String PLACA = "placa";
        public static final String PROPIETARIO_VEHICULO = "propietarioVehiculo";
        public static final String DESCRIPCION = "descripcion";
        public static final String ICONO_64 = "icono64";
        public static final String LINEA_COLOR = "lineaColor";
        public static final String ALIAS = "alias";
        public static final String ASEGURADORA = "aseguradora";
        public static final String CHASIS = "chasis";
        public static final String MARCA = "marca";
        public static final String MODELO = "modelo";
        public static final String MARCA_MOTOR = "marcaMotor";
        public static final String CONDUCTOR = "conductor";
        public static final String COLOR = "color";
        public static final String ANO_MOTOR = "anoMotor";
        public static final String REFRENCIA_MOTOR = "referenciaMotor";
        public static final String FECHA_INSTALACION = "fechaInstalacion";
        public static final String SOAT_VENCIMIENTO = "soatVencimiento";
        public static final String TIPO_CARROCERIA = "tipoCarroceria";
        public static final String ORIGEN_PLACA = "origenPlaca";
        /**
         * Underscored form "id_dispositivo", shared only with PointColumn.ID_DISPOSITIVO.
         */
        public static final String ID_DISPOSITIVO = "id_dispositivo";
    }

    /**
     * Stand-alone group with no BaseColumn keys; POINT_ID is "id", the same string as several
     * other groups' ID constants.
     */
    public interface PointColumn{
        public static final String POINT_ID = "id";
        public static final String ID_DISPOSITIVO = "id_dispositivo";
        public static final String LATITUD = "latitud";
        public static final String LONGITUD = "longitud";
        public static final String TIME = "time";
        public static final String SPEED = "speed";
        public static final String ANGLE = "angle";
        public static final String DISTANCE = "distance";
        public static final String ADDRESS = "address";
        public static final String COLOR = "color";
    }

    /**
     * CAMARA_ID, LATITUD and LONGITUD have the same names and strings as in CamarasColumn, so a
     * class implementing both interfaces must qualify those three names.
     */
    public interface PuntosCamarasColumn extends BaseColumn{
        public static final String PUNTO_CAMARA_ID = "puntoCamaraId";
        public static final String CAMARA_ID = "camaraId";
        public static final String LATITUD = "latitud";
        public static final String LONGITUD = "longitud";
        public static final String TIPO = "tipo";
    }

    /**
     * Three radius keys sit next to each other; they are separate strings, so each is read or
     * written on its own.
     */
    public interface CamarasColumn extends BaseColumn{
        public static final String CAMARA_ID = "camaraId";
        public static final String DIRECCION = "direccion";
        public static final String LOCALIDAD = "localidad";
        public static final String CODIGO_TIPO = "codigoTipo";
        public static final String TIPO = "tipo";
        public static final String VELOCIDAD = "velocidad";
        public static final String SENTIDO = "sentido";
        public static final String LATITUD = "latitud";
        public static final String LONGITUD = "longitud";
        public static final String RADIO_INTERNO = "radioInterno";
        public static final String RADIO_EXTERNO = "radioExterno";
        public static final String RADIO_MEDIO = "radioMedio";
        public static final String ESTADO = "estado";
        public static final String FOTO = "foto";
        }

    /**
     * The widest group extending BaseColumn; its ESTADO, LATITUD and LONGITUD collide by name with
     * other groups, and TITULO and the inherited keys too, if interfaces are combined.
     */
    public interface NotificacionColumn extends BaseColumn{
        public static final String MENSAJE_INTERNO = "msgInterno";
        public static final String TIEMPO = "tiempo";
        public static final String TYPE = "type";
        public static final String OBSERVACIONES = "observaciones";
        public static final String FECHA = "fecha";
        public static final String MSG = "msg";
        public static final String PLACA = "placa";
        public static final String EVENTO = "evento";
        public static final String LATITUD = "latitud";
        public static final String LONGITUD = "longitud";
        public static final String TITULO = "titulo";
        public static final String ESTADO = "estado";
        public static final String IMAGEN = "imagen";
        public static final String REQUIERE_ATENCION = "requiereAtencion";
        /**
         * The constant is VIBRACION but the string is the English "vibration".
         */
        public static final String VIBRACION = "vibration";
        public static final String PENDIENTE = "pendiente";
        public static final String SERVICIO_ID = "servicioId";
        public static final String EDIFICIO = "edificio";
        /**
         * Camel-case form "idDispositivo", unlike the underscored key in VehiculoBeanColumn and
         * PointColumn.
         */
        public static final String ID_DISPOSITIVO = "idDispositivo";
        public static final String APP_CLIENTE = "appCliente";
        public static final String NOMBRE_CLIENTE = "cliente";
        public static final String TELEFONO_CLIENTE = "telefono";
    }

    /**
     * Uses the same six English key strings as PerfilColumn and GrupoColumn but does not extend
     * BaseColumn, and adds the DETALLE_VEHICULO_ID link key.
     */
    public interface TipoVehiculoColumn {
        public static final String TIPO_VEHICULO_ID = "id";
        public static final String CODE = "code";
        public static final String DESCRIPCION = "description";
        public static final String STATE = "state";
        public static final String TYPE = "type";
        public static final String VALUE = "value";
        /**
         * The string "detalleVehiculoId" also appears in TarjetaPropiedadColumn,
         * TecnicoMecanicaColumn, SoatColumn and DetalleVehiculoColumn, so records of these groups
         * share one key for the detail they belong to.
         */
        public static final String DETALLE_VEHICULO_ID = "detalleVehiculoId";
    }

    /**
     * Constant names drop the word breaks that the camel-case strings keep, for example
     * CILINDRADACC for "cilindradaCc"; the string, not the name, is what a lookup by key text must
     * match.
     */
    public interface TarjetaPropiedadColumn {
        public static final String TARJETA_PROPIEDAD_ID = "tarjetaPropiedadId";
        public static final String PLACA = "placa";
        public static final String CILINDRADACC = "cilindradaCc";
        public static final String CAPACIDADKGPSJ = "capacidadKgPsj";
        public static final String ESTADO = "estado";
        public static final String COLOR = "color";
        public static final String FECHAEXPLICTTO = "fechaExpLictto";
        public static final String FECHAIMPORT = "fechaImport";
        public static final String FECHAMATRICULA = "fechaMatricula";
        public static final String IDENTIFICACION = "identificacion";
        public static final String LICENCIATRANSITO = "licenciaTransito";
        public static final String LIMITACIONALAPROPIEDAD = "limitacionALaPropiedad";
        public static final String LINEA = "linea";
        public static final String MODELO = "modelo";
        public static final String MARCA = "marca";
        public static final String ORGANISMOTRANSITO = "organismoTransito";
        public static final String NUMEROMOTORREG = "numeroMotorReg";
        public static final String NUMEROSERIEREG = "numeroSerieReg";
        public static final String NUMEROCHASISREG = "numeroChasisReg";
        public static final String POTENCIAHP = "potenciaHp";
        public static final String PROPIETARIO = "propietario";
        public static final String FECHAVENCIMIENTO = "fechaVencimiento";
        public static final String CLASEVEHICULO = "claseVehiculo";
        public static final String TIPOCARROCERIA = "tipoCarroceria";
        public static final String TIPOIDENTIFICACION = "tipoIdentificacion";
        public static final String COMBUSTIBLE = "combustible";
        public static final String NUMEROMOTOR = "numeroMotor";
        public static final String NUMEROCHASIS = "numeroChasis";
        public static final String NUMEROSERIE = "numeroSerie";
        public static final String ORIGENPLACA = "origenPlaca";
        public static final String PUERTAS = "puertas";
        public static final String DECLARACIONIMPORTACION = "declaracionImportacion";
        public static final String RESTRICCIONMOVILIDAD = "restriccionMovilidad";
        public static final String SERVICIO = "servicio";
        public static final String BLINDAJE = "blindaje";
        public static final String VIN = "vin";
        public static final String IE = "iE";
        public static final String DETALLE_VEHICULO_ID = "detalleVehiculoId";
    }

    /**
     * Strings must be used exactly as written here, including their spelling, because a key lookup
     * only matches identical text.
     */
    public interface TecnicoMecanicaColumn {
        public static final String TECNICO_MECANICA_ID = "tecnicoMecanicaId";
        public static final String NIT = "nit";
        public static final String NROCERTIFICADOACREDICAION = "nroCertificadoAcredicaion";
        public static final String NROCONSECUTIVORUNT = "nroConsecutivoRunt";
        public static final String CENTRODIANOSTICOAUTOMOTOR = "centroDianosticoAutomotor";
        public static final String ESTADO = "estado";
        public static final String FECHAVENCIMIENTO = "fechaVencimiento";
        public static final String NROCONTROL = "nroControl";
        public static final String FECHAEXPEDICION = "fechaExpedicion";
        public static final String DETALLE_VEHICULO_ID = "detalleVehiculoId";
    }

    /**
     * DESDE00HORAS and DESDE24HORAS are two separate keys; they are not one value stored twice.
     */
    public interface SoatColumn {
        public static final String SOAT_ID = "soatId";
        public static final String ESTADO = "estado";
        public static final String CLAVEPRODUCTOR = "claveProductor";
        public static final String POLIZANO = "polizaNo";
        public static final String CIUDADEXPEDICION = "ciudadExpedicion";
        public static final String FECHAEXPEDICION = "fechaExpedicion";
        public static final String VIGENCIA = "vigencia";
        public static final String TASARUNT = "tasaRunt";
        public static final String DIRECCIONTOMADOR = "direccionTomador";
        public static final String CODSUCURSALEXPEDIDORA = "codSucursalExpedidora";
        public static final String TELEFONOTOMADOR = "telefonoTomador";
        public static final String CIUDADRESIDENCIATOMADOR = "ciudadResidenciaTomador";
        public static final String TARIFA = "tarifa";
        public static final String AT1333 = "at1333";
        public static final String CONTRIBUCIONFOSYGA = "contribucionFosyga";
        public static final String PASAJEROS = "pasajeros";
        public static final String DESDE00HORAS = "desde00Horas";
        public static final String DESDE24HORAS = "desde24Horas";
        public static final String PRIMASOAT = "primaSoat";
        public static final String NROVIN = "nroVin";
        public static final String CAPACIDADTON = "capacidadTon";
        public static final String TOTALAPAGAR = "totalAPagar";
        public static final String DETALLE_VEHICULO_ID = "detalleVehiculoId";
    }

    /**
     * Same URL_IMAGEN_LOCAL, URL_IMAGEN and ID_DISPOSITIVO strings as FotoDocumentoVehiculoColumn;
     * only the identifier key differs.
     */
    public interface FotoVehiculoColumn {
        public static final String FOTO_VEHICULO_ID = "fotoVehiculoId";
        public static final String URL_IMAGEN_LOCAL = "urlImagenLocal";
        public static final String URL_IMAGEN = "urlImagen";
        public static final String ID_DISPOSITIVO = "idDispositivo";
    }

    /**
     * Matches FotoVehiculoColumn except for its own FOTO_DOCUMENTO_VEHICULO_ID key.
     */
    public interface FotoDocumentoVehiculoColumn {
        public static final String FOTO_DOCUMENTO_VEHICULO_ID = "fotoDocumentoVehiculoId";
        public static final String URL_IMAGEN_LOCAL = "urlImagenLocal";
        public static final String URL_IMAGEN = "urlImagen";
        public static final String ID_DISPOSITIVO = "idDispositivo";
    }

    /**
     * Holds both DETALLE_VEHICULO_ID ("detalleVehiculoId") and ID ("id"), two distinct keys on one
     * record.
     */
    public interface DetalleVehiculoColumn {
        public static final String DETALLE_VEHICULO_ID = "detalleVehiculoId";
        /**
         * The link keys in this group drop the "Id" suffix that their constant names carry:
         * "tipoVehiculo", "tarjetaPropieda", "tecnicoMecanica" and "soat".
         */
        public static final String TIPOVEHICULO_ID = "tipoVehiculo";
        public static final String TARJETAPROPIEDA_ID = "tarjetaPropieda";
        public static final String TECNICOMECANICA_ID = "tecnicoMecanica";
        public static final String SOAT_ID = "soat";
        public static final String ID_DISPOSITIVO = "idDispositivo";
        public static final String PLACA = "placa";
        public static final String ID = "id";
        public static final String DESCRIPCION = "descripcion";
        public static final String ALIAS = "alias";
        public static final String ICONO = "icono";
        public static final String LINEACOLOR = "lineaColor";
        public static final String FECHAINSTALACION = "fechaInstalacion";
    }

    /**
     * Three keys only: an identifier, "busqueda" and "resultado".
     */
    public interface UbicacionColumn{
        public static final String UBICACION_ID = "ubicacionId";
        public static final String BUSQUEDA = "busqueda";
        public static final String RESULTADO = "resultado";
    }

    /**
     * Every key other than GPS_POINT_ID carries an "m" prefix, for example "mLatitude" rather than
     * the "latitud" used by PointColumn, so values of the two groups are not interchangeable.
     */
    public interface GPSPointerColumn{
        public static final String GPS_POINT_ID = "gpsPointId";
        public static final String PROVIDER = "mProvider";
        public static final String TIME = "mTime";
        /**
         * Each HAS_ key is a separate key from the value it pairs with (ACCURACY, ALTITUD,
         * BEARING, SPEED).
         */
        public static final String HAS_ACCURACY = "mHasAccuracy";
        public static final String ACCURACY = "mAccuracy";
        public static final String LATITUD = "mLatitude";
        public static final String LONGITUD = "mLongitude";
        public static final String HAS_ALTITUD = "mHasAltitude";
        public static final String ALTITUD = "mAltitude";
        public static final String HAS_BEARING = "mHasBearing";
        public static final String BEARING = "mBearing";
        public static final String HAS_SPEED = "mHasSpeed";
        public static final String SPEED = "mSpeed";
    }

    /**
     * Holds both ID, "id", and BAHIA_ID, "BahiaId", two separate keys.
     */
    public interface BahiasColumn {
        public static final String ID = "id";
        public static final String NOMBRE = "nombre";
        /**
         * Starts with a capital B, unlike every other key here; String.equals and hash lookups are
         * case-sensitive, so "bahiaId" would not match.
         */
        public static final String BAHIA_ID = "BahiaId";
        public static final String CODIGO = "codigo";
        public static final String LATITUD = "latitud";
        public static final String LONGITUD = "longitud";
        public static final String DIRECCION = "direccion";
        public static final String TIPO = "tipo";
        public static final String LIMITE_TURNO = "limiteTurno";
    }

    /**
     * ESTADO_ID is "id" while ESTADO_ID_LOCAL is "estadoServicioId"; they are different keys for
     * one record.
     */
    public interface EstadoServicioColumn {
        public static final String ESTADO_ID = "id";
        public static final String ESTADO_ID_LOCAL = "estadoServicioId";
        public static final String NOMBRE = "nombre";
    }

    /**
     * Integer codes rather than keys: sixteen plain int values from 1 to 16 with no gaps or
     * repeats. Being constant expressions they can serve as switch case labels, but nothing here
     * restricts a variable to this range.
     */
    public interface EstadoServicio {
        /**
         * Code 1; each following code is one higher, ending with TARIFA_NO_CONCILIADA at 16.
         */
        public static final int SOLICITUD = 1;
        public static final int ASIGNACION = 2;
        public static final int REASIGNACION = 3;
        public static final int TAXISTA_ACEPTA = 4;
        public static final int TAXISTA_RECHAZA = 5;
        public static final int TAXISTA_NO_RESPONDE = 6;
        public static final int TAXISTA_SE_DEMORA = 7;
        public static final int CENTRAL_CANCELA = 8;
        public static final int TAXISTA_CANCELA = 9;
        public static final int USUARIO_CANCELA = 10;
        public static final int USUARIO_ABORDO = 11;
        public static final int SERVICIO_FINALIZADO = 12;
        public static final int CONGESTION_EN_LA_VIA = 13;
        public static final int FALLA_MECANICA = 14;
        public static final int SOBRE_CUPO = 15;
        public static final int TARIFA_NO_CONCILIADA = 16;
    }

    /**
     * LUGAR_RECARGO_ID, LATITUD and LONGITUD have the same strings as in ZonaLugarRecargoColumn.
     */
    public interface LugarRecargoColumn {
        public static final String LUGAR_RECARGO_ID = "lugarRecargoId";
        public static final String NOMBRE = "nombre";
        public static final String LATITUD = "latitud";
        public static final String LONGITUD = "longitud";
    }

    /**
     * Shares "lugarRecargoId" with LugarRecargoColumn, so a zone row carries the key of its place,
     * and adds ZONA_ID.
     */
    public interface ZonaLugarRecargoColumn {
        public static final String LUGAR_RECARGO_ID = "lugarRecargoId";
        public static final String ZONA_ID = "zonaId";
        public static final String LATITUD = "latitud";
        public static final String LONGITUD = "longitud";
    }

}
