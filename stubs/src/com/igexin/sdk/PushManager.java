package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push service SDK, which is not rebuilt here: initialize only logs the call.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        Log.d("PushManager", "initialize " + context.getPackageName());
    }
}
