/*
 * Persists cached strings in a single SQLite table through a process-wide singleton. Each URL is
 * hashed with MD5 into the key column, and each value passes through Utilities.encryptionCache
 * before storage and decryptionCache on read, so callers only deal with plain URLs and text.
 * saveData performs an upsert by checking isExist before choosing update or insert, removeCache
 * and get hash the URL the same way, and cleanDuration prunes rows by their stored timestamp on a
 * background thread. Database errors are logged or printed and turned into false, null or a no-op
 * rather than thrown.
 */
package com.dalvifen.jkcz.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dalvifen.jkcz.util.LogUtils;
import com.dalvifen.jkcz.util.MD5;
import com.dalvifen.jkcz.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class CommonDao {

    private static final String TAG = CommonDao.class.getSimpleName();
    private static CommonDao mInstance;

    private SQLiteDatabase mDb;
    private static final String COMMON_KEY = "common_key";
    private static final String COMMON_VALUE = "common_value";
    private static final String RECORD_TIME = "record_time";
    private static final String TABLE_NAME = "common_data";

    /**
     * The table is created here if absent, so every other method may assume it exists once
     * getInstance has returned.
     */
    private CommonDao(Context ctx) {
        mDb = new DatabaseHelper(ctx).getReadableDatabase();

        String cacheSql = "create table if not exists " + TABLE_NAME + " (_id integer primary key autoincrement, "
                + COMMON_KEY + " text, "
                + COMMON_VALUE + " text, "
                + RECORD_TIME + " text);";

        LogUtils.debug(TAG, cacheSql);
        mDb.execSQL(cacheSql);
    }

    /**
     * Synchronized so concurrent first calls build one instance; the Context of the first call is
     * the one used to open the database.
     */
    public synchronized static CommonDao getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new CommonDao(ctx);
        }

        return mInstance;
    }

    /**
     * Empty URL or data is ignored, so an entry can't be cleared by saving an empty string.
     * Synchronized so the isExist check and the following write aren't interleaved with another
     * save or remove.
     */
    public synchronized void saveData(String url, String data) {

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(data)) {
            return;
        }

        String md5Key = MD5.toMD5(url);
        String md5Value = Utilities.encryptionCache(data);
        if (isExist(md5Key)) {
            updateCache(md5Key, md5Value);
        } else {
            saveCache(md5Key, md5Value);
        }
    }

    /**
     * Expects an already hashed key. Returns true when count(*) is non-zero; a failed query or an
     * empty cursor yields false.
     */
    public boolean isExist(String key) {
        try {
            String bindSql = "select count(*) from " + TABLE_NAME + " where "
                    + COMMON_KEY + "=?;";
            String[] bindParams = new String[]{key};

            Cursor cursor = mDb.rawQuery(bindSql, bindParams);
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        return cursor.getLong(0) != 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "select count(*) from common data erry...", e);
        }

        return false;
    }

    private void saveCache(String key, String value) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(COMMON_KEY, key);
            cv.put(COMMON_VALUE, value);
            // The time goes into a text column; findAll reads it back with getLong for the age
            // check.
            cv.put(RECORD_TIME, System.currentTimeMillis());
            mDb.insert(TABLE_NAME, null, cv);
        } catch (Exception e) {
            LogUtils.error(TAG, "Save common data erry...", e);
        }
    }

    private void updateCache(String key, String data) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(COMMON_KEY, key);
            cv.put(COMMON_VALUE, data);
            cv.put(RECORD_TIME, System.currentTimeMillis());
            // Rewrites every row with this key, including its timestamp, so an update restarts the
            // entry's age.
            mDb.update(TABLE_NAME, cv, COMMON_KEY + "=?", new String[]{key});
        } catch (Exception e) {
            LogUtils.error(TAG, "update common data erry...", e);
        }
    }

    /**
     * Deletes only when a row with the hashed key already exists.
     */
    public synchronized void removeCache(String url) {
        if (!TextUtils.isEmpty(url)) {
            String md5Key = MD5.toMD5(url);
            String bindSql = COMMON_KEY + "=?";
            String[] bindParams = new String[]{md5Key};
            if (isExist(md5Key)) {
                try {
                    mDb.delete(TABLE_NAME, bindSql, bindParams);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hashes the URL like saveData and decrypts the first matching row's value; an empty stored
     * value, no row or any error gives null. The cursor is closed in finally even on the early
     * return.
     */
    public String get(String url) {
        String md5Key = MD5.toMD5(url);
        String bindSql = "select * from  "
                + TABLE_NAME
                + " where "
                + COMMON_KEY
                + "=?";

        String[] bindParams = new String[]{md5Key};

        try {
            Cursor cursor = mDb.rawQuery(bindSql, bindParams);
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        String content = cursor.getString(cursor.getColumnIndex(COMMON_VALUE));
                        if (!TextUtils.isEmpty(content)) {
                            return Utilities.decryptionCache(content);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    class Common {
        public String key;
        public String value;
        public long time;
    }

    /**
     * Column order in the projection fixes the indices 0, 1 and 2 read below. A failed query
     * returns whatever rows were read so far, possibly none.
     */
    private List<Common> findAll() {
        List<Common> commonList = new ArrayList<Common>();
        Cursor cursor = null;
        try {
            cursor = mDb.query(TABLE_NAME,
                    new String[]{COMMON_KEY, COMMON_VALUE, RECORD_TIME},
                    null, null, null, null, null);


            while (cursor.moveToNext()) {
                Common cm = new Common();
                cm.key = cursor.getString(0);
                cm.value = cursor.getString(1);
                cm.time = cursor.getLong(2);
                commonList.add(cm);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "select all from common data erry...", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return commonList;
    }

    private void delete(String key) {
        try {
            mDb.delete(TABLE_NAME, COMMON_KEY + "=?", new String[]{key});
        } catch (Exception e) {
            LogUtils.error(TAG, "delete from common data by key erry...", e);
        }
    }

    public synchronized void cleanAll() {
        try {
            String sql = "delete from " + TABLE_NAME;
            mDb.execSQL(sql);
        } catch (Exception e) {
            LogUtils.error(TAG, "delete from common all data erro...", e);
        }
    }


    /**
     * Runs unsynchronized on a new thread for each call. The comparison is strict: a row recorded
     * at time t is kept while now minus t equals 259200000 and deleted once it exceeds it.
     * Exceptions are swallowed.
     */
    public void cleanDuration() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Common> commonList = findAll();
                    if (commonList == null || commonList.size() == 0) {
                        return;
                    }
                    for (Common comm : commonList) {
                        long curTime = System.currentTimeMillis();
                        // entries older than three days are removed
                        if ((curTime - comm.time) > 259200000L) {
                            delete(comm.key);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }
}
