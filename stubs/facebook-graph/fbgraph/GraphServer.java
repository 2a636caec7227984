// Stand-in for Facebook's Graph API: /me and /me/friends over HTTPS on loopback, from the users and friendships it keeps.
package fbgraph;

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
 * Serves https://graph.facebook.test:PORT/vX.Y/{me,me/friends} (FacebookSdk.setFacebookDomain("facebook.test:PORT");
 * the hosts file names graph.facebook.test) with the ad server stand-in's certificate. The caller is the user
 * whose access_token it names; other paths (the SDK's app settings among them) answer a Graph error.
 */
public final class GraphServer {
    private final HttpsServer server;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<String, List<String>> friends = new ConcurrentHashMap<>();
    private volatile int pageSize = Integer.MAX_VALUE;

    private GraphServer(HttpsServer server) {
        this.server = server;
    }

    public static GraphServer start() throws Exception {
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(AdServer.makeCertificate()));
        GraphServer graph = new GraphServer(https);
        https.createContext("/", graph::handle);
        https.start();
        return graph;
    }

    /** The domain to hand FacebookSdk.setFacebookDomain. */
    public String domain() {
        return "facebook.test:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A user signed in with this token. */
    public GraphServer user(String id, String token, String name, String email, String pictureUrl) throws Exception {
        users.put(id, new JSONObject().put("id", id).put("name", name).put("email", email)
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl))));
        tokens.put(token, id);
        return this;
    }

    /**
     * Facebook's login page (dialogUrl, as the SDK opened it) once user id accepts: issues the user a new token and
     * answers with the page's redirect_uri carrying it, the scopes asked for and a signed request naming the user
     * (its payload only: the SDK reads no signature).
     */
    public String accept(String dialogUrl, String id) {
        java.net.URI dialog = java.net.URI.create(dialogUrl);
        Map<String, String> asked = AdServer.params(dialog.getRawQuery());
        String token = "fb-" + java.util.UUID.randomUUID();
        tokens.put(token, id);
        String payload = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(
                new JSONObject(Map.of("user_id", id)).toString().getBytes(StandardCharsets.UTF_8));
        return asked.get("redirect_uri") + "#access_token=" + token + "&expires_in=3600&granted_scopes="
                + java.net.URLEncoder.encode(asked.getOrDefault("scope", ""), StandardCharsets.UTF_8)
                + "&signed_request=unsigned." + payload;
    }

    /** Makes a and b friends of each other. */
    public GraphServer friends(String a, String b) {
        friends.computeIfAbsent(a, k -> new CopyOnWriteArrayList<>()).add(b);
        friends.computeIfAbsent(b, k -> new CopyOnWriteArrayList<>()).add(a);
        return this;
    }

    /** Serves /me/friends at most n a page, each page but the last naming the next one under paging.next, as Graph does. */
    public GraphServer pageSize(int n) {
        pageSize = n;
        return this;
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/v[0-9.]+", "").replaceAll("/+", "/");
        Map<String, String> query = AdServer.params(ex.getRequestURI().getRawQuery());
        String token = query.get("access_token");
        String me = token == null ? null : tokens.get(token);
        int status = 200;
        JSONObject body;
        try {
            if (me != null && path.equals("/me")) {
                body = users.get(me);
            } else if (me != null && path.equals("/me/friends")) {
                List<String> all = friends.getOrDefault(me, List.of());
                String after = query.get("after");
                int from = after == null ? 0 : Integer.parseInt(after), to = (int) Math.min(all.size(), (long) from + pageSize);
                JSONArray data = new JSONArray();
                for (String id : all.subList(from, to)) data.put(new JSONObject().put("id", id));
                body = new JSONObject().put("data", data);
                if (to < all.size()) body.put("paging", new JSONObject().put("next", "https://graph." + domain()
                        + ex.getRequestURI().getRawPath() + "?access_token=" + java.net.URLEncoder.encode(token, StandardCharsets.UTF_8) + "&after=" + to));
            } else {
                boolean badToken = me == null && path.startsWith("/me");
                status = badToken ? 401 : 404;
                body = new JSONObject().put("error", new JSONObject().put("message", badToken ? "Invalid OAuth access token" : "Unknown path " + path)
                        .put("type", "OAuthException").put("code", badToken ? 190 : 803));
            }
        } catch (org.json.JSONException e) {
            throw new java.io.IOException(e);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
