package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;

/**
 * Stand-in for the SDK's backend (https://backend.example/api/v1), which can't be had here: a
 * small HTTP server on 127.0.0.1 that serves the config with the public half of an RSA key pair
 * it makes at start, registers devices by their decrypted privacy token, and stores the events of
 * registered devices whose Authorization header is signed with that token.
 */
public final class BackendStub {
    private static final Pattern TOKEN = Pattern.compile("\"privacyToken\"\\s*:\\s*\"([^\"]+)\"");

    private final HttpServer server;
    private final KeyPair keys;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, List<String>> events = new ConcurrentHashMap<>();

    public BackendStub(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/", this::handle);
        server.start();
    }

    /** The base URL to give the SDK's backend setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1";
    }

    /** The privacy token a device registered with, or null. */
    public String token(String deviceId) {
        return tokens.get(deviceId);
    }

    /** The bodies stored under an events path, such as /events/custom. */
    public List<String> events(String path) {
        return events.getOrDefault(path, List.of());
    }

    /** Decrypts Base64 text that was encrypted with the public key of the config. */
    public String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/v1".length());
        String device = exchange.getRequestHeaders().getFirst("Device-Id");
        try {
            if (exchange.getRequestMethod().equals("GET")) {
                if (path.equals("/config")) {
                    answer(exchange, 200, config());
                } else if (path.startsWith("/events/")) {
                    answer(exchange, 200, "[" + String.join(",", events(path)) + "]");
                } else {
                    answer(exchange, 404, "");
                }
                return;
            }
            String body = body(exchange);
            if (path.equals("/events/installations")) {
                Matcher token = TOKEN.matcher(body);
                if (device == null || !token.find()) {
                    answer(exchange, 400, "");
                    return;
                }
                // JSON may escape the slashes of Base64.
                tokens.put(device, decrypt(token.group(1).replace("\\/", "/")));
                answer(exchange, 200, "{}");
            } else if (!path.startsWith("/events/")) {
                answer(exchange, 404, "");
            } else if (device == null || !tokens.containsKey(device)) {
                answer(exchange, 511, "");
            } else if (!signed(exchange.getRequestHeaders().getFirst("Authorization"), tokens.get(device))) {
                answer(exchange, 401, "");
            } else {
                events.computeIfAbsent(path, p -> new ArrayList<>()).add(body);
                answer(exchange, 200, "{}");
            }
        } catch (Exception e) {
            answer(exchange, 500, "");
        }
    }

    private String config() {
        return "{\"privacyConfig\":{\"includeDeviceId\":false,\"publicEncryptionKey\":\""
                + Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()) + "\"},"
                + "\"beacon\":{\"scanPeriodMillis\":4000,\"scanBetweenPeriodMillis\":16000,"
                + "\"priorityScanPeriodMillis\":2000,\"priorityScanBetweenPeriodMillis\":1000,"
                + "\"default\":{\"duplicatePeriodMillis\":30000}}}";
    }

    /** "SHA256 payload.hex", where hex is the SHA-256 of the payload followed by the token. */
    private static boolean signed(String authorization, String token) throws Exception {
        if (authorization == null || !authorization.startsWith("SHA256 ") || !authorization.contains(".")) return false;
        String signed = authorization.substring("SHA256 ".length());
        String payload = signed.substring(0, signed.lastIndexOf('.'));
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((payload + token).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b));
        return hex.toString().equals(signed.substring(signed.lastIndexOf('.') + 1));
    }

    private static String body(HttpExchange exchange) throws IOException {
        byte[] raw = exchange.getRequestBody().readAllBytes();
        InputStream in = new ByteArrayInputStream(raw);
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Starts the stand-in on the port given, 8080 without one, until the process ends. */
    public static void main(String[] args) throws Exception {
        BackendStub stub = new BackendStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + stub.url());
    }
}
