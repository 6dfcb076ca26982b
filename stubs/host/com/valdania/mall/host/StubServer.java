package com.valdania.mall.host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the shop's server, on 127.0.0.1. It answers the app's ad, update and login calls and
 * serves files (the ad image, the apk, other images): the ad is the one it is given, the update is
 * the release it is given when that is newer than the app's, and the login checks the app's sign
 * and issues a token for a code not used before.
 * Run on its own: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=com.valdania.mall.host.StubServer [-Dexec.args=PORT]
 */
public class StubServer {
    static final String SIGN_SALT = "YOUR_SIGN_SALT";
    private static StubServer instance;

    public final String url;
    private final HttpServer http;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
    private volatile JsonObject ad;
    private volatile JsonObject release;
    /** While set, each connection is dropped unanswered, as when the device is offline. */
    public volatile boolean offline;

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The server of this JVM's app: started on first use, with the setting "mall.server" pointed at it. */
    public static synchronized StubServer get() throws IOException {
        if (instance == null) {
            instance = new StubServer(0);
            System.setProperty("mall.server", instance.url);
        }
        return instance;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.setAd(server.url + "/app-mall/page/ad.html", 3);
        System.out.println("shop server stand-in at " + server.url + " (-Dmall.server=" + server.url + ")");
    }

    public void serve(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    /** The ad: the placeholder image, served at /ad.png, shown for the given seconds. */
    public void setAd(String clickUrl, int seconds) throws IOException {
        try (InputStream image = StubServer.class.getResourceAsStream("/ad.png")) {
            serve("/ad.png", image.readAllBytes());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("img_url", url + "/ad.png");
        answer.addProperty("click_url", clickUrl);
        answer.addProperty("secondes", seconds);
        ad = answer;
    }

    /** The newest release, whose apk is served at /download/NAME. */
    public void setRelease(int versionCode, String versionName, String description, boolean forced, byte[] apk) {
        String name = "mall-" + versionName + ".apk";
        serve("/download/" + name, apk);
        JsonObject answer = new JsonObject();
        answer.addProperty("apkVersionCode", versionCode);
        answer.addProperty("apkVersionName", versionName);
        answer.addProperty("apkName", name);
        answer.addProperty("apkSize", String.format("%.1fKB", apk.length / 1024.0));
        answer.addProperty("apkUrl", url + "/download/" + name);
        answer.addProperty("apkDescription", description);
        answer.addProperty("forcedUpgrade", forced ? "1" : "0");
        release = answer;
    }

    public void reset() {
        files.clear();
        usedCodes.clear();
        release = null;
        offline = false;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (offline) {
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] answer;
        switch (path) {
            case "/app-mall/api/ad":
                answer = String.valueOf(ad).getBytes(StandardCharsets.UTF_8);
                break;
            case "/app-mall/api/update":
                answer = update(body).getBytes(StandardCharsets.UTF_8);
                break;
            case "/app-mall/api/login":
                answer = login(body).getBytes(StandardCharsets.UTF_8);
                break;
            default:
                answer = files.get(path);
        }
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (answer != null) {
                out.write(answer);
            }
        }
    }

    private String update(String body) {
        int appVersion = JsonParser.parseString(body).getAsJsonObject().get("ApkVersionCode").getAsInt();
        JsonObject newest = release;
        return newest != null && newest.get("apkVersionCode").getAsInt() > appVersion ? newest.toString() : "null";
    }

    private String login(String body) {
        JsonObject params = JsonParser.parseString(body).getAsJsonObject();
        String code = params.get("code").getAsString();
        String inner = md5(code + params.get("platform").getAsString() + params.get("token").getAsString());
        String sign = md5(Base64.getEncoder().encodeToString(inner.getBytes(StandardCharsets.UTF_8)) + SIGN_SALT);
        JsonObject answer = new JsonObject();
        if (sign.toUpperCase().equals(params.get("sign").getAsString()) && usedCodes.add(code)) {
            answer.addProperty("state", "0");
            answer.addProperty("token", UUID.randomUUID().toString());
        } else {
            answer.addProperty("state", "1");
        }
        return answer.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
