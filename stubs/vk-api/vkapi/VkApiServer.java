// Stand-in for the VK API: POST /method/{stats.trackVisitor,users.get,friends.get} over HTTPS on loopback, from the users and friendships it keeps.
package vkapi;

import adserver.AdServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves https://api.vk.com/method/NAME (the hosts file names api.vk.com) with the ad server stand-in's certificate.
 * The VK SDK 1.x fixes the URL to https://api.vk.com/method/%s, so this listens on 127.0.0.1:443; the ad server
 * stand-in binds that port too, but only in the ad tests' JVMs (surefire runs a JVM per test class). The caller is
 * the user whose access_token the form names; an unknown token answers VK's error 5, an unknown method error 3.
 */
public final class VkApiServer {
    private final HttpsServer server;
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    private final Map<Integer, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<Integer, List<Integer>> friends = new ConcurrentHashMap<>();

    private VkApiServer(HttpsServer server) {
        this.server = server;
    }

    public static VkApiServer start() throws Exception {
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(AdServer.makeCertificate()));
        VkApiServer vk = new VkApiServer(https);
        https.createContext("/method/", vk::handle);
        https.start();
        return vk;
    }

    public void stop() {
        server.stop(0);
    }

    /** A user signed in with this token. */
    public VkApiServer user(int id, String token, String firstName, String lastName, String nickname, String photo) throws Exception {
        users.put(id, new JSONObject().put("id", id).put("first_name", firstName).put("last_name", lastName)
                .put("nickname", nickname).put("photo_100", photo));
        tokens.put(token, id);
        return this;
    }

    /** Makes a and b friends of each other. */
    public VkApiServer friends(int a, int b) {
        friends.computeIfAbsent(a, k -> new CopyOnWriteArrayList<>()).add(b);
        friends.computeIfAbsent(b, k -> new CopyOnWriteArrayList<>()).add(a);
        return this;
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        String method = ex.getRequestURI().getPath().substring("/method/".length());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> form = AdServer.params((query == null ? "" : query + "&") + body);
        Integer me = form.containsKey("access_token") ? tokens.get(form.get("access_token")) : null;
        JSONObject answer = new JSONObject();
        try {
            if (me == null) {
                answer.put("error", error(5, "User authorization failed: invalid access_token", form));
            } else if (method.equals("stats.trackVisitor")) {
                answer.put("response", 1);
            } else if (method.equals("users.get")) {
                JSONArray list = new JSONArray();
                // Every user object here carries nickname and photo_100, whatever the fields
                // parameter asks for. The real users.get returns only the id and the names unless
                // fields asks for more.
                String ids = form.getOrDefault("user_ids", String.valueOf(me));
                for (String id : ids.split(",")) {
                    JSONObject user = users.get(Integer.valueOf(id.trim()));
                    if (user != null) list.put(user);
                }
                answer.put("response", list);
            } else if (method.equals("friends.get")) {
                JSONArray items = new JSONArray();
                for (int id : friends.getOrDefault(me, List.of())) {
                    items.put(form.containsKey("fields") ? users.get(id) : Integer.valueOf(id));
                }
                answer.put("response", new JSONObject().put("count", items.length()).put("items", items));
            } else {
                answer.put("error", error(3, "Unknown method passed", form));
            }
        } catch (org.json.JSONException e) {
            throw new java.io.IOException(e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject error(int code, String message, Map<String, String> form) throws org.json.JSONException {
        JSONArray params = new JSONArray();
        for (Map.Entry<String, String> e : form.entrySet()) params.put(new JSONObject().put("key", e.getKey()).put("value", e.getValue()));
        return new JSONObject().put("error_code", code).put("error_msg", message).put("request_params", params);
    }
}
