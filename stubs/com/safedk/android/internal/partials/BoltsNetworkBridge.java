/* Stand-in for SafeDK's network hook (AppLovin's ad-SDK instrumentation): hands each call to the connection. */
package com.safedk.android.internal.partials;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

public final class BoltsNetworkBridge {
    public static int httpUrlConnectionGetResponseCode(HttpURLConnection connection) throws IOException {
        return connection.getResponseCode();
    }

    public static InputStream urlConnectionGetInputStream(URLConnection connection) throws IOException {
        return connection.getInputStream();
    }
}
