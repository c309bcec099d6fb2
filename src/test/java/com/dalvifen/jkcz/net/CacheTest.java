/*
 * Checks the cache of responses keyed by request URL: saving, reading back directly or through a
 * callback, removal, full cleaning and cleaning by age. The DAO singleton is cleared before each
 * test so it opens its database against the current application context. One helper rewrites a
 * row's stored time directly to age it.
 */
package com.dalvifen.jkcz.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.dalvifen.jkcp.TestServer;
import com.dalvifen.jkcz.util.MD5;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    private static final String A = "http://api.recipes.example/Api/Cuisine/menu/appid/YOUR_APP_ID/id/1";
    private static final String B = "http://api.recipes.example/Api/Cuisine/menu/appid/YOUR_APP_ID/id/2";
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        Field dao = CommonDao.class.getDeclaredField("mInstance");
        dao.setAccessible(true);
        dao.set(null, null);
        ctx = RuntimeEnvironment.getApplication();
    }

    @Test
    public void savedValueReadsBackThroughBothForms() {
        CacheManager.saveCacheInfo(ctx, A, "旧的");
        // The second save under the same URL is the value that reads back.
        CacheManager.saveCacheInfo(ctx, A, "{\"list\":[\"红烧肉\"]}");
        assertEquals("{\"list\":[\"红烧肉\"]}", CacheManager.getCacheInfo(ctx, A));
        assertNull(CacheManager.getCacheInfo(ctx, B));

        List<String> heard = new ArrayList<>();
        CacheManager.getCacheInfo(ctx, A, 5, (code, data) -> heard.add(code + ":" + data));
        // The callback form hands over the request code with the data on a hit and is not called
        // at all on a miss, so only one entry is heard.
        CacheManager.getCacheInfo(ctx, B, 6, (code, data) -> heard.add(code + ":" + data));
        assertEquals(List.of("5:{\"list\":[\"红烧肉\"]}"), heard);

        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // With no active network, saving B still leaves B reading null.
        CacheManager.saveCacheInfo(ctx, B, "offline");
        assertNull(CacheManager.getCacheInfo(ctx, B));
    }

    @Test
    public void removeDropsOneEntryAndCleanAllDropsTheRest() {
        CacheManager.saveCacheInfo(ctx, A, "a");
        CacheManager.saveCacheInfo(ctx, B, "b");
        CacheManager.removeCacheInfo(ctx, A);
        assertNull(CacheManager.getCacheInfo(ctx, A));
        assertEquals("b", CacheManager.getCacheInfo(ctx, B));

        CommonDao.getInstance(ctx).cleanAll();
        assertNull(CacheManager.getCacheInfo(ctx, B));
    }

    @Test
    public void cleanDurationDropsOnlyEntriesOlderThanThreeDays() throws Exception {
        // Three days is 259,200,000 ms; A is set one minute younger than that and B one minute
        // older.
        long threeDays = 3L * 24 * 3600 * 1000;
        long now = System.currentTimeMillis();
        // the kept row comes first, so the cleaner has judged it before the old row disappears
        CacheManager.saveCacheInfo(ctx, A, "kept");
        CacheManager.saveCacheInfo(ctx, B, "old");
        setRecordTime(A, now - threeDays + 60000);
        setRecordTime(B, now - threeDays - 60000);

        CommonDao.getInstance(ctx).cleanDuration();
        // cleanDuration finishes in the background, hence polling for B to vanish before checking
        // A.
        TestServer.waitFor(() -> CacheManager.getCacheInfo(ctx, B) == null);
        assertEquals("kept", CacheManager.getCacheInfo(ctx, A));
    }

    private void setRecordTime(String url, long time) throws Exception {
        Field field = CommonDao.class.getDeclaredField("mDb");
        field.setAccessible(true);
        SQLiteDatabase db = (SQLiteDatabase) field.get(CommonDao.getInstance(ctx));
        // Rows are keyed by the MD5 of the URL, so the same hashing finds the row to age.
        db.execSQL("update common_data set record_time = ? where common_key = ?",
                new Object[]{time, MD5.toMD5(url)});
    }
}
