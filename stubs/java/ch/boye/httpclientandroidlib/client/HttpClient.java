/*
 * Stand-in for a part of httpclientandroidlib, which no registry reached here serves: just what
 * HttpGetThread calls, doing a real GET over java.net.HttpURLConnection.
 */
package ch.boye.httpclientandroidlib.client;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;

import java.io.IOException;

public interface HttpClient {
    /**
     * Only HttpGet; HttpClient's execute takes HttpUriRequest.
     */
    HttpResponse execute(HttpGet request) throws IOException;
}
