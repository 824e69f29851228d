/*
 * STAND-IN for the cloud-storage (OBS) sale server, its store pages and its user-centre
 * logout. Not the real service: one small HTTP server on 127.0.0.1 per test JVM that answers the
 * requests utils.ObsServerApi, fragment.DeviceObsFragment, LiveOrBackActivity, helper.UserLogout
 * and ObsOkhttpManager.getLoginToken (a token for any account with a password) send, in the shapes ObsJsonParser reads. Nothing is ever bought here: every channel answers
 * "not bought" (code 200) unless a test itself records a purchase with buy(deviceId, channel).
 * install() (called by AccountServerRoutes.install, i.e. by every CloudStub.start) forgets all state and points
 * ObsServerApi at this server (sale and store host alike).
 */
package com.velleno.cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velleno.rasa.utils.ObsServerApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class ObsStub {
    private static HttpServer server;
    /** userIds known to the sale server (add-user). */
    private static final Set<String> users = Collections.synchronizedSet(new HashSet<String>());
    /** did -> cloud device id. */
    public static final Map<String, String> deviceIds = Collections.synchronizedMap(new HashMap<String, String>());
    /** "deviceId/channel" of every purchase a test recorded. */
    private static final Set<String> purchases = Collections.synchronizedSet(new HashSet<String>());
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** false: the given server ("sale-server", "indexes-server", "store-server") is in maintenance. */
    public static final Map<String, Boolean> serverUp = Collections.synchronizedMap(new LinkedHashMap<String, Boolean>());

    /** Starts the server once per JVM, forgets all state and points ObsServerApi at it. */
    public static synchronized void install() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", ObsStub::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "obs-stub");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        users.clear();
        deviceIds.clear();
        purchases.clear();
        requests.clear();
        serverUp.clear();
        serverUp.put("sale-server", true);
        serverUp.put("indexes-server", true);
        serverUp.put("store-server", true);
        ObsServerApi.setServer(root(), root());
    }

    public static String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Records that a channel of a cloud device was bought (only tests call this). */
    public static void buy(String deviceId, int channel) {
        purchases.add(deviceId + "/" + channel);
    }

    /** "METHOD path?query" of every request so far. */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private static String answer(String method, String path, Map<String, String> p) {
        switch (path) {
            case "/sale-server/api/v1/server/status": {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, Boolean> e : serverUp.entrySet()) {
                    JsonObject s = new JsonObject();
                    s.addProperty("serverName", e.getKey());
                    s.addProperty("startTime", "00:00");
                    s.addProperty("endTime", "06:00");
                    s.addProperty("status", e.getValue());
                    list.add(s);
                }
                JsonObject main = new JsonObject();
                main.add("server", list);
                JsonObject o = new JsonObject();
                o.add("main", main);
                return o.toString();
            }
            case "/sale-server/api/v1/storages/status": {
                JsonArray entries = new JsonArray();
                String dids = p.get("dids");
                for (String did : dids == null || dids.isEmpty() ? new String[0] : dids.split(",")) {
                    String deviceId = deviceIds.get(did);
                    JsonObject e = new JsonObject();
                    e.addProperty("did", did);
                    e.addProperty("deviceId", deviceId == null ? "" : deviceId);
                    e.addProperty("status", deviceId != null && purchases.contains(deviceId + "/1") ? "OPEN" : "CLOSE");
                    entries.add(e);
                }
                JsonObject data = new JsonObject();
                data.add("entries", entries);
                return reply(200, data);
            }
            case "/sale-server/api/v1/user/app/add-user": {
                String id = p.get("id");
                if (id == null || id.isEmpty()) {
                    return reply(1001, null);
                }
                return reply(users.add(id) ? 200 : 1002, null);
            }
            case "/sale-server/api/v1/storages/register": {
                String did = p.get("did");
                if (!users.contains(p.get("userId")) || did == null) {
                    return reply(1001, null);
                }
                String deviceId = deviceIds.get(did);
                if (deviceId == null) {
                    String mac = p.get("mac");
                    if (mac == null || mac.isEmpty()) {
                        return reply(1007, null);
                    }
                    deviceId = "obs-" + did;
                    deviceIds.put(did, deviceId);
                }
                JsonObject data = new JsonObject();
                if ("POST".equals(method)) {
                    JsonObject model = new JsonObject();
                    model.addProperty("deviceId", deviceId);
                    data.add("registerModel", model);
                } else {
                    data.addProperty("deviceId", deviceId);
                }
                return reply(200, data);
            }
            case "/sale-server/api/v1/order/app/query-device-channel": {
                if (p.get("userId") == null || p.get("userId").isEmpty()) {
                    return reply(1001, null);
                }
                return reply(purchases.contains(p.get("deviceId") + "/" + p.get("channel")) ? 1008 : 200, null);
            }
            case "/sale-server/api/v1/user/app/login": {
                // Any signed-in account gets a token.
                String user = p.get("userName");
                if (user == null || user.isEmpty() || p.get("password") == null || p.get("password").isEmpty()) {
                    return reply(1001, null);
                }
                JsonObject data = new JsonObject();
                data.addProperty("token", "obs-token-" + user);
                return reply(200, data);
            }
            case "/users-center-server/api/v1/userCenter/logout":
                return reply(200, null);
            case "/sale-web/list.html":
            case "/sale-web/order.html":
                return null;
            default:
                return reply(404, null);
        }
    }

    private static String reply(int code, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (data != null) {
            o.add("data", data);
        }
        return o.toString();
    }

    /** The store pages: a plain page naming what it was opened for and offering "back". */
    private static String page(String path, Map<String, String> p) {
        String title = path.endsWith("order.html") ? "Cloud storage order" : "Cloud storage plans";
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h1>" + title + "</h1><p id=\"did\">" + esc(p.get("did")) + "</p>"
                + "<p>Stand-in store page: nothing can be bought here.</p>"
                + "<script>function onClickLeft(){AndroidNative.goback('" + esc(p.get("token")) + "');}</script>"
                + "<button onclick=\"onClickLeft()\">Back</button></body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod().toUpperCase();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), p);
        String body = readAll(exchange.getRequestBody()).trim();
        if (body.startsWith("{")) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } catch (RuntimeException ignored) {
            }
        }
        requests.add(method + " " + path + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
        String reply = answer(method, path, p);
        String type = "application/json;charset=utf-8";
        if (reply == null) {
            reply = page(path, p);
            type = "text/html;charset=utf-8";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8"));
            } catch (Exception ignored) {
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
