/*
 * Stand-in for a part of httpclientandroidlib, which no registry reached here serves: just what
 * HttpGetThread calls, doing a real GET over java.net.HttpURLConnection.
 */
package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpClient implements HttpClient {

    @Override
    public HttpResponse execute(HttpGet request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getURI()).openConnection();
        try {
            int code = connection.getResponseCode();
            // Unlike Apache's streaming entity, the whole body is read into memory here and the
            // connection is disconnected before returning.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
                in.close();
            }
            return new HttpResponse(code, new HttpResponse.HttpEntity(body.toByteArray()));
        } finally {
            connection.disconnect();
        }
    }
}
