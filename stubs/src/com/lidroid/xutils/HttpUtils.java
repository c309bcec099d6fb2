/*
 * Each send gets a thread of its own, with no cap on how many run at once, and reports a single
 * onLoading after the whole body is read. xUtils instead queues requests on a shared worker pool
 * and reports progress while reading.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Replacement for the xUtils HTTP library, which no registry here serves: sends the request on a
 * worker thread and calls back on the main thread, onFailure for an error status or no answer.
 */
public class HttpUtils {
    private static final int TIMEOUT = 15000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<String> callBack) {
        callBack.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method.name());
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    final int status = conn.getResponseCode();
                    if (status < 200 || status >= 300) {
                        final String msg = status + " " + conn.getResponseMessage();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFailure(new HttpException(status, msg, null), msg);
                            }
                        });
                        return;
                    }
                    final long total = conn.getContentLengthLong();
                    final String body;
                    try (InputStream in = conn.getInputStream()) {
                        body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onLoading(total, total, false);
                            callBack.onSuccess(new ResponseInfo<String>(body));
                        }
                    });
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(0, e.getMessage(), e), e.getMessage());
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
