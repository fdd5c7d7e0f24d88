/*
 * Stand-in for a part of httpclientandroidlib, which no registry reached here serves: just what
 * HttpGetThread calls, doing a real GET over java.net.HttpURLConnection.
 */
package ch.boye.httpclientandroidlib.util;

import ch.boye.httpclientandroidlib.HttpResponse;

import java.io.UnsupportedEncodingException;

public final class EntityUtils {

    public static String toString(HttpResponse.HttpEntity entity) throws UnsupportedEncodingException {
        // Always UTF-8, ignoring any Content-Type charset.
        return new String(entity.getContent(), "UTF-8");
    }
}
