// Stand-in for the game's servers: LoginCenter (v1 sign-in), ActiveUser (gateway.php), the social APIs (SocialApi, SocialFriendApi, SocialOtherApi) and ProfileApi's get-user.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import javax.crypto.Cipher;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Guest sign-in bodies (guest/generate, guest/login) come RSA-encrypted with the public key this
 * server handed out in guest/key; it keeps the private key and opens them. When the
 * SDK could not encrypt, it sends plain JSON, which is read as is.
 */
public final class SocialEndpoints implements StubServer.Module {
    private static KeyPair keys;
    private final AtomicInteger next = new AtomicInteger(1000);

    /** LoginCenter: account vid by "platform:uid"; guest vid by did; session key by vid. */
    public final Map<String, String> accounts = new ConcurrentHashMap<>();
    public final Map<String, String> guests = new ConcurrentHashMap<>();
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** LoginCenter: the account ({vid, platform, uid}) last signed in on each did, for preLogin. */
    public final Map<String, JSONObject> lastLogin = new ConcurrentHashMap<>();
    /** ActiveUser: each request by its "api" (download, referrer, agreement, session_log, ...). */
    public final Map<String, List<JSONObject>> activeUser = new ConcurrentHashMap<>();
    /** ActiveUser get_agreement: 1 shows the agreement UI. */
    public volatile int agreementShow = 0;
    /** ActiveUser get_notice: the notice (title, message, button, action, url) or null. */
    public volatile JSONObject notice;
    public final List<String> whiteList = new CopyOnWriteArrayList<>(List.of("127.0.0.1"));

    /** Social: profile ({uid, name, picture, comment, country}) by uid; uid by peppermint token. */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Map<String, Set<String>> friends = new ConcurrentHashMap<>();
    public final Map<String, Set<String>> friendRequests = new ConcurrentHashMap<>();
    /** Social: messages sent ({from, uid, text, invite, ...}). */
    public final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    public final Map<String, JSONObject> saveData = new ConcurrentHashMap<>();

    private StubServer server;

    @Override
    public void install(StubServer server) {
        this.server = server;
        server.on("LoginCenter", "/api/preLogin", c -> lc(c, this::preLogin));
        server.on("LoginCenter", "/api/guestLogin", c -> lc(c, this::guestLogin));
        server.on("LoginCenter", "/api/login", c -> lc(c, this::login));
        server.on("LoginCenter", "/api/logout", c -> lc(c, this::logout));
        server.on("LoginCenter", "/api/update", c -> lc(c, this::update));
        server.on("LoginCenter", "/api/getVid", c -> lc(c, b -> lists(b, "uid_list", "vid_list")));
        server.on("LoginCenter", "/api/getUid", c -> lc(c, b -> lists(b, "vid_list", "uid_list")));
        server.on("ActiveUser", "/gateway.php", this::gateway);
        String[] api = {"/guest/create", "/guest/auth", "/guest/generate", "/guest/login", "/guest/key",
                "/guest/status_savedata", "/user/me", "/v2/user/me", "/user", "/v2/user", "/users", "/v2/users",
                "/user/modify_info", "/user/me/notifications", "/wall/write", "/device/registered",
                "/device/use_pgs", "/social/connect"};
        for (String p : api) server.on("SocialApi", p, c -> social(c, p));
        String[] friend = {"/api/friends", "/api/v2/friends", "/api/friends/game", "/api/v2/friends/game",
                "/api/friends/other", "/api/v2/friends/other", "/api/friends/request",
                "/api/v2/friends/receive_list", "/api/friends/reject_request", "/api/message/write",
                "/api/message/get_invitations", "/api/message/noticount", "/api/friends/facebook"};
        for (String p : friend) server.on("SocialFriendApi", p, c -> social(c, p));
        for (String p : new String[] {"/savedata/upload", "/savedata/download", "/savedata/delete", "/upload/image_with_json"}) {
            server.on("SocialOtherApi", p, c -> social(c, p));
        }
        server.on("ProfileApi", "/profile/get-user", c -> social(c, "/profile/get-user"));
    }

    private interface Op {
        JSONObject answer(JSONObject body) throws Exception;
    }

    private StubServer.Reply lc(StubServer.Call call, Op op) throws Exception {
        JSONObject out = op.answer(call.json());
        if (!out.has("errno")) out.put("errno", 0);
        return call.reply(out);
    }

    private String newSession(String vid) throws Exception {
        String key = "sk-" + next.incrementAndGet();
        sessions.put(vid, key);
        return key;
    }

    private JSONObject preLogin(JSONObject b) throws Exception {
        JSONObject last = lastLogin.get(b.optString("did"));
        return last == null ? new JSONObject() : new JSONObject(last.toString());
    }

    private JSONObject guestLogin(JSONObject b) throws Exception {
        String vid = guests.computeIfAbsent(b.optString("did"), d -> String.valueOf(next.incrementAndGet()));
        lastLogin.remove(b.optString("did"));
        return new JSONObject().put("vid", vid).put("sessionkey", newSession(vid));
    }

    private JSONObject login(JSONObject b) throws Exception {
        String platform = b.optString("platform"), uid = b.optString("uid");
        if (uid.isEmpty() || b.optString("token").isEmpty()) return new JSONObject().put("errno", 1).put("error", "uid and token are required");
        String vid = accounts.computeIfAbsent(platform + ":" + uid, k -> String.valueOf(next.incrementAndGet()));
        lastLogin.put(b.optString("did"), new JSONObject().put("vid", vid).put("platform", platform).put("uid", uid));
        // A device still holding another (guest) vid gets the account-select page to choose between the two.
        String guest = guests.get(b.optString("did"));
        String select = guest != null && !guest.equals(vid) ? server.url("LoginCenter") + "/select" : "";
        return new JSONObject().put("vid", vid).put("sessionkey", newSession(vid)).put("url", select);
    }

    private JSONObject logout(JSONObject b) throws Exception {
        String vid = b.optString("vid");
        if (!b.optString("sessionkey").equals(sessions.get(vid))) return new JSONObject().put("errno", 1).put("error", "no such session");
        sessions.remove(vid);
        lastLogin.remove(b.optString("did"));
        return new JSONObject();
    }

    private JSONObject update(JSONObject b) throws Exception {
        String key = b.optString("platform") + ":" + b.optString("uid");
        String vid = b.optString("update_vid", "");
        if (vid.isEmpty()) vid = accounts.getOrDefault(key, b.optString("vid"));
        accounts.put(key, vid);
        lastLogin.put(b.optString("did"), new JSONObject().put("vid", vid).put("platform", b.optString("platform")).put("uid", b.optString("uid")));
        return new JSONObject().put("vid", vid).put("sessionkey", newSession(vid));
    }

    private JSONObject lists(JSONObject b, String in, String out) throws Exception {
        JSONArray ask = b.optJSONArray(in), answer = new JSONArray();
        for (int i = 0; ask != null && i < ask.length(); i++) {
            String v = ask.optString(i);
            for (Map.Entry<String, String> e : accounts.entrySet()) {
                if (in.equals("uid_list") && e.getKey().endsWith(":" + v)) answer.put(e.getValue());
                if (in.equals("vid_list") && e.getValue().equals(v)) answer.put(e.getKey().substring(e.getKey().indexOf(':') + 1));
            }
        }
        return new JSONObject().put(out, answer);
    }

    private StubServer.Reply gateway(StubServer.Call call) throws Exception {
        JSONObject b = call.json();
        String api = b.optString("api");
        activeUser.computeIfAbsent(api, k -> new CopyOnWriteArrayList<>()).add(b);
        JSONObject out = new JSONObject().put("errno", 0);
        JSONObject config = new JSONObject().put("session_max_num", 1).put("session_max_time", 0);
        switch (api) {
            case "download":
            case "update_did":
                String did = b.optString("did", "");
                out.put("did", did.isEmpty() || did.equals("null") ? "did-" + next.incrementAndGet() : did).put("config", config);
                break;
            case "session_log":
                out.put("config", config);
                break;
            case "get_agreement":
                out.put("agreement", new JSONObject().put("show", agreementShow).put("version", 1)
                        .put("url", "about:blank").put("review_url", server.url("ActiveUser") + "/terms")).put("appindex", 1).put("hive_country", "KR");
                break;
            case "get_notice":
                if (notice != null) out.put("notice", notice);
                break;
            case "get_whitelist_domain":
                out.put("error", 0).put("data", new JSONObject().put("white_list", new JSONArray(whiteList)));
                break;
            case "referrer":
            case "agreement":
                break;
            default:
                out.put("errno", -1).put("error", "unknown api " + api);
        }
        return call.reply(out);
    }

    private static synchronized KeyPair keys() throws Exception {
        if (keys == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(4096);
            keys = g.generateKeyPair();
        }
        return keys;
    }

    /** The body as JSON: plain, or Base64 of RSA with this server's public key. */
    private static JSONObject open(StubServer.Call call) throws Exception {
        String text = new String(call.body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) return new JSONObject(text);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, keys().getPrivate());
        return new JSONObject(new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8));
    }

    /** The caller: the uid of its peppermint (account or guest) token, or the vid of a v1 sign-in with a session, from the cookies or the body. */
    private String me(JSONObject b) throws Exception {
        JSONObject cookies = b.optJSONObject("cookies");
        for (JSONObject o : new JSONObject[] {cookies, b}) {
            if (o == null) continue;
            for (String k : new String[] {"peppermint", "peppermint_guest"}) {
                String uid = tokens.get(o.optString(k));
                if (uid != null) return uid;
            }
            if ("v1".equals(o.optString("vid_type")) && sessions.containsKey(o.optString("vid"))) return o.optString("vid");
        }
        return null;
    }

    private JSONObject user(String uid) throws Exception {
        JSONObject u = users.get(uid);
        if (u == null) {
            u = new JSONObject().put("uid", uid).put("name", "user" + uid)
                    .put("picture", "").put("comment", "").put("country", "KR").put("type", "hive");
            users.put(uid, u);
        }
        return u;
    }

    private JSONArray profiles(Iterable<String> uids) throws Exception {
        JSONArray out = new JSONArray();
        for (String u : uids) out.put(user(u));
        return out;
    }

    private StubServer.Reply social(StubServer.Call call, String path) throws Exception {
        JSONObject b = open(call);
        JSONObject out = new JSONObject().put("error_code", 0).put("error_msg", "");
        String pub = Base64.getEncoder().encodeToString(keys().getPublic().getEncoded());
        String me = me(b);
        if (me == null && !path.startsWith("/guest/") && !path.startsWith("/device/")) {
            return call.reply(new JSONObject().put("error_code", 401).put("error_msg", "not signed in"));
        }
        switch (path) {
            case "/guest/create":
            case "/guest/auth":
            case "/guest/key":
                out.put("public_key", pub).put("signature", "sig-" + next.incrementAndGet());
                break;
            case "/guest/generate":
            case "/guest/login": {
                if (!b.optString("signature").startsWith("sig-")) return call.reply(out.put("error_code", 403).put("error_msg", "bad signature"));
                String uid = b.optString("guest_uid", "");
                if (uid.isEmpty()) uid = String.valueOf(next.incrementAndGet());
                String token = "pg-" + next.incrementAndGet();
                tokens.put(token, uid);
                user(uid);
                out.put("guest_uid", uid).put("uid", uid).put("peppermint_guest", token);
                break;
            }
            case "/guest/status_savedata":
                out.put("has_savedata", saveData.containsKey(b.optString("uid")));
                break;
            case "/user/me":
            case "/v2/user/me":
                JSONObject u = user(me);
                for (java.util.Iterator<String> k = u.keys(); k.hasNext(); ) { String key = k.next(); out.put(key, u.get(key)); }
                break;
            case "/user":
            case "/v2/user":
            case "/users":
            case "/v2/users":
            case "/profile/get-user": {
                List<String> uids = new ArrayList<>();
                for (String k : new String[] {"uid_list", "user_id"}) {
                    Object v = b.opt(k);
                    if (v instanceof JSONArray) for (int i = 0; i < ((JSONArray) v).length(); i++) uids.add(((JSONArray) v).optString(i));
                    else if (v != null && v != JSONObject.NULL) uids.add(String.valueOf(v));
                }
                JSONArray list = profiles(uids);
                if (path.equals("/profile/get-user")) {
                    JSONArray data = new JSONArray();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject p = list.getJSONObject(i);
                        data.put(new JSONObject().put("user_id", p.opt("uid")).put("profile_name", p.opt("name")).put("profile_img", p.opt("picture")));
                    }
                    out.put("result_code", 0).put("data", data);
                    break;
                }
                out.put("user_list", list);
                if (list.length() > 0) out.put("user", list.get(0));
                break;
            }
            case "/user/modify_info":
                user(me).put("comment", b.optString("comment"));
                break;
            case "/api/friends":
            case "/api/v2/friends":
            case "/api/friends/game":
            case "/api/v2/friends/game":
            case "/api/friends/other":
            case "/api/v2/friends/other":
                out.put("friend_list", profiles(friends.getOrDefault(me, Set.of())));
                break;
            case "/api/friends/request": {
                String to = b.optString("friend_uid");
                if (friendRequests.getOrDefault(me, Set.of()).remove(to)) {
                    friends.computeIfAbsent(me, k -> ConcurrentHashMap.newKeySet()).add(to);
                    friends.computeIfAbsent(to, k -> ConcurrentHashMap.newKeySet()).add(me);
                } else {
                    friendRequests.computeIfAbsent(to, k -> ConcurrentHashMap.newKeySet()).add(me);
                }
                break;
            }
            case "/api/v2/friends/receive_list":
                out.put("friend_list", profiles(friendRequests.getOrDefault(me, Set.of())));
                break;
            case "/api/friends/reject_request":
                friendRequests.getOrDefault(me, ConcurrentHashMap.newKeySet()).remove(b.optString("uid"));
                break;
            case "/api/message/write": {
                JSONObject m = new JSONObject(b.toString()).put("from", me);
                m.remove("cookies");
                messages.add(m);
                out.put("uid", b.optString("uid")).put("push_result", true).put("invite_result", b.optBoolean("invite"));
                break;
            }
            case "/api/message/get_invitations": {
                List<String> from = new ArrayList<>();
                for (JSONObject m : messages) if (me.equals(m.optString("uid")) && m.optBoolean("invite")) from.add(m.optString("from"));
                out.put("friend_list", profiles(from));
                break;
            }
            case "/api/message/noticount": {
                int n = 0;
                for (JSONObject m : messages) if (me.equals(m.optString("uid"))) n++;
                out.put("data", new JSONObject().put("messages_count", n));
                break;
            }
            case "/savedata/upload":
                saveData.put(me, new JSONObject().put("data", b.opt("data")).put("hash", b.opt("hash")));
                break;
            case "/savedata/download": {
                JSONObject d = saveData.get(me);
                if (d == null) return call.reply(out.put("error_code", 404).put("error_msg", "no save data"));
                out.put("data", d.opt("data")).put("hash", d.opt("hash"));
                break;
            }
            case "/savedata/delete":
                if (saveData.remove(me) == null) out.put("error_code", 404).put("error_msg", "no save data");
                break;
            default:
                break;
        }
        return call.reply(out);
    }
}
