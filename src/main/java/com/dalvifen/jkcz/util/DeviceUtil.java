package com.dalvifen.jkcz.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class DeviceUtil {

    /**
     * The memory the system has free, in bytes.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    /**
     * From the heap this process may use: 3 below 32 MB (little memory), 2 below 64 MB, else 1.
     */
    public static int getMemoryLevel() {
        long maxMb = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        if (maxMb < 32) {
            return 3;
        }
        return maxMb < 64 ? 2 : 1;
    }

    public static int getSDKVersionInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getUserAgent(Context context) {
        return context.getPackageName() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
