/*
 * Lazily created singleton wrapping one AndroidHttpClient that performs GET requests with
 * caller-supplied headers and fixed per-request timeouts. The response is returned as is, so the
 * caller owns it and must consume its entity.
 */
package com.dalvifen.jkcz.net;

import android.net.http.AndroidHttpClient;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 读取信息
 *
 */

public class HttpClientStack {

    private HttpClient mClient;
    private static HttpClientStack instance;
    private static Object obj = new Object();

    private HttpClientStack() {

        mClient = AndroidHttpClient.newInstance("ShowNail");
    }

    /**
     * Double-checked locking on obj keeps concurrent first callers from creating two clients.
     */
    public static HttpClientStack getInstance() {
        if (instance == null) {
            synchronized (obj) {
                if (instance == null) {
                    instance = new HttpClientStack();
                }
            }
        }
        return instance;
    }

    public HttpResponse performRequest(String urlString,
                                       Map<String, String> additionalHeaders) throws ClientProtocolException,
            IOException {
        // get请求
        HttpUriRequest httpRequest = new HttpGet(urlString);
        addHeaders(httpRequest, additionalHeaders);
        // 设置连接超时和 Socket 超时
        HttpParams httpParams = httpRequest.getParams();
        // Set on the request's own params, so these 5000 ms connect and 20000 ms read limits apply
        // to this request only.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        return mClient.execute(httpRequest);
    }

    /**
     * The map must not be null; pass an empty map for no extra headers. setHeader replaces any
     * header already set under the same name.
     */
    private static void addHeaders(HttpUriRequest httpRequest,
                                   Map<String, String> headers) {
        for (String key : headers.keySet()) {
            httpRequest.setHeader(key, headers.get(key));
        }
    }
}
