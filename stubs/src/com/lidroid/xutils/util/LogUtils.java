package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Part of the replacement for the xUtils HTTP library: debug logging.
 */
public class LogUtils {
    public static void d(String content) {
        Log.d("xUtils", content);
    }
}
