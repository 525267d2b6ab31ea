/*
 * Performs blocking GET requests and reads the whole body into memory.
 */
package com.elvovia.ad;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HttpURLConnectionでリクエストを送ります。
 */
final class HttpClient {
    HttpResponse get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            final int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // Any non-200 status still counts as a reply: success is true, the status is kept
                // and the body is null.
                return new HttpResponse(true, status, null);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Copies the body in 8192-byte chunks until read returns -1 at the end of the
                // stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return new HttpResponse(true, status, out.toByteArray());
        } catch (IOException e) {
            // A connect or read failure yields success false with status 0.
            return new HttpResponse(false, 0, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
