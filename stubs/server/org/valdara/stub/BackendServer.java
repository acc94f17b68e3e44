package org.valdara.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stand-in for the app's backend (store, mall, wallet, users, tasks, ads, sign-in, payments), which
 * can't be had here. An HTTP server on 127.0.0.1 that answers each request from the data the run
 * gives it and holds none of its own. The data is a JSON object keyed "METHOD /path" (no query):
 * <ul>
 * <li>{"data": X} answers the envelope {"code": 200, "message": "success", "data": X};
 * "code" and "message" may be given too (an error: {"code": 500, "message": "..."});</li>
 * <li>{"bare": X} answers X as it is (a string is sent as plain text).</li>
 * </ul>
 * A request that came encrypted ({data, sign, timestamp}, the app's CryptoUtils scheme) is
 * decrypted, and its envelope's data goes back encrypted the same way. A path without data
 * answers 404. Every request is recorded (method, path, query, decrypted body).
 */
public class BackendServer implements AutoCloseable {

    /** One request as the server saw it; body is the decrypted one when the request came encrypted. */
    public static class Recorded {
        public final String method, path, query, body;
        public final boolean encrypted;

        Recorded(String method, String path, String query, String body, boolean encrypted) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.encrypted = encrypted;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query)
                    + (encrypted ? " [encrypted] " : " ") + body;
        }
    }

    private final JSONObject data;
    private final HttpServer server;
    private final List<Recorded> requests = new ArrayList<>();

    /** Starts on a free port of 127.0.0.1. */
    public BackendServer(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts with the data of a JSON file (format above). */
    public static BackendServer fromFile(File file) throws Exception {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return new BackendServer(new JSONObject(text));
    }

    /** The address to give NetworkUtils.setServer, e.g. "http://127.0.0.1:41234". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<Recorded> requests() {
        return new ArrayList<>(requests);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            String timestamp = null;
            Object parsed = body.startsWith("{") ? new JSONTokener(body).nextValue() : null;
            if (parsed instanceof JSONObject && ((JSONObject) parsed).has("sign") && ((JSONObject) parsed).has("timestamp")) {
                JSONObject wire = (JSONObject) parsed;
                timestamp = new String(Base64.getMimeDecoder().decode(wire.getString("timestamp")), StandardCharsets.UTF_8);
                body = crypt(Cipher.DECRYPT_MODE, timestamp, wire.getString("data"));
            }
            synchronized (this) {
                requests.add(new Recorded(method, path, exchange.getRequestURI().getQuery(), body, timestamp != null));
            }
            JSONObject entry = data.optJSONObject(method + " " + path);
            if (entry == null) {
                send(exchange, 404, "no data for " + method + " " + path);
            } else if (entry.has("bare")) {
                Object bare = entry.get("bare");
                send(exchange, 200, bare instanceof String ? (String) bare : String.valueOf(bare));
            } else {
                JSONObject envelope = new JSONObject();
                envelope.put("code", entry.optInt("code", 200));
                envelope.put("message", entry.optString("message", "success"));
                Object answer = entry.opt("data");
                if (timestamp != null && answer != null) {
                    String ts = String.valueOf(System.currentTimeMillis());
                    answer = crypt(Cipher.ENCRYPT_MODE, ts, answer.toString());
                    envelope.put("timestamp", Base64.getEncoder().encodeToString(ts.getBytes(StandardCharsets.UTF_8)));
                }
                envelope.putOpt("data", answer);
                send(exchange, 200, envelope.toString());
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    /** AES/CBC/PKCS5Padding, key md5(md5(ts) + ts)[8:24], IV md5(ts)[8:24], Base64 text. */
    private static String crypt(int mode, String ts, String text) throws Exception {
        String tsHash = md5(ts);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(md5(tsHash + ts).substring(8, 24).getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(tsHash.substring(8, 24).getBytes(StandardCharsets.US_ASCII)));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
