/*
 * Turns JSON text into an object of the type a TypeToken names, using one shared Gson.
 */
package com.dalvifen.jkcz.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T json2Bean(String json, TypeToken<T> typeToken) {
        return GSON.fromJson(json, typeToken.getType());
    }
}
