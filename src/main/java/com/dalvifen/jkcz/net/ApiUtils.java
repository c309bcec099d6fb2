package com.dalvifen.jkcz.net;

import java.util.Map;
import java.util.TreeMap;

public class ApiUtils {

    /**
     * The URL followed by its parameters sorted by name, so the same parameters in any order give
     * the same key: "http://h/p?a=1&b=2".
     */
    public static String getCacheUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            sb.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
            separator = '&';
        }
        return sb.toString();
    }
}
