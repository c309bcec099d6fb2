/*
 * Sends requests through the request builder to a local HTTP server and checks which listener
 * callback fires, with what status, text, request code and cache URL. Every request uses request
 * code 7. await idles the main looper until the Answer records a callback. The cases cover GET and
 * POST with several statuses, an unreachable port, requests without a listener and an offline POST
 * served from the cache.
 */
package com.dalvifen.jkcz.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataRequestTest {

    private Context ctx;
    private HttpServer http;
    private String base;

    /**
     * Keeps only the latest callback; kind stays null until one arrives, which is what await polls
     * on, and a failure leaves cacheUrl untouched.
     */
    static class Answer implements DataRequestListener {
        String kind;
        int status;
        int code;
        String response;
        String cacheUrl;

        public void responseSuccess(int status, int requestCode, String response, String cacheUrl) {
            set("success", status, requestCode, response);
            this.cacheUrl = cacheUrl;
        }

        public void responseFail(int status, int requestCode, String response) {
            set("fail", status, requestCode, response);
        }

        private void set(String kind, int status, int code, String response) {
            this.kind = kind;
            this.status = status;
            this.code = code;
            this.response = response;
        }
    }

    @Before
    public void setUp() throws Exception {
        Field dao = CommonDao.class.getDeclaredField("mInstance");
        dao.setAccessible(true);
        dao.set(null, null);
        ctx = RuntimeEnvironment.getApplication();
        // answers the status that ends the path, echoing the request body
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = ("got:" + new String(ex.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
            // A request to /status/404, for example, is answered with status 404 and a body of
            // got: followed by whatever was posted.
            ex.sendResponseHeaders(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)), body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        base = "http://localhost:" + http.getAddress().getPort() + "/status/";
    }

    @After
    public void tearDown() {
        http.stop(0);
    }

    private Answer send(String method, String url, Map<String, String> params) {
        Answer answer = new Answer();
        DataRequest.create(ctx).setUrl(url).setMethod(method).setRequestCode(7)
                .setParameters(params).setCallback(answer).excute();
        return answer;
    }

    private Answer await(Answer answer) throws InterruptedException {
        // longer than the client's own 10 s wait for a pooled connection
        long end = System.currentTimeMillis() + 15000;
        while (answer.kind == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return answer;
    }

    private void assertAnswer(String kind, int status, String response, Answer answer) {
        assertEquals(kind, answer.kind);
        assertEquals(response, answer.response);
        assertEquals(status, answer.status);
        assertEquals(7, answer.code);
    }

    @Test
    public void postDeliversTheBodyAndCacheUrl() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        Answer answer = await(send("post", base + "200", params));
        // The body keeps the map's insertion order, b=2&a=1, while the cache URL lists a before b
        // after a question mark.
        assertAnswer("success", 200, "got:b=2&a=1", answer);
        assertEquals(base + "200?a=1&b=2", answer.cacheUrl);
    }

    @Test
    public void statusesMapToTheirCallbacks() throws Exception {
        Answer ok = await(send("GET", base + "200", null));
        assertAnswer("success", 200, "got:", ok);
        // A GET with no parameters succeeds with no cache URL.
        assertNull(ok.cacheUrl);
        // The method name matches regardless of case; 404, 500 and 503 each come back as a failure
        // with its own fixed message.
        assertAnswer("fail", 404, "访问路径出错", await(send("get", base + "404", null)));
        assertAnswer("fail", 500, "服务器出错", await(send("get", base + "500", null)));
        assertAnswer("fail", 503, "网络失败", await(send("get", base + "503", null)));
    }

    @Test
    public void requestsWithNoAnswerFailWithStatusZero() throws Exception {
        int port;
        // The socket takes a free port and is closed at once, so nothing listens there and each
        // method fails with status 0 while keeping its request code.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        for (String method : new String[] {"get", "post"}) {
            Answer answer = await(send(method, "http://localhost:" + port + "/status/200", Map.of("id", "1")));
            assertEquals(method, "fail", answer.kind);
            assertEquals(0, answer.status);
            assertEquals(7, answer.code);
        }
    }

    @Test
    public void requestsWithoutListenerFreeTheirConnections() throws Exception {
        for (String method : new String[] {"get", "post", "get", "post"}) {
            // None of these four requests has a listener; the fifth request, which has one, must
            // still succeed afterwards.
            DataRequest.create(ctx).setUrl(base + "200").setMethod(method).excute();
        }
        assertAnswer("success", 200, "got:", await(send("get", base + "200", null)));
    }

    @Test
    public void offlinePostAnswersFromTheCacheAtOnce() {
        String url = base + "200";
        Map<String, String> saved = new LinkedHashMap<>();
        saved.put("id", "3");
        saved.put("page", "1");
        CacheManager.saveCacheInfo(ctx, ApiUtils.getCacheUrl(url, saved), "缓存的菜单");
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        Map<String, String> reordered = new LinkedHashMap<>();
        reordered.put("page", "1");
        reordered.put("id", "3");
        // No await here: while offline, the cached text comes back before excute returns, with
        // status 200 and the same cache URL, so parameter order does not change the key.
        Answer hit = send("post", url, reordered);
        assertAnswer("success", 200, "缓存的菜单", hit);
        assertEquals(ApiUtils.getCacheUrl(url, saved), hit.cacheUrl);

        // A different id has no cached entry, so the offline request fails at once with status 0
        // and a null response.
        assertAnswer("fail", 0, null, send("post", url, Map.of("id", "4")));
    }
}
