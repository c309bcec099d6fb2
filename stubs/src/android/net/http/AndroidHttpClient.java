package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpProtocolParams;

/**
 * Replacement for the platform's AndroidHttpClient, which SDK 35 no longer has: a client on the
 * Apache HttpClient library that sends the given User-Agent.
 */
public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient() {
        // thread-safe, as the platform's was: one client serves the image loader's threads
        super(new PoolingClientConnectionManager());
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }

    public void close() {
        getConnectionManager().shutdown();
    }
}
