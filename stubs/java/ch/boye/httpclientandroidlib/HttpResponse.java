/*
 * Stand-in for a part of httpclientandroidlib, which no registry reached here serves: just what
 * HttpGetThread calls, doing a real GET over java.net.HttpURLConnection.
 */
package ch.boye.httpclientandroidlib;

public class HttpResponse {
    private final StatusLine statusLine;
    private final HttpEntity entity;

    public HttpResponse(int statusCode, HttpEntity entity) {
        this.statusLine = new StatusLine(statusCode);
        this.entity = entity;
    }

    public StatusLine getStatusLine() {
        return statusLine;
    }

    public HttpEntity getEntity() {
        return entity;
    }

    public static class StatusLine {
        private final int statusCode;

        StatusLine(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    /** The body of a response. */
    public static class HttpEntity {
        private final byte[] content;

        public HttpEntity(byte[] content) {
            this.content = content;
        }

        /**
         * The whole body comes as bytes; HttpClient's HttpEntity.getContent gives an InputStream.
         */
        public byte[] getContent() {
            return content;
        }
    }
}
