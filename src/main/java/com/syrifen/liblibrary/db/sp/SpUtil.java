/*
 * Each call opens the named preferences file through the library's application context, so any
 * file and key can be read or written without a Context at hand. Booleans and strings map straight
 * onto SharedPreferences, and objects round-trip through a Base64 string written with putString
 * and read with getString.
 */
package com.syrifen.liblibrary.db.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.syrifen.liblibrary.utils.LibUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences by file name (first argument) and key. Objects are stored Java-serialized,
 * Base64-encoded, as a string.
 */
public class SpUtil {

    private static SharedPreferences sp(String spName) {
        // MODE_PRIVATE keeps the file readable by this app only.
        return LibUtils.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static void putBoolean(String spName, String key, boolean value) {
        // apply writes to disk in the background; later reads see the new value at once.
        sp(spName).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String spName, String key, boolean def) {
        return sp(spName).getBoolean(key, def);
    }

    public static void putString(String spName, String key, String value) {
        sp(spName).edit().putString(key, value).apply();
    }

    public static String getString(String spName, String key, String def) {
        return sp(spName).getString(key, def);
    }

    /**
     * obj must be Serializable (or null, which reads back as null).
     */
    public static void saveObject(Object obj, String spName, String key) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            out.close();
            // NO_WRAP gives one line with no breaks; readObject decodes with the same flag.
            putString(spName, key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            // An object that fails to serialize is not stored, so the key keeps its earlier value.
            e.printStackTrace();
        }
    }

    /**
     * Null when the key is absent or the stored object cannot be read back.
     */
    public static Object readObject(String spName, String key) {
        String value = getString(spName, key, null);
        if (value == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Bad Base64, a class that no longer matches the stored bytes, or any other read error
            // all give null.
            return null;
        }
    }
}
