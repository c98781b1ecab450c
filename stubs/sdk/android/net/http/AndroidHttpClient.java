// Stand-in for the platform's android.net.http.AndroidHttpClient, which left the Android SDK:
// an HTTP client from the served httpclient 4.5 that sends the given user agent.
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * HttpClient for Volley's HttpClientStack on platforms before API 9.
 */
public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient() {
    }

    /**
     * Unlike the platform client, this one sets no timeouts.
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
