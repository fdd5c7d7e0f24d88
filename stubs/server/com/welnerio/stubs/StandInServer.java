/*
 * Stand-in for the SDK's API server and the storage service's form upload, which cannot be reached
 * here. It runs on com.sun.net.httpserver, bound to 127.0.0.1 on a free port, for the example and
 * the tests; DriveConfig's "api_host" and "upload_host" point the SDK at it.
 * - GET /drive-v3/key-verify: the licence check. It always refuses.
 * - GET /v3/upload-token-driver?app_key=K: a new random token for a non-empty K.
 * - POST /: the form upload. Keeps the file under its key in the given folder, for a token that it
 *   issued only.
 */
package com.welnerio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {
    private final HttpServer server;
    private final File storeDir;
    private final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();

    /**
     * @param storeDir the folder that keeps the uploaded files
     */
    public StandInServer(File storeDir) throws IOException {
        this.storeDir = storeDir;
        storeDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/drive-v3/key-verify", exchange -> reply(exchange, 200,
                "{\"result_code\":\"40001\",\"reason\":\"licence refused by the stand-in server\"}"));
        server.createContext("/v3/upload-token-driver", this::token);
        server.createContext("/", this::upload);
        server.start();
    }

    /** The address to give as api_host and upload_host, such as http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void token(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String appKey = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("app_key=")) {
                appKey = pair.substring("app_key=".length());
            }
        }
        if (appKey.isEmpty()) {
            reply(exchange, 200, "{\"result_code\":\"40002\",\"reason\":\"app_key is missing\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        issuedTokens.add(token);
        reply(exchange, 200, "{\"result_code\":\"10000\",\"result\":{\"token\":\"" + token + "\"}}");
    }

    private void upload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || contentType == null || !contentType.contains("boundary=")) {
            reply(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        Map<String, String> fields = parseMultipart(read(exchange.getRequestBody()),
                contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()));
        String key = fields.get("key");
        if (!issuedTokens.contains(fields.get("token")) || key == null || fields.get("file") == null) {
            reply(exchange, 401, "{\"error\":\"invalid upload token\"}");
            return;
        }
        try (OutputStream out = new FileOutputStream(new File(storeDir, new File(key).getName()))) {
            out.write(fields.get("file").getBytes(StandardCharsets.ISO_8859_1));
        }
        reply(exchange, 200, "{\"key\":\"" + key + "\"}");
    }

    /** Each part's name and content, the bytes kept one char each (ISO-8859-1). */
    private static Map<String, String> parseMultipart(byte[] body, String boundary) {
        Map<String, String> fields = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) {
                continue;
            }
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String content = part.substring(headerEnd + 4);
            fields.put(name, content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content);
        }
        return fields;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
