/*
 * One handle method serves every path. It checks the appKey first (except for /account), serves
 * login and pay without a token, and serves the other paths only for a token it issued. User IDs
 * count up from 1 for each instance.
 */
package com.ixmevia.sdk.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK's back end (the game's server with sign-in and billing), which is not
 * rebuilt here: a small HTTP server on 127.0.0.1, on a free port, for one app key. It serves
 * user/login (a new guest user and token), user/auth (for tokens it issued), pay (every order
 * unpaid, unless a test's own call to setPaid switches billing), user/role (keeps the role) and
 * account (a plain page naming the user). Answers are JSON {"code":0,...} or {"code":N,"msg":...}.
 */
public class SodaBackend {

    private final HttpServer server;
    private final String appKey;
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> roles = new ConcurrentHashMap<>();
    private volatile boolean paid;

    public SodaBackend(String appKey) throws IOException {
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public Map<String, String> getRole(String userID) {
        return roles.get(userID);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = "GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery()
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = parse(query);
        String path = exchange.getRequestURI().getPath();
        String userID = users.get(String.valueOf(form.get("token")));
        JSONObject answer = new JSONObject();
        try {
            if (!"/account".equals(path) && !appKey.equals(form.get("appKey"))) {
                answer.put("code", 1).put("msg", "unknown appKey");
            } else if ("/user/login".equals(path)) {
                String token = UUID.randomUUID().toString();
                userID = String.valueOf(users.size() + 1);
                users.put(token, userID);
                answer.put("code", 0).put("userID", userID).put("username", "guest" + userID).put("token", token);
            } else if ("/pay".equals(path)) {
                answer.put("code", paid ? 0 : 1).put("msg", "order " + form.get("orderID") + " of user " + form.get("userID") + (paid ? " paid" : " unpaid"));
            } else if (userID == null) {
                answer.put("code", 2).put("msg", "unknown token");
            } else if ("/user/auth".equals(path)) {
                answer.put("code", 0).put("userID", userID).put("sdkUserID", "guest" + userID)
                        .put("username", "guest" + userID).put("sdkUsername", "guest" + userID)
                        .put("token", form.get("token")).put("channelId", form.get("channel"))
                        .put("connectId", form.get("serverId")).put("ext", userID + "|" + form.get("serverId"));
            } else if ("/user/role".equals(path)) {
                roles.put(userID, form);
                answer.put("code", 0);
            } else if ("/account".equals(path)) {
                send(exchange, 200, "Account of guest" + userID);
                return;
            } else {
                send(exchange, 404, "not found");
                return;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, answer.toString());
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
