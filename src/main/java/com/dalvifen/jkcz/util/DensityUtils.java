package com.dalvifen.jkcz.util;

import android.content.Context;

public class DensityUtils {

    /**
     * Rounds to the nearest pixel. For example, 10 dip at density 1.5 gives 15.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
