/*
 * Builds one HTTP request through chained setters and runs it on a shared fixed pool of three
 * threads with one shared Apache HttpClient, both held in static fields created by the first
 * construction. excute dispatches to get or post by the method string; a pool thread sends the
 * request, dataResponse turns the status and body into a result, and that result is posted through
 * mHandler so the DataRequestListener runs on the thread that created the request. POST
 * additionally falls back to the CacheManager entry for its cache key when the network is down.
 * Without a listener, both methods send the request and discard the response.
 */
package com.dalvifen.jkcz.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dalvifen.jkcz.util.NetworkUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DataRequest {


    private int mRequestCode;
    private DataRequestListener mLister;
    private Map<String, String> mParams;
    private String mUrl;
    private String mMethod;
    private Context mContext;
    private final static int HANDLER_RESPSONSE = 1;


    /**
     * Set on the pool thread by dataResponse and read in the runnable it posts to the handler
     * thread.
     */
    private String mReponseInfo = null;
    private final static int THREAD_COUNT = 3;
    /**
     * Shared by every instance; the thread-safe connection manager lets the three pool threads use
     * it at once.
     */
    public static HttpClient mHttpClient;
    public static ExecutorService mThreadPool;
    /**
     * Connect and read timeouts in milliseconds, applied when mHttpClient is first built.
     */
    private static int CONNECTION_TIMEOUT = 10000;
    private static int SOCKET_TIMEOUT = 10000;


    /**
     * Created without a Looper argument, so it binds to the Looper of the thread constructing the
     * DataRequest; create must therefore be called on a thread that has one, such as the main
     * thread. Messages with what HANDLER_RESPSONSE carry the status in arg1 and the body in obj;
     * 200 goes to responseSuccess with a null cache URL, anything else to responseFail.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_RESPSONSE: {
                    int status = msg.arg1;
                    String result = (String) msg.obj;
                    if (status == 200) {
                        mLister.responseSuccess(status, mRequestCode, result, null);
                    } else {
                        mLister.responseFail(status, mRequestCode, result);
                    }
                    break;
                }
            }
        }

        ;
    };

    /**
     * The no-argument constructor is invoked only for its effect on the static client and pool;
     * the object it makes is discarded.
     */
    private DataRequest(Context context) {
        mContext = context;
        new DataRequest();
    }

    /**
     * Setup runs only while mHttpClient is null, and the pool is created in the same branch, so
     * both exist after the first instance. Plain HTTP uses port 80 and HTTPS port 443 with the
     * default SSL socket factory.
     */
    private DataRequest() {

        if (mHttpClient == null) {
            try {
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
                HttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params,
                        CONNECTION_TIMEOUT);

                HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory
                        .getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", sf, 443));
                ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
                        schemeRegistry);

                mHttpClient = new DefaultHttpClient(cm, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mThreadPool == null) {
                mThreadPool = Executors.newFixedThreadPool(THREAD_COUNT);
            }
        }
    }

    /**
     * Each call returns a new request object; the setters below return it so calls can be chained
     * before excute.
     */
    public static DataRequest create(Context context) {
        return new DataRequest(context);
    }

    public DataRequest setCallback(DataRequestListener callback) {
        this.mLister = callback;
        return this;
    }

    public DataRequest setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    public DataRequest setRequestCode(int requestCode) {
        this.mRequestCode = requestCode;
        return this;
    }

    public DataRequest setParameters(Map<String, String> params) {
        this.mParams = params;
        return this;
    }

    public DataRequest setMethod(String method) {
        this.mMethod = method;
        return this;
    }

    /**
     * The method name is matched case-insensitively; any other value sends nothing, and a null
     * method throws inside the try and is only printed.
     */
    public void excute() {
        try {
            if (mMethod.equalsIgnoreCase("get")) {
                get();
            } else if (mMethod.equalsIgnoreCase("post")) {
                post();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A shut-down pool is replaced before submitting, so later requests still run after
     * mThreadPool has been shut down.
     */
    public void get() {
        if (mLister != null) {
            if (mThreadPool.isShutdown()) {
                mThreadPool = Executors.newFixedThreadPool(THREAD_COUNT);
            }
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpGet m = new HttpGet(mUrl);
                        HttpResponse response = mHttpClient.execute(m);
                        dataResponse(response, mHandler, null);
                    } catch (final Exception e) {
                        e.printStackTrace();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mLister.responseFail(0, mRequestCode, e.getMessage());
                            }
                        });
                    }
                }

            });
        } else {
            // Without a listener the request is fire-and-forget and the response is discarded,
            // its body read to free the pooled connection.
            if (mThreadPool.isShutdown()) {
                mThreadPool = Executors.newFixedThreadPool(THREAD_COUNT);
            }
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpGet m = new HttpGet(mUrl);
                        EntityUtils.consume(mHttpClient.execute(m).getEntity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The cache key is computed from both the URL and the parameters before any network check.
     */
    public void post() {
        if (mLister != null) {
            final String cacheUrl = ApiUtils.getCacheUrl(mUrl, mParams);
            // Offline with a context, the listener is called at once on the calling thread instead
            // of through mHandler: a non-empty cache entry counts as status 200 with the cache
            // key, otherwise status 0 with the empty or null entry.
            if (mContext != null && !NetworkUtil.isNetworkAvailable(mContext)) {
                String cacheInfo = CacheManager.getCacheInfo(mContext, cacheUrl);
                if (TextUtils.isEmpty(cacheInfo)) {
                    mLister.responseFail(0, mRequestCode, cacheInfo);
                } else {
                    mLister.responseSuccess(200, mRequestCode, cacheInfo, cacheUrl);
                }
            } else {
                if (mThreadPool.isShutdown()) {
                    mThreadPool = Executors.newFixedThreadPool(THREAD_COUNT);
                }
                mThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        HttpPost m = new HttpPost(mUrl);
                        try {
                            addFormEntityToHttpPost(m);
                            HttpResponse response = mHttpClient.execute(m);
                            dataResponse(response, mHandler, cacheUrl);
                        } catch (final IOException e) {
                            e.printStackTrace();
                            // as in get: status 0, no HTTP response
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mLister.responseFail(0, mRequestCode, e.getMessage());
                                }
                            });
                        }
                    }

                });
            }
        } else {
            if (mThreadPool.isShutdown()) {
                mThreadPool = Executors.newFixedThreadPool(THREAD_COUNT);
            }
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpPost m = new HttpPost(mUrl);
                        addFormEntityToHttpPost(m);
                        EntityUtils.consume(mHttpClient.execute(m).getEntity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Encodes every map entry as an application/x-www-form-urlencoded UTF-8 body in map iteration
     * order; for example a=1 and b=x y become a=1&b=x+y. A null or empty map leaves the request
     * without an entity, so the POST goes out with no body.
     */
    private void addFormEntityToHttpPost(HttpPost m) throws UnsupportedEncodingException {
        if (mParams != null && mParams.size() > 0) {
            List<NameValuePair> lstNVPs = new ArrayList<NameValuePair>();
            for (String key : mParams.keySet()) {
                String value = mParams.get(key);
                lstNVPs.add(new BasicNameValuePair(key, value));
            }
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(lstNVPs, "UTF-8");
            m.setEntity(entity);
        }
    }

    /**
     * The body is read only for status 200; a read failure leaves the result null but still
     * reports success. 404, 500 and any other status each map to a fixed message in place of the
     * body. cacheUrl is passed through to responseSuccess and is null for GET.
     */
    private void dataResponse(HttpResponse response, Handler handler, String cacheUrl) {

        final HttpEntity entity = response.getEntity();
        final int status = response.getStatusLine().getStatusCode();
        mReponseInfo = null;
        if (status == 200) {
            try {
                mReponseInfo = EntityUtils.toString(entity, "UTF-8");
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (status == 404) {
            mReponseInfo = "访问路径出错";
        } else if (status == 500) {
            mReponseInfo = "服务器出错";
        } else {
            mReponseInfo = "网络失败";
        }
        if (status != 200) {
            // frees the connection, which the shared pool would otherwise keep
            try {
                EntityUtils.consume(entity);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Posted through mHandler rather than the handler argument; every caller here passes
        // mHandler, so both are the same object.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (status == 200) {
                    mLister.responseSuccess(status, mRequestCode, mReponseInfo, cacheUrl);
                } else {
                    mLister.responseFail(status, mRequestCode, mReponseInfo);
                }
            }

        });
    }

}
