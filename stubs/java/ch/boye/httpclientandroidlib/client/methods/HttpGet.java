/*
 * Stand-in for a part of httpclientandroidlib, which no registry reached here serves: just what
 * HttpGetThread calls, doing a real GET over java.net.HttpURLConnection.
 */
package ch.boye.httpclientandroidlib.client.methods;

public class HttpGet {
    private final String uri;

    public HttpGet(String uri) {
        this.uri = uri;
    }

    /**
     * A String here, not a java.net.URI.
     */
    public String getURI() {
        return uri;
    }
}
