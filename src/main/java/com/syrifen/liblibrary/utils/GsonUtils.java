/*
 * Wraps one shared Gson instance for JSON conversion and recreates it on demand if the field is
 * ever null. fromJsonList and fromJson treat an empty string or the literal text "null" as no
 * data.
 */
package com.syrifen.liblibrary.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Gson工具类
 */
public class GsonUtils {
    
    private static Gson gson = new Gson();

    public static Gson getGson() {
        ensureGson();
        return gson;
    }

    /**
     * Returns an empty list for empty or "null" input. Elements are converted one at a time, so if
     * element 3 of 5 fails, the list holds elements 1 and 2 and the error is only printed.
     */
    public static <T> ArrayList<T> fromJsonList(String jsonArray, Class<T> modelClass) {
        ArrayList<T> list = new ArrayList<T>();

        if (!TextUtils.isEmpty(jsonArray) && !TextUtils.equals(jsonArray, "null")) {

            ensureGson();
            try {
                JsonArray array = new JsonParser().parse(jsonArray).getAsJsonArray();
                for (JsonElement jsonElement : array) {
                    list.add(gson.fromJson(jsonElement, modelClass));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static String toJson(Object obj) {
        ensureGson();
        return gson.toJson(obj);
    }

    /**
     * Returns null for empty or "null" input. Malformed JSON is not caught here, so Gson's parse
     * exception reaches the caller.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        ensureGson();
        if (!TextUtils.isEmpty(json) && !TextUtils.equals(json, "null")) {
            return gson.fromJson(json, classOfT);
        }
        return null;
    }

    private static void ensureGson() {
        if (gson == null) {
            synchronized (GsonUtils.class) {
                if (gson == null) {
                    gson = new Gson();
                }
            }
        }
    }
}
