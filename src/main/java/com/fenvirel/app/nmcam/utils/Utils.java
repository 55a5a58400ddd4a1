/*
 * Static helpers shared by the app: error logging, int/boolean conversion, date formatting and
 * parsing, number rounding, file reading, connectivity and service checks, bitmap loading and
 * Base64 encoding, and elapsed-time text. Bitmap loading runs getBitMap, then
 * decodeSampledBitmapFromFile, then calculateInSampleSize, then redimensionarImagenMaximo, and
 * finally a last scale. Every step shares the mutable ancho and alto target size. toDate and
 * dateToString use the same US-locale pattern, so their output and input round-trip. Caught
 * failures go through log.
 */
package com.fenvirel.app.nmcam.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    private static final boolean swLog = true;

    /**
     * Target width and height in pixels for every bitmap produced by getBitMap. Both are mutable
     * statics, so a change affects all later calls.
     */
    private static int ancho = 300;
    private static int alto = 300;

    /**
     * Logs at error level with the exception's toString as the message plus its stack trace.
     * exception must not be null.
     */
    public static void log(String tag, Throwable exception) {
        Log.e(tag, exception.toString(), exception);
    }

    /**
     * Only 1 maps to true. 0 and any other value, such as 2 or -1, fall through to false.
     */
    public static boolean toBoolean(int value) {
        boolean resultado = false;
        switch (value) {
            case 0:
                resultado = false;
                break;
            case 1:
                resultado = true;
                break;
        }
        return resultado;
    }

    public static int toInt(boolean value) {
        int resultado = 0;
        if (value) {
            resultado = 1;
        }
        return resultado;
    }

    /**
     * Parses a 12-hour time with an AM/PM marker in the US locale, so "02:15:00 PM" becomes 14:15.
     * A null input returns null. An unparseable input is logged and also returns null.
     */
    public static Date toDate(String value) {
        // A new formatter per call avoids sharing SimpleDateFormat, whose instances hold mutable
        // parsing state, between threads.
        SimpleDateFormat iso8601Format = new SimpleDateFormat(
                "dd-MM-yyyy hh:mm:ss a", Locale.US);
        Date fecha = null;

        if (value != null) {
            try {
                fecha = iso8601Format.parse(value);
            } catch (ParseException e) {
                fecha = null;
                log(TAG, e);
            }
        }
        return fecha;
    }

    @SuppressLint("SimpleDateFormat")
    public static String dateToString(Date fecha) {
        // US markers for AM/PM, the ones toDate parses.
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a", Locale.US);
        // fecha must not be null, or format throws.
        String cadenaFecha = df.format(fecha);
        return cadenaFecha;
    }

    @SuppressLint("SimpleDateFormat")
    public static String dateToStringSinHora(Date fecha) {
        // Date only, formatted in the device's default locale.
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String cadenaFecha = df.format(fecha);
        return cadenaFecha;
    }

    @SuppressLint("SimpleDateFormat")
    public static String dateToHora(Date fecha) {
        // Time only on a 12-hour clock. The AM/PM marker follows the device's default locale.
        DateFormat df = new SimpleDateFormat("hh:mm a");
        String cadenaFecha = df.format(fecha);
        return cadenaFecha;
    }

    @SuppressLint("SimpleDateFormat")
    public static String dateToFecha(Long fecha) {
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
        // DateFormat.format accepts a Number and treats it as epoch milliseconds. Here the default
        // locale is used instead of the US locale used by dateToString.
        String cadenaFecha = df.format(fecha);
        return cadenaFecha;
    }

    /**
     * Truncates toward negative infinity to one decimal: 3.79 gives "3.7" and -1.23 gives "-1.3".
     * US symbols keep '.' as the separator that Double.parseDouble needs.
     */
    public static double formatDoubleTo(double value) {
        DecimalFormat df = new DecimalFormat("#.#");
        df.setRoundingMode(RoundingMode.FLOOR);
        df.setDecimalFormatSymbols(new DecimalFormatSymbols(java.util.Locale.US));
        double valueFormatted = Double.parseDouble(df.format(value));
        return valueFormatted;
    }

    public static double formatDoubleTo1(double value) {
        // Rounds to a whole number with DecimalFormat's default HALF_EVEN mode, so 2.5 gives 2 and
        // 3.5 gives 4.
        DecimalFormat df = new DecimalFormat("#");
        df.setDecimalFormatSymbols(new DecimalFormatSymbols(java.util.Locale.US));
        double valueFormatted = Double.parseDouble(df.format(value));
        return valueFormatted;
    }

    /**
     * Copies the file in 4096-byte chunks into memory. A missing file or a read error propagates
     * as IOException, and the finally block still closes the streams.
     */
    public static byte[] getFileBytes(final File file) throws IOException {
        ByteArrayOutputStream ous = null;
        InputStream ios = null;
        byte[] response = null;
        try {
            byte[] buffer = new byte[4096];
            ous = new ByteArrayOutputStream();
            ios = new FileInputStream(file);
            int read = 0;
            while ((read = ios.read(buffer)) != -1) {
                ous.write(buffer, 0, read);
            }
        } catch (OutOfMemoryError memory) {
            // If memory runs out after the output stream exists, the finally block returns the
            // bytes gathered so far.
            log(TAG, memory);
        } finally {
            if (ous != null) {
                try {
                    ous.close();
                    // Closing a ByteArrayOutputStream has no effect on its contents, so
                    // toByteArray still returns all written bytes after close.
                    response = ous.toByteArray();
                    ous.flush();
                } catch (final IOException io) {
                    log(TAG, io);
                }
            }
            if (ios != null) {
                try {
                    ios.close();
                } catch (final IOException io) {
                    log(TAG, io);
                }
            }
        }
        return response;
    }

    /**
     * Accepts an optional leading '-' followed only by digits. null, "", "-", "+5" and "1.5" are
     * all rejected. Character.isDigit also accepts non-ASCII Unicode digits.
     */
    public static boolean esNumero(String cadena) {
        if (cadena == null || cadena.isEmpty()) {
            return false;
        }
        int inicio = 0;
        if (cadena.charAt(0) == '-') {
            if (cadena.length() > 1) {
                ++inicio;
            } else {
                return false;
            }
        }
        for (int i = inicio; i < cadena.length(); i++) {
            if (!Character.isDigit(cadena.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static void swap(int[] a, int i, int j) {
        int t = a[i];
        a[i] = a[j];
        a[j] = t;
    }

    public static boolean isMyServiceRunning(Context mContext, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name against the running services the system reports.
        // Integer.MAX_VALUE asks for the whole list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOnline(Context mContext) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as online. No active network gives false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static Bitmap getBitMap(String urlImagen) {
        Bitmap bitmapR = null;
        Bitmap bitmap = decodeSampledBitmapFromFile(urlImagen);
        // A file that cannot be decoded yields null. Otherwise the result is forced to exactly
        // ancho x alto, so aspect ratio is not kept.
        if (bitmap != null)
            bitmapR = Bitmap.createScaledBitmap(bitmap, ancho, alto, true);
        return bitmapR;
    }

    private static Bitmap decodeSampledBitmapFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the image size into outWidth and outHeight without allocating
        // pixels. The second pass decodes with the computed sample size.
        options.inJustDecodeBounds = true;
        Bitmap bitmap;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, ancho, alto);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, options);
        // The decoded bitmap is already stretched to ancho x alto here, before getBitMap scales it
        // again.
        return bitmap != null ? redimensionarImagenMaximo(bitmap, ancho, alto) : null;
    }

    /**
     * Uses the smaller of the rounded ratios so that neither side drops well below the request.
     * For 4000x3000 against 300x300, the height ratio is 10 and the width ratio is round(13.33) =
     * 13, so the result is 10. An unreadable file leaves both sizes at -1, which gives 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                             int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    private static Bitmap redimensionarImagenMaximo(Bitmap mBitmap, float newWidth, float newHeigth) {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        // Each axis is scaled independently to hit the exact size. For example, 500x375 scales by
        // 0.6 and 0.8 to become 300x300.
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeigth / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix, false);
    }

    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        // The input bitmap is recycled here, so callers must not draw or reuse it after encoding.
        image.recycle();
        // Base64.DEFAULT inserts line breaks into the output.
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Input is in milliseconds. 3,725,000 gives "01:02:05". Hours are not capped, so 90,000,000
     * gives "25:00:00".
     */
    public static String convertSecondsToHMmSs(long millis) throws Exception {
        final String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        return hms;
    }

    /**
     * Each unit is an integer division of the same input, and the first unit that is still 0 picks
     * the branch. For example, 90,000 ms gives 1 minute, so the result is "Hace 1 minuto".
     * Negative input falls into the first branch.
     */
    public static String getFriendlyTimeShort(long timeDifferenceMilliseconds) {
        long diffSeconds = timeDifferenceMilliseconds / 1000;
        long diffMinutes = timeDifferenceMilliseconds / (60 * 1000);
        long diffHours = timeDifferenceMilliseconds / (60 * 60 * 1000);
        long diffDays = timeDifferenceMilliseconds / (60 * 60 * 1000 * 24);
        long diffWeeks = timeDifferenceMilliseconds / (60 * 60 * 1000 * 24 * 7);
        // A month is taken as 30.41666666 days, which is 365 divided by 12.
        long diffMonths = (long) (timeDifferenceMilliseconds / (60 * 60 * 1000 * 24 * 30.41666666));
        // The 60L literal makes this product long. The year's 31,536,000,000 ms would overflow
        // int.
        long diffYears = timeDifferenceMilliseconds / (60L * 60 * 1000 * 24 * 365);
        if (diffSeconds < 1)
            return "Hace menos de un minuto";
        else if (diffMinutes < 1) {
            if (diffSeconds == 1)
                return "Hace " + diffSeconds + " segundo";
            else
                return "Hace " + diffSeconds + " segundos";
        } else if (diffHours < 1) {
            if (diffMinutes == 1)
                return "Hace " + diffMinutes + " minuto";
            else
                return "Hace " + diffMinutes + " minutos";
        } else if (diffDays < 1)
            return "Hace " + diffHours + " horas";
        else if (diffWeeks < 1)
            return "Hace " + diffDays + " dias";
        else if (diffMonths < 1)
            return "Hace " + diffWeeks + " semana";
        else if (diffYears < 1)
            return "Hace " + diffMonths + " meses";
        else
            return "Hace " + diffYears + " a\u00f1os";
    }

    public static boolean validaCorreo(String correo) {
        // The pattern is recompiled on every call. A null correo throws from matcher, and the
        // whole string must match, not just a part.
        Pattern pattern = Pattern.compile(Parametro.PATRON_CORREO);
        Matcher matcher = pattern.matcher(correo);
        return matcher.matches();
    }
}
