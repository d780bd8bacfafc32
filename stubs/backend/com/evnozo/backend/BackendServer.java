// Backend replacement: a small HTTP server that stands in for the app's server. It keeps its data
// in memory (Store), loaded from a JSON data file given at start, and answers each path that
// ApiClient posts to with a route that computes the reply from that data.
package com.evnozo.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {

    /** Answers one call with the reply object, or throws ApiError. */
    public interface Route {
        JSONObject handle(Call call);
    }

    public static final String DEFAULT_DATA = "stubs/backend/data/seed.json";

    public final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;

    public BackendServer() {
        CoreRoutes.register(this);
        QuestionRoutes.register(this);
        AccountRoutes.register(this);
        PayRoutes.register(this);
        VoiceRoutes.register(this);
        LiveRoutes.register(this);
        MessageRoutes.register(this);
        MiscRoutes.register(this);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Starts on port (0 = any free port) with the records of the JSON text data. */
    public static BackendServer start(int port, String data) throws IOException {
        BackendServer server = new BackendServer();
        server.reset(data);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::serve);
        server.http.setExecutor(Executors.newFixedThreadPool(4));
        server.http.start();
        return server;
    }

    public static String readData(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    /** Replaces all records with those of the JSON text data. */
    public synchronized void reset(String data) {
        store.load(data);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        int status = 200;
        JSONObject reply;
        try {
            String body = read(exchange.getRequestBody());
            JSONObject params = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            Route route = routes.get(path);
            if (route == null) {
                throw new ApiError(404, "no such path: " + path);
            }
            synchronized (this) {
                Call call = new Call(path, params, user(exchange));
                reply = route.handle(call);
            }
        } catch (ApiError e) {
            status = 400;
            reply = new JSONObject().put("code", e.code).put("msg", e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = new JSONObject().put("code", 500).put("msg", String.valueOf(e));
        }
        byte[] out = (reply == null ? "{}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The user named by the X-Uid header, when X-Token holds that user's token. */
    private JSONObject user(HttpExchange exchange) {
        String uid = exchange.getRequestHeaders().getFirst("X-Uid");
        String token = exchange.getRequestHeaders().getFirst("X-Token");
        if (uid == null || token == null || token.isEmpty()) {
            return null;
        }
        JSONObject user = store.find("users", "uid", uid);
        return user != null && token.equals(user.optString("token")) ? user : null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Runs the server alone: [port] [data file]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String file = args.length > 1 ? args[1] : DEFAULT_DATA;
        BackendServer server = start(port, readData(file));
        System.out.println("backend replacement on " + server.baseUrl() + " with " + file);
    }
}
