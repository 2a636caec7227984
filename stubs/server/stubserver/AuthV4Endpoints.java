// Stand-in for the game's servers: AuthV4 (idp list, sign-in, links, conflicts, blacklist, talk token), setup's Provision calls, ProfileApi and Membership.
package stubserver;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import org.json.JSONArray;
import org.json.JSONObject;

public final class AuthV4Endpoints implements StubServer.Module {
    /** One player: its token, name and provider links (idp_id -> idp_user_id). */
    public static final class Player {
        public final long id;
        public final String token = UUID.randomUUID().toString();
        public final Map<String, String> links = new ConcurrentHashMap<>();
        public volatile String name;

        Player(long id) {
            this.id = id;
            this.name = "player" + id;
        }
    }

    private final AtomicLong nextId = new AtomicLong(1000);
    public final Map<Long, Player> players = new ConcurrentHashMap<>();
    /** The guest player of each did. */
    public final Map<String, Long> guests = new ConcurrentHashMap<>();
    /** "idp_id:idp_user_id" -> player id. */
    public final Map<String, Long> links = new ConcurrentHashMap<>();
    /** The providers the idp list offers. */
    public final JSONArray idps = new JSONArray();
    /** Setup's agreements (get-agreement data.agreement). */
    public volatile JSONArray agreements = new JSONArray();
    /** The idp list's policy beside its data (age_gate_u13: the under-13 age gate is on). */
    public final JSONObject policy = new JSONObject();
    /** The app's metadata that FoundationEndpoints answers with: device management off unless a test turns it on. */
    public final Map<String, String> metadata = new ConcurrentHashMap<>(Map.of("device_mgt_flag", "0", "device_mgt_count", "3"));
    /** Players with a device-management subscription: their devices (seq, device_name, add_date, device_key, ...). */
    public final Map<Long, JSONArray> devices = new ConcurrentHashMap<>();
    /** Maintenance notices of metadata-init-interaction (a blocked country), answered by FoundationEndpoints. */
    public volatile JSONArray blockedCountry = new JSONArray();
    /** Player ids on the blacklist, with their block data. */
    public final Map<Long, JSONObject> blacklist = new ConcurrentHashMap<>();
    /** Setups counted through integration, by did. */
    public final Set<String> dids = ConcurrentHashMap.newKeySet();

    @Override
    public void install(StubServer server) {
        for (String idp : new String[] {"GUEST", "HIVE"}) idps.put(new JSONObject(Map.of("idp_id", idp)));
        server.on("Provision", "/provision/get-agreement", c ->
                c.reply(ProvisionEndpoints.ok().put("data", new JSONObject().put("agreement", agreements).put("company", "ACME"))));
        server.on("Provision", "/provision/integration", this::integration);
        server.on("Provision", "/provision/add-download", c -> c.reply(ProvisionEndpoints.ok()));
        server.on("Provision", "/provision/addset-info", c -> c.reply(ProvisionEndpoints.ok()));
        server.on("AuthV4", "/idp", c -> c.reply(ok().put("data", idps).put("policy", policy)));
        server.on("AuthV4", "/auth/signin", this::signIn);
        server.on("AuthV4", "/auth/signinidp", this::signInIdp);
        server.on("AuthV4", "/customauth/signinidp", this::signInIdp);
        server.on("AuthV4", "/auth/signinplayer", this::signInPlayer);
        server.on("AuthV4", "/auth/connect", this::connect);
        server.on("AuthV4", "/auth/disconnect", this::disconnect);
        server.on("AuthV4", "/auth/selectidp", this::selectIdp);
        server.on("AuthV4", "/blacklist", this::blacklist);
        // No account here holds a gamer id: 8005 is a success that names none.
        server.on("AuthV4", "/player/is-gamerid", c -> fail(c, 8005));
        server.on("AuthV4", "/player/get-idpuid", this::getIdpUid);
        server.on("AuthV4", "/talkplus/get-token", c -> authorized(c) == null ? fail(c, 7001)
                : c.reply(ok().put("data", new JSONObject().put("talkplus_token", "talk-" + authorized(c).id))));
        server.on("AuthV4", "/device/get-seq", this::deviceGetSeq);
        server.on("AuthV4", "/device/get", this::deviceGet);
        registration(server);
        management(server);
        server.on("ProfileApi", "/v4/profile/get-player", this::getPlayer);
        server.on("ProfileApi", "/v4/profile/upload", this::upload);
        server.on("Membership", "/api/player/get-session", c -> authorized(c) == null ? fail(c, 7001)
                : c.reply(ok().put("data", new JSONObject().put("session_key", "s-" + authorized(c).token).put("member", "m-" + authorized(c).id))));
    }

    static JSONObject ok() throws Exception {
        return ProvisionEndpoints.ok();
    }

    private static StubServer.Reply fail(StubServer.Call c, int code) throws Exception {
        return c.reply(new JSONObject().put("result_code", code).put("result_msg", "error " + code));
    }

    /** A player that already signed in with this provider account (on another device). */
    public Player player(String idp, String user) {
        Player p = newPlayer();
        p.links.put(idp, user);
        links.put(idp + ":" + user, p.id);
        return p;
    }

    private Player newPlayer() {
        Player p = new Player(nextId.incrementAndGet());
        players.put(p.id, p);
        return p;
    }

    /** The player whose token the Authorization header carries. */
    private Player authorized(StubServer.Call c) {
        String token = c.headers.getFirst("Authorization");
        for (Player p : players.values()) if (p.token.equals(token)) return p;
        return null;
    }

    private StubServer.Reply withToken(StubServer.Call c, Player p, JSONObject json) {
        StubServer.Reply r = c.reply(json);
        r.headers.put("Authorization", p.token);
        return r;
    }

    private static JSONArray linkList(Player p) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : p.links.entrySet()) {
            list.put(new JSONObject().put("player_id", p.id).put("idp_id", e.getKey()).put("idp_user_id", e.getValue()));
        }
        return list;
    }

    /** The request's did; a fresh install sends it as JSON null: none yet, "". */
    private static String did(StubServer.Call c) {
        return c.json().isNull("did") ? "" : c.json().optString("did");
    }

    private StubServer.Reply integration(StubServer.Call c) throws Exception {
        String did = did(c);
        if (did.isEmpty()) did = "did-" + UUID.randomUUID();
        dids.add(did);
        return c.reply(ProvisionEndpoints.ok().put("data", new JSONObject().put("did", did)));
    }

    private StubServer.Reply signIn(StubServer.Call c) throws Exception {
        String did = did(c);
        Player p = players.get(guests.computeIfAbsent(did, d -> newPlayer().id));
        return withToken(c, p, ok().put("data", new JSONObject().put("player_id", p.id)));
    }

    private StubServer.Reply signInIdp(StubServer.Call c) throws Exception {
        JSONObject body = c.json();
        String key = body.optString("custom_auth_key", "");
        String idp = key.isEmpty() ? body.optString("idp_id") : "CUSTOM_KEY";
        String user = key.isEmpty() ? body.optString("idp_user_id") : key;
        if (idp.isEmpty() || user.isEmpty()) return fail(c, 4001);
        Player p = players.get(links.computeIfAbsent(idp + ":" + user, k -> {
            Player n = newPlayer();
            n.links.put(idp, user);
            return n.id;
        }));
        JSONObject data = new JSONObject().put("player_id", p.id).put("idp_id", idp).put("idp_user_id", user).put("list", linkList(p));
        return withToken(c, p, ok().put("data", data));
    }

    private StubServer.Reply signInPlayer(StubServer.Call c) throws Exception {
        Player p = authorized(c);
        if (p == null || p.id != c.json().optLong("player_id")) return fail(c, 7001);
        return withToken(c, p, ok().put("data", linkList(p)));
    }

    private StubServer.Reply connect(StubServer.Call c) throws Exception {
        Player p = authorized(c);
        if (p == null) return fail(c, 7001);
        JSONObject body = c.json();
        String idp = body.optString("idp_id"), user = body.optString("idp_user_id");
        Long owner = links.putIfAbsent(idp + ":" + user, p.id);
        if (owner != null && owner != p.id) {
            return c.reply(new JSONObject().put("result_code", 1002).put("result_msg", "conflict")
                    .put("data", new JSONObject().put("player_id", owner).put("idp_id", idp).put("idp_user_id", user)));
        }
        p.links.put(idp, user);
        return c.reply(ok());
    }

    private StubServer.Reply disconnect(StubServer.Call c) throws Exception {
        Player p = authorized(c);
        if (p == null) return fail(c, 7001);
        String idp = c.json().optString("idp_id");
        String user = p.links.remove(idp);
        if (user != null) links.remove(idp + ":" + user);
        return c.reply(ok());
    }

    /** The player chose to keep the provider on the player the request names. */
    private StubServer.Reply selectIdp(StubServer.Call c) throws Exception {
        Player p = authorized(c);
        if (p == null) return fail(c, 7001);
        JSONObject body = c.json();
        String idp = body.optString("idp_id"), user = body.optString("idp_user_id");
        Long old = links.put(idp + ":" + user, p.id);
        if (old != null && players.containsKey(old)) players.get(old).links.remove(idp);
        p.links.put(idp, user);
        return c.reply(ok().put("data", new JSONObject().put("player_id", p.id)));
    }

    /** The players linked to the provider users of a comma-joined idp_user_id list. */
    private StubServer.Reply getIdpUid(StubServer.Call c) throws Exception {
        if (authorized(c) == null) return fail(c, 7001);
        JSONObject body = c.json();
        JSONArray data = new JSONArray();
        for (String user : body.optString("idp_user_id").split(",")) {
            Long id = links.get(body.optString("idp_id") + ":" + user);
            if (id != null) data.put(new JSONObject().put("idp_user_id", user).put("player_id", id));
        }
        return c.reply(ok().put("data", data));
    }

    private StubServer.Reply blacklist(StubServer.Call c) throws Exception {
        JSONObject block = blacklist.get(c.json().optLong("player_id"));
        if (block == null) return c.reply(ok());
        // 2004: the check succeeded and names the player's block entry.
        return c.reply(new JSONObject().put("result_code", 2004).put("result_msg", "blocked").put("data", block));
    }

    /** The seq of this device (its device_key) in the player's list; 3101 when it is not there. */
    private StubServer.Reply deviceGetSeq(StubServer.Call c) throws Exception {
        Player p = authorized(c);
        if (p == null) return fail(c, 7001);
        JSONArray list = devices.get(p.id);
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject d = list.getJSONObject(i);
            if (d.optString("device_key").equals(c.json().optString("device_key")))
                return c.reply(ok().put("data", new JSONObject().put("seq", d.getString("seq"))));
        }
        return fail(c, 3101);
    }

    /** 3102: the player has no device-management subscription. */
    private StubServer.Reply deviceGet(StubServer.Call c) throws Exception {
        Player p = authorized(c);
        if (p == null) return fail(c, 7001);
        JSONArray list = devices.get(p.id);
        if (list == null) return fail(c, 3102);
        String[] phone = phones.getOrDefault(p.id, " ").split(" ", 2);
        return c.reply(ok().put("data", new JSONObject().put("player_id", p.id).put("device", list).put("phone_code", phone[0]).put("phone_number", phone[1])));
    }

    // ---- Device registration: SMS codes, the subscription (set-user) and adding a device ----
    /** One code sent: whose, to which phone ("82 1012345678"), for which API, and wrong tries. */
    private static final class Sms {
        final long player;
        final String phone, api, code = String.format("%06d", new java.util.Random().nextInt(1_000_000));
        int failures;
        boolean verified;

        Sms(long player, String phone, String api) {
            this.player = player;
            this.phone = phone;
            this.api = api;
        }
    }

    /** The phone's inbox: the last code sent to each phone ("82 1012345678"). */
    public final Map<String, String> sms = new ConcurrentHashMap<>();
    /** The phone each subscribed player registered ("82 1012345678"). */
    public final Map<Long, String> phones = new ConcurrentHashMap<>();
    /** Codes a player may ask for; the next answers 3005 (too many requests). */
    public volatile int smsLimit = 5;
    private final Map<Long, Integer> smsSent = new ConcurrentHashMap<>();
    private final Map<String, Sms> signatures = new ConcurrentHashMap<>();
    private final AtomicLong nextSeq = new AtomicLong(100);

    private void registration(StubServer server) {
        server.on("AuthV4", "/sms/send", this::smsSend);
        server.on("AuthV4", "/sms/verify", this::smsVerify);
        server.on("AuthV4", "/device/set-user", c -> addDevice(c, "device/set-user"));
        server.on("AuthV4", "/device/add", c -> addDevice(c, "device/add"));
    }

    /** Sends a code to the number in the request, else to the player's registered one. */
    private StubServer.Reply smsSend(StubServer.Call c) throws Exception {
        Player p = authorized(c);
        if (p == null) return fail(c, 7001);
        JSONObject body = c.json();
        String phone = !body.isNull("phone_number") ? body.optString("phone_code") + " " + body.optString("phone_number") : phones.get(p.id);
        if (phone == null) return fail(c, 4001);
        if (smsSent.merge(p.id, 1, Integer::sum) > smsLimit) return fail(c, 3005);
        Sms s = new Sms(p.id, phone, body.optString("use_api"));
        String signature = UUID.randomUUID().toString();
        signatures.put(signature, s);
        // Unlike a real SMS service, nothing is sent to the phone here: the code only lands in
        // this map, where a test can read it to pass /sms/verify.
        sms.put(phone, s.code);
        return c.reply(ok().put("data", new JSONObject().put("signature", signature)));
    }

    /** A wrong code counts; after 5 the code is void and a new one must be asked for. */
    private StubServer.Reply smsVerify(StubServer.Call c) throws Exception {
        Player p = authorized(c);
        if (p == null) return fail(c, 7001);
        JSONObject body = c.json();
        Sms s = signatures.get(body.optString("signature"));
        if (s == null || s.player != p.id || s.failures >= 5) return fail(c, 3007);
        if (!s.code.equals(body.optString("code"))) {
            s.failures++;
            return fail(c, 3006);
        }
        s.verified = true;
        return c.reply(ok());
    }

    /** The code that signs the request, if it was verified for this player and API; else null. */
    private Sms verified(StubServer.Call c, Player p, String api) throws Exception {
        Sms s = signatures.get(c.json().optString("signature"));
        return s != null && s.verified && s.player == p.id && s.api.equals(api) ? s : null;
    }

    /** Subscribes the player with this device (set-user) or adds this device to the list (add), once a verified code signs it. */
    private StubServer.Reply addDevice(StubServer.Call c, String api) throws Exception {
        Player p = authorized(c);
        if (p == null) return fail(c, 7001);
        JSONObject body = c.json();
        Sms s = verified(c, p, api);
        if (s == null) return fail(c, 3007);
        JSONArray list = devices.get(p.id);
        if (api.equals("device/set-user") ? list != null : list == null) return fail(c, list == null ? 3102 : 3014);
        if (list != null && list.length() >= Integer.parseInt(metadata.getOrDefault("device_mgt_count", "1"))) return fail(c, 3103);
        signatures.remove(body.optString("signature"));
        if (list == null) {
            phones.put(p.id, s.phone);
            devices.put(p.id, list = new JSONArray());
        }
        String seq = String.valueOf(nextSeq.incrementAndGet());
        list.put(new JSONObject().put("seq", seq).put("device_key", body.optString("device_key")).put("device_name", body.optString("device_name"))
                .put("os", body.optString("os")).put("device_model", body.optString("device_model"))
                .put("add_date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
        return c.reply(ok().put("data", new JSONObject().put("seq", seq).put("device_key", body.optString("device_key"))));
    }

    // ---- Device management: delete or rename a device, change the phone, cancel the subscription ----
    private void management(StubServer server) {
        server.on("AuthV4", "/device/delete", c -> device(c, (list, i) -> list.remove(i)));
        server.on("AuthV4", "/device/modify", c -> device(c, (list, i) -> list.getJSONObject(i).put("device_name", c.json().optString("device_name"))));
        server.on("AuthV4", "/device/modify-user", c -> signed(c, "device/modify-user", p ->
                phones.put(p.id, c.json().optString("phone_code") + " " + c.json().optString("phone_number"))));
        server.on("AuthV4", "/device/delete-user", c -> signed(c, "device/delete-user", p -> {
            devices.remove(p.id);
            phones.remove(p.id);
        }));
    }

    private interface DeviceChange { void apply(JSONArray list, int index) throws Exception; }

    /** Changes the player's device of the request's seq; 3102 without a subscription, 3101 when no device has that seq. */
    private StubServer.Reply device(StubServer.Call c, DeviceChange change) throws Exception {
        Player p = authorized(c);
        if (p == null) return fail(c, 7001);
        JSONArray list = devices.get(p.id);
        if (list == null) return fail(c, 3102);
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString("seq").equals(c.json().optString("seq"))) {
                change.apply(list, i);
                return c.reply(ok());
            }
        }
        return fail(c, 3101);
    }

    /** Runs the change once a code verified for this API signs the request; 3007 otherwise. */
    private StubServer.Reply signed(StubServer.Call c, String api, java.util.function.Consumer<Player> change) throws Exception {
        Player p = authorized(c);
        if (p == null) return fail(c, 7001);
        if (verified(c, p, api) == null) return fail(c, 3007);
        if (!devices.containsKey(p.id)) return fail(c, 3102);
        signatures.remove(c.json().optString("signature"));
        change.accept(p);
        return c.reply(ok());
    }

    private StubServer.Reply getPlayer(StubServer.Call c) throws Exception {
        JSONArray ids = c.json().optJSONArray("player_id");
        JSONArray data = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            Player p = players.get(ids.optLong(i));
            if (p != null) data.put(new JSONObject().put("player_id", p.id).put("profile_name", p.name).put("profile_img", ""));
        }
        return c.reply(ok().put("data", data));
    }

    private StubServer.Reply upload(StubServer.Call c) throws Exception {
        Player p = authorized(c);
        if (p == null) return fail(c, 7001);
        String name = c.json().optString("profile_name", "");
        if (!name.isEmpty()) p.name = name;
        return c.reply(ok());
    }
}
