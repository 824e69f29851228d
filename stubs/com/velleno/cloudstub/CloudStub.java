/*
 * STAND-IN for the cloud account/device server (the "ERP" server behind Api.ERP_ROOT).
 * It is not the real server: a small HTTP server on 127.0.0.1 (com.sun.net.httpserver) that keeps
 * accounts and their devices in memory and answers in the reply shapes the app's parsers read
 * (utils/LoginDataUtils: {"code":"0"|"1", "data":..., "error":...}). Tests and the start command
 * run it on this machine and point Api.ERP_ROOT at it.
 *
 * Test-facing API:
 *   CloudStub stub = CloudStub.start();            // free 4-digit port, sets Api.ERP_ROOT
 *   CloudStub.Account a = stub.addAccount("demo@example.com", "demo123");
 *   a.addDevice("IOTB-000001-ABCDE", "admin", "admin", "Front door");
 *   stub.route("GET", "/api/mgr/new/list", req -> CloudStub.ok(...));   // other route classes add theirs the same way
 *   stub.requests();  stub.stop();
 */
package com.velleno.cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velleno.rasa.Api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serves every request under one loopback context through serve. serve parses the request into a
 * Request and logs it, then finds a handler by "METHOD path" or "* path", retrying once with the
 * last segment cut off. It writes the handler's text with status 200, or with 404 when no route
 * matches and 500 when the handler throws. The constructor adds its login and device routes before
 * the other route classes add theirs, and route uses put, so a later route with the same key
 * replaces an earlier one. ownerOf scans every account for a device whose attr3 is "0".
 */
public class CloudStub {
    /** The path prefix the real server lives under; Api.ERP_ROOT ends with it. */
    public static final String CONTEXT = "/p6s";

    /** One request as the server saw it: method, path below /p6s, query, body and all parameters. */
    public static class Request {
        public final String method;
        public final String path;
        public final String body;
        public final Map<String, String> headers;
        /** Query parameters, then form or JSON body fields (a body field wins). */
        public final Map<String, String> params;

        Request(String method, String path, String body, Map<String, String> headers, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.headers = headers;
            this.params = params;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The first present, non-empty parameter of the given names. */
        public String param(String... names) {
            for (String name : names) {
                String value = params.get(name);
                if (value != null && !value.isEmpty()) {
                    return value;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    /** Answers one route; returns the reply body (JSON text, or anything else). */
    public interface Handler {
        String handle(Request request) throws Exception;
    }

    public static class Device {
        public final long id;
        public String did;
        public String username;
        public String pwd;
        public String alias;
        /** "0" = the account owns the device, a positive number = shared to it. */
        public String attr3 = "0";
        public String firmware = "";
        public String dtype = "";

        Device(long id, String did, String username, String pwd, String alias) {
            this.id = id;
            this.did = did;
            this.username = username;
            this.pwd = pwd;
            this.alias = alias;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("did", did);
            o.addProperty("alias", alias);
            o.addProperty("username", username);
            o.addProperty("pwd", pwd);
            o.addProperty("attr1", "");
            o.addProperty("attr2", firmware);
            o.addProperty("attr3", attr3);
            o.addProperty("encrypt", "");
            o.addProperty("attr5", "");
            o.addProperty("dtype", dtype);
            return o;
        }
    }

    public class Account {
        public final long userId;
        public final String account;
        public String password;
        public final List<Device> devices = Collections.synchronizedList(new ArrayList<Device>());

        Account(long userId, String account, String password) {
            this.userId = userId;
            this.account = account;
            this.password = password;
        }

        public Device addDevice(String did, String username, String pwd, String alias) {
            Device device = new Device(nextDeviceId.incrementAndGet(), did, username, pwd, alias);
            devices.add(device);
            return device;
        }

        public Device findDevice(String did) {
            synchronized (devices) {
                for (Device device : devices) {
                    if (device.did.equals(did)) {
                        return device;
                    }
                }
            }
            return null;
        }
    }

    private static volatile CloudStub running;

    private final HttpServer server;
    private final Map<String, Handler> routes = Collections.synchronizedMap(new LinkedHashMap<String, Handler>());
    private final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<String, Account>());
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final AtomicLong nextUserId = new AtomicLong(1000);
    private final AtomicLong nextDeviceId = new AtomicLong(5000);

    private CloudStub(HttpServer server) {
        this.server = server;
        server.createContext(CONTEXT, this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stub");
            t.setDaemon(true);
            return t;
        }));
        addAccountRoutes();
        addDeviceRoutes();
        DeviceHostRoutes.install(this);
        AccountServerRoutes.install(this);
        FirmwareServerRoutes.install(this);
    }

    /** Starts on a free 4-digit port and points Api.ERP_ROOT at it. */
    public static CloudStub start() throws IOException {
        return start(0);
    }

    /**
     * Starts on the given port (0: a free port in 8000-9999, so that ERP_ROOT keeps the
     * "http://host:NNNN/p6s" shape the app cuts up) and points Api.ERP_ROOT at it.
     */
    public static synchronized CloudStub start(int port) throws IOException {
        HttpServer server = null;
        if (port != 0) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } else {
            Random random = new Random();
            for (int i = 0; i < 100 && server == null; i++) {
                try {
                    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8000 + random.nextInt(2000)), 0);
                } catch (BindException ignored) {
                }
            }
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            }
        }
        CloudStub stub = new CloudStub(server);
        server.start();
        stub.pointApi();
        running = stub;
        return stub;
    }

    /** The stand-in started last, or null. */
    public static CloudStub current() {
        return running;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/p6s", the value for Api.ERP_ROOT. */
    public String root() {
        return "http://127.0.0.1:" + port() + CONTEXT;
    }

    public void pointApi() {
        Api.ERP_ROOT = root();
    }

    public void stop() {
        server.stop(0);
        if (running == this) {
            running = null;
        }
    }

    public Account addAccount(String account, String password) {
        Account a = new Account(nextUserId.incrementAndGet(), account, password);
        accounts.put(account, a);
        return a;
    }

    public Account account(String account) {
        return account == null ? null : accounts.get(account);
    }

    /** Every request received so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void clearRequests() {
        requests.clear();
    }

    /**
     * Adds or replaces a route. path is below /p6s, e.g. "/api/mgr/terminal/loginVerify"; it also
     * answers the same path followed by an app-key segment ("/.../loginVerify/YOUR_APP_KEY").
     * method "*" answers every method.
     */
    public void route(String method, String path, Handler handler) {
        routes.put(method.toUpperCase() + " " + path, handler);
    }

    // ---- reply helpers -------------------------------------------------------------------

    public static String reply(String code, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("data", data);
        return o.toString();
    }

    public static String ok(String data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("data", data);
        return o.toString();
    }

    public static String ok(JsonElement data) {
        return reply("0", data);
    }

    /** code "1" with a sub-error number in data and a readable message in "error". */
    public static String fail(String data, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "1");
        o.addProperty("data", data);
        o.addProperty("error", error);
        return o.toString();
    }

    // ---- the account and device routes ---------------------------------------------------

    private void addAccountRoutes() {
        Handler login = req -> {
            String account = req.param("account", "username");
            String pwd = req.param("pwd", "password");
            if (account == null || pwd == null) {
                return fail("1", "Account and password are required");
            }
            Account a = account(account);
            if (a == null) {
                return fail("3", "This account does not exist");
            }
            if (!a.password.equals(pwd)) {
                return fail("2", "Wrong account or password");
            }
            JsonObject data = new JsonObject();
            data.addProperty("userId", a.userId);
            data.addProperty("account", a.account);
            return ok(data);
        };
        route("*", "/api/mgr/terminal/loginVerify", login);
        route("*", "/api/mgr/terminal/userId", req -> {
            Account a = account(req.param("account", "username"));
            if (a == null) {
                return fail("2", "This account does not exist");
            }
            JsonObject data = new JsonObject();
            data.addProperty("userId", a.userId);
            return ok(data);
        });
    }

    private void addDeviceRoutes() {
        route("*", "/api/mgr/userDevice/findByAccount", req -> {
            Account a = account(req.param("account", "username"));
            if (a == null) {
                return fail("2", "This account does not exist");
            }
            JsonArray list = new JsonArray();
            synchronized (a.devices) {
                for (Device device : a.devices) {
                    list.add(device.toJson());
                }
            }
            return ok(list);
        });
        route("*", "/api/mgr/userDevice/addDevice", req -> {
            Account a = account(req.param("account"));
            String did = req.param("did");
            if (a == null || did == null) {
                return fail("1", "Parameter missing");
            }
            if (a.findDevice(did) != null || ownerOf(did) != null) {
                return fail("2", "The device already exists");
            }
            Device device = a.addDevice(did, valueOr(req.param("username"), "admin"),
                    valueOr(req.param("pwd"), ""), valueOr(req.param("alias"), ""));
            return ok(String.valueOf(device.id));
        });
        route("*", "/api/mgr/userDevice/modify", req -> {
            Account a = account(req.param("account"));
            Device device = a == null ? null : findDevice(a, req.param("id"), req.param("did"));
            if (device == null) {
                return fail("2", "The device does not exist");
            }
            if (req.param("did") != null) device.did = req.param("did");
            if (req.param("username") != null) device.username = req.param("username");
            if (req.param("pwd") != null) device.pwd = req.param("pwd");
            if (req.param("alias") != null) device.alias = req.param("alias");
            return ok("1");
        });
        route("*", "/api/mgr/userDevice/remove", req -> {
            Account a = account(req.param("account"));
            Device device = a == null ? null : findDevice(a, req.param("id"), req.param("did"));
            if (device == null) {
                return fail("2", "The device does not exist");
            }
            a.devices.remove(device);
            return ok("1");
        });
    }

    /** The account that owns (attr3 "0") a device, or null. */
    public Account ownerOf(String did) {
        synchronized (accounts) {
            for (Account a : accounts.values()) {
                Device device = a.findDevice(did);
                if (device != null && "0".equals(device.attr3)) {
                    return a;
                }
            }
        }
        return null;
    }

    private static Device findDevice(Account a, String id, String did) {
        synchronized (a.devices) {
            for (Device device : a.devices) {
                if ((id != null && String.valueOf(device.id).equals(id)) || (id == null && device.did.equals(did))) {
                    return device;
                }
            }
        }
        return null;
    }

    private static String valueOr(String value, String fallback) {
        return value == null ? fallback : value;
    }

    // ---- HTTP plumbing -------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        try {
            Request request = parse(exchange);
            requests.add(request);
            Handler handler = find(request.method, request.path);
            if (handler == null) {
                status = 404;
                reply = fail("404", "No route for " + request.method + " " + request.path);
            } else {
                reply = handler.handle(request);
            }
        } catch (Exception e) {
            status = 500;
            reply = fail("500", String.valueOf(e));
        }
        byte[] bytes = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /** Exact path first, then the path with its last segment (an app key) cut off. */
    private Handler find(String method, String path) {
        String p = path;
        while (p.endsWith("/") && p.length() > 1) {
            p = p.substring(0, p.length() - 1);
        }
        for (int i = 0; i < 2 && !p.isEmpty(); i++) {
            Handler h = routes.get(method + " " + p);
            if (h == null) {
                h = routes.get("* " + p);
            }
            if (h != null) {
                return h;
            }
            int slash = p.lastIndexOf('/');
            p = slash > 0 ? p.substring(0, slash) : "";
        }
        return null;
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod().toUpperCase();
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(CONTEXT)) {
            path = path.substring(CONTEXT.length());
        }
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            if (!e.getValue().isEmpty()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
        }
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String body = readAll(exchange.getRequestBody());
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            try {
                JsonObject json = JsonParser.parseString(trimmed).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    JsonElement v = e.getValue();
                    params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? null : v.toString());
                }
            } catch (RuntimeException ignored) {
            }
        } else if (!trimmed.isEmpty()) {
            parseForm(trimmed, params);
        }
        return new Request(method, path, body, headers, params);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                into.put(key, value);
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
