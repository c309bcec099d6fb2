/*
 * Thin static facade over the CommonDao singleton that stores, reads and deletes cached response
 * text keyed by a URL string. Reads and deletes do nothing, or return null, for a null context or
 * an empty URL.
 */
package com.dalvifen.jkcz.net;

import android.content.Context;
import android.text.TextUtils;

import com.dalvifen.jkcz.util.NetworkUtil;

public class CacheManager {

    /**
     * Nothing is written while the network is unavailable.
     */
    public static void saveCacheInfo(final Context context, final String url, final String info) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            CommonDao.getInstance(context).saveData(url, info);
        }
    }


    /**
     * The listener is called synchronously, and only on a non-empty hit; a miss produces no
     * callback at all.
     */
    public static void getCacheInfo(final Context context, final String url, final int requestCode, final DataCacheListener cacheListener) {

        if (context != null && !TextUtils.isEmpty(url) && cacheListener != null) {
            String cacheData = CommonDao.getInstance(context).get(url);
            if (!TextUtils.isEmpty(cacheData)) {
                cacheListener.responseCacheSuccess(requestCode, cacheData);
            }
        }
    }

    public static String getCacheInfo(final Context context, final String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            return CommonDao.getInstance(context).get(url);
        }
        return null;
    }

    public static void removeCacheInfo(final Context context, final String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            CommonDao.getInstance(context).removeCache(url);
        }
    }

    public interface DataCacheListener {
        void responseCacheSuccess(int requestCode, String cacheData);
    }
}
