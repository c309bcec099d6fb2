/*
 * Wraps android.util.Log at info, debug and error levels, substituting a fixed default tag
 * whenever the given tag is null or empty. A private helper logs long strings at info level in
 * chunks of MAX_LOG_SIZE characters.
 */
package com.dalvifen.jkcz.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * 对相关log信息的打印
 */
public class LogUtils {
    public static final boolean DEBUG = true;
    private static final String TAG = "com.leho.manicure";

    /** One K. */
    private static final int MAX_LOG_SIZE = 1000;

    public static void info(String tag, String msg) {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to TAG.
        if (!TextUtils.isEmpty(tag)) {
            Log.i(tag, msg);
        } else {
            Log.i(TAG, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (!TextUtils.isEmpty(tag)) {
            Log.d(tag, msg);
        } else {
            Log.d(TAG, msg);
        }
    }

    public static void error(String tag, String message) {
        if (!TextUtils.isEmpty(tag)) {
            Log.e(tag, message);
        } else {
            Log.e(TAG, message);
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (!TextUtils.isEmpty(tag)) {
            Log.e(tag, message, throwable);
        } else {
            Log.e(TAG, message, throwable);
        }
    }

    @SuppressWarnings("unused")
    private static void i(String tag, String string) {
        String log = string;

        // Chunk count is length / 1000 + 1; for example 2500 characters give 3 chunks: 0–1000,
        // 1000–2000 and 2000–2500.
        int loop = (string.length() / MAX_LOG_SIZE) + 1;

        for (int i = 0; i < loop; i++) {
            int start = i * MAX_LOG_SIZE;
            // The end is clamped to the string length so the last chunk does not run past it.
            int end = (i + 1) * MAX_LOG_SIZE > string.length() ? string.length() : (i + 1) * MAX_LOG_SIZE;
            log = string.substring(start, end);
            Log.i(tag, log);
        }
    }
}
