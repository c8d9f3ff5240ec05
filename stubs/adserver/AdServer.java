/*
 * Stand-in for the ad service the ad SDK (com.bellemex) talks to, on the JDK's HttpServer: the
 * provisioning, the ad request (answered from ads.json by the request's sid, after the network's
 * latency the data file gives), the playback and notification beacons and the link service (all
 * recorded, for tests to read), the ads' media files (media/) and the scripts the ad pages and the
 * SDK's controller page load (placeholders from ads.json).
 * One server answers for all the SDK's hosts; the SDK is pointed at it by the system properties
 * ads.engine, ads.notify, ads.cdn, ads.link and ads.controller.
 */
package adserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static standin.HttpHelper.form;
import static standin.HttpHelper.readAll;
import static standin.HttpHelper.resource;
import static standin.HttpHelper.send;

public final class AdServer {

    private final JsonObject data;
    private final HttpServer server;
    private final AtomicInteger requestCount = new AtomicInteger();
    private final Map<String, AtomicInteger> turns = new ConcurrentHashMap<>();
    /** Provisioning requests, ad requests (the posted form), beacons and link requests (their queries). */
    public final List<Map<String, String>> provisionings = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> adRequests = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> beacons = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> linkRequests = new CopyOnWriteArrayList<>();
    /** Paths of the media files and scripts fetched. */
    public final List<String> fetched = new CopyOnWriteArrayList<>();

    private AdServer(HttpServer server) throws IOException {
        this.server = server;
        try (InputStream in = resource(AdServer.class, "ads.json")) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public static AdServer start(int port) throws IOException {
        AdServer ads = new AdServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        ads.server.start();
        return ads;
    }

    /** The base URL of every host the SDK calls, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            JsonObject files = data.getAsJsonObject("files");
            if (path.equals("/map/provisioning")) {
                provisionings.add(query);
                sendJson(exchange, 200, data.get("provisioning"));
            } else if (path.equals("/map/engine/sdk")) {
                Map<String, String> request = form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                adRequests.add(request);
                JsonObject answer = answer(request.getOrDefault("sid", ""));
                Thread.sleep((answer.has("latencyMs") ? answer : data).get("latencyMs").getAsLong());
                sendJson(exchange, answer.has("httpStatus") ? answer.get("httpStatus").getAsInt() : 200, answer);
            } else if (path.equals("/map/engine/adnotification")) {
                beacons.add(query);
                send(exchange, 200, "text/plain", new byte[0]);
            } else if (path.equals("/lid/v1/getLinkUrl")) {
                linkRequests.add(query);
                JsonObject links = data.getAsJsonObject("links");
                String id = query.getOrDefault("id.androidIdfa", "");
                sendJson(exchange, 200, links.has(id) ? links.get(id) : data.get("link"));
            } else if (files.has(path)) {
                fetched.add(path);
                send(exchange, 200, path.endsWith(".html") ? "text/html" : "application/javascript",
                        files.get(path).getAsString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/") && !path.contains("..")) {
                fetched.add(path);
                try (InputStream in = resource(AdServer.class, path.substring(1))) {
                    send(exchange, 200, mediaType(path), readAll(in));
                }
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException | InterruptedException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The answer for a sid: ads.json's "ads" entry of that sid, else of "*". An entry that is a
     * string names another entry; a list is answered in turn, one item per request.
     */
    private JsonObject answer(String sid) {
        JsonObject ads = data.getAsJsonObject("ads");
        JsonElement entry = ads.has(sid) ? ads.get(sid) : ads.get("*");
        while (!entry.isJsonObject()) {
            if (entry.isJsonArray()) {
                JsonArray list = entry.getAsJsonArray();
                entry = list.get(turns.computeIfAbsent(sid, s -> new AtomicInteger()).getAndIncrement() % list.size());
            } else {
                entry = ads.get(entry.getAsString());
            }
        }
        return (JsonObject) fill(entry.deepCopy(), String.valueOf(requestCount.incrementAndGet()));
    }

    /** Replaces {base} (this server's base URL) and {n} (the request's number) in every string. */
    private JsonElement fill(JsonElement element, String n) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                e.setValue(fill(e.getValue(), n));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, fill(array.get(i), n));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(element.getAsString().replace("{base}", baseUrl()).replace("{n}", n));
        }
        return element;
    }

    /** The Content-Type of a media file, from its extension (pictures must say image/...). */
    private static String mediaType(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".ics") ? "text/calendar; charset=utf-8"
                : "application/octet-stream";
    }

    private void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8",
                new Gson().toJson(fill(body.deepCopy(), "")).getBytes(StandardCharsets.UTF_8));
    }
}
