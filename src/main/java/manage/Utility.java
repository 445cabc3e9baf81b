/*
 * Static helpers used throughout the app: logging under one tag, conversion of design units to
 * device pixels, screen measures, colour parsing, hashing, SQL quoting, file reads and reflective
 * field lookup. The dp and percentage conversions read the system display metrics, while
 * getScreenWidth and getScreenHeight read the metrics of the context they are given.
 */
package manage;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class Utility {

    public static Activity mainActivity;
    public static Context context;

    public static void Log(String message) {
        Log.d("vnp2", message);
    }

    /**
     * The system resources give the device's metrics without needing any context.
     */
    private static DisplayMetrics metrics() {
        return android.content.res.Resources.getSystem().getDisplayMetrics();
    }

    // Sizes in the code are design units (dp); these give device pixels.
    public static float convertPxToDpi(float px) {
        // Multiplies by density: 16 at density 2.0 gives 32.0 pixels.
        return px * metrics().density;
    }

    public static int convertPxToDpiInt(float px) {
        // Truncates toward zero: 15 at density 1.5 gives 22.5, returned as 22.
        return (int) convertPxToDpi(px);
    }

    // The scaled variant follows the user's font size, for text sizes.
    public static int convertScaledPxToDpi(float px) {
        return (int) (px * metrics().scaledDensity);
    }

    public static int convertDpiToPixel(int dp) {
        // Same conversion as convertPxToDpiInt: 10 at density 3 gives 30.
        return convertPxToDpiInt(dp);
    }

    public static int getNextViewId() {
        return View.generateViewId();
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    public static boolean isTablet(Context ctx) {
        // Screen size classes are ordered values under the mask, so both large and xlarge screens
        // count as tablets.
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenPercentWidth(float fraction) {
        // A fraction of 0.5 on a 1080-pixel-wide display gives 540.
        return (int) (metrics().widthPixels * fraction);
    }

    public static int getScreenPercentHeight(float fraction) {
        return (int) (metrics().heightPixels * fraction);
    }

    public static int convertHexToColor(String hex) {
        // Any '#' is stripped and a single one is prepended, so "ff0000" and "#ff0000" parse
        // alike; text that is not a colour makes Color.parseColor throw IllegalArgumentException.
        return Color.parseColor("#" + hex.replace("#", ""));
    }

    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes the digest a positive number, and %032x pads with leading zeros, so
            // the result is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // Doubles single quotes, so the value stays inside a SQL string literal
    public static String addSlashes(String s) {
        if (s == null)
            return "";
        // O'Brien becomes O''Brien; null gives an empty string.
        return s.replace("'", "''");
    }

    public static String getFilePath(Context ctx) {
        return ctx.getFilesDir().getAbsolutePath() + File.separator;
    }

    public static byte[] readContentFile(String path) {
        try {
            return FileUtils.readFileToByteArray(new File(path));
        } catch (IOException e) {
            Log("CAN'T READ " + path);
            // Callers get null when the file is missing or unreadable.
            return null;
        }
    }

    public static String getVersionCode(Context ctx) {
        try {
            return String.valueOf(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    // An id made once per install and kept
    public static String getUdid() {
        String udid = Versioning.get("udid");
        // When the stored value is empty, a new random UUID is made and saved, so later calls
        // return the same id.
        if (udid.length() == 0) {
            udid = UUID.randomUUID().toString();
            Versioning.getIstance().setValue("udid", udid);
        }
        return udid;
    }

    // Reads the static field named key of the class, or of its superclasses when inherited is true
    public static Object getObject(Class<?> cls, String key, boolean inherited) {
        // With inherited false, c becomes null after the first pass, so only cls is searched;
        // otherwise the nearest class that declares the field wins.
        for (Class<?> c = cls; c != null; c = inherited ? c.getSuperclass() : null) {
            try {
                Field field = c.getDeclaredField(key);
                field.setAccessible(true);
                // Reading with a null target only works for static fields.
                return field.get(null);
            } catch (NoSuchFieldException | IllegalAccessException e) {
            }
        }
        return null;
    }

    public static int getCurrentTimestamp() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static Bitmap getBitmap(File file) {
        // decodeFile returns null when the file is missing or is not a decodable image.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static void deleteDirectory(File dir) {
        // Deletes recursively and ignores any failure.
        FileUtils.deleteQuietly(dir);
    }
}
