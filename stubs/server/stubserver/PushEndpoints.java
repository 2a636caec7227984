// Stand-in for the game's servers: Push (v1: agreement, tokens, confirms, sender) and PushV4 (tokens, agreement, opens, FCM sender IDs).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PushEndpoints implements StubServer.Module {
    /** PushV4: the last token request by "market:token" (os, market, token, identifier, agreement, app, ...). */
    public final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    /** PushV4: the agreement ({"notice": 0|1, "night": 0|1}) last sent for a player, by {@link #playerKey}. */
    public final Map<String, JSONObject> agreements = new ConcurrentHashMap<>();
    /** PushV4: each reported open, as sent (the push's "open" fields). */
    public final List<JSONObject> opens = new CopyOnWriteArrayList<>();
    /** PushV4: the FCM sender IDs of each appid. */
    public final Map<String, List<String>> senderIds = new ConcurrentHashMap<>();

    /** Push v1: the agreement request by "appid:did:vid" (agreement, ad_push, night_push). */
    public final Map<String, JSONObject> agreementsV1 = new ConcurrentHashMap<>();
    /** Push v1: the token request by "appid:did". */
    public final Map<String, JSONObject> tokensV1 = new ConcurrentHashMap<>();
    /** Push v1: each confirmed push (sendtype, bulk_id, ...). */
    public final List<JSONObject> confirms = new CopyOnWriteArrayList<>();
    /** Push v1: the sender of each appid. */
    public final Map<String, String> sender = new ConcurrentHashMap<>();

    @Override
    public void install(StubServer server) {
        server.on("PushV4", "/push/2/tokens", this::tokens);
        server.on("PushV4", "/push/agreement/info", this::agreementInfo);
        server.on("PushV4", "/push/opens", this::opens);
        server.on("PushV4", "/push/apps/google/senderId", this::senderId);
        server.on("Push", "/api/agree/v1/set.php", this::agreeV1Set);
        server.on("Push", "/api/agree/v1/get.php", this::agreeV1Get);
        server.on("Push", "/api/token_reg.php", this::tokenReg);
        server.on("Push", "/api/token_unreg.php", this::tokenUnreg);
        server.on("Push", "/api/confirm.php", this::confirm);
        server.on("Push", "/api/sender.php", this::senderV1);
    }

    /**
     * The player an identifier names: "playerId:", "vid:", "uid:" or "did:" and its value, the
     * first present in that order; null when none is.
     */
    public static String playerKey(JSONObject identifier) {
        if (identifier == null) return null;
        for (String k : new String[] {"playerId", "vid", "uid", "did"}) {
            String v = identifier.optString(k, "");
            if (!v.isEmpty()) return k + ":" + v;
        }
        return null;
    }

    private StubServer.Reply tokens(StubServer.Call call) throws Exception {
        JSONObject body = call.json();
        String token = body.optString("token", "");
        String player = playerKey(body.optJSONObject("identifier"));
        if (token.isEmpty() || body.optString("market", "").isEmpty() || player == null) {
            return error(400, "token, market and identifier are required");
        }
        tokens.put(body.optString("market") + ":" + token, body);
        JSONObject agreement = body.optJSONObject("agreement");
        if (agreement != null) agreements.put(player, agreement);
        return call.reply(new JSONObject().put("reason", "success"));
    }

    private StubServer.Reply agreementInfo(StubServer.Call call) throws Exception {
        String player = playerKey(call.json().optJSONObject("identifier"));
        JSONObject agreement = player == null ? null : agreements.get(player);
        if (agreement == null) return error(404, "no agreement");
        return call.reply(new JSONObject().put("reason", "success").put("agreement", agreement));
    }

    private StubServer.Reply opens(StubServer.Call call) throws Exception {
        JSONObject body = call.json();
        if (body.length() == 0) return error(400, "no push fields");
        opens.add(body);
        return call.reply(new JSONObject().put("reason", "success"));
    }

    private StubServer.Reply senderId(StubServer.Call call) throws Exception {
        List<String> ids = senderIds.get(call.json().optString("appid"));
        if (ids == null) return error(404, "no sender ids for this app");
        return call.reply(new JSONObject().put("reason", "success").put("senderIds", new JSONArray(ids)));
    }

    private StubServer.Reply agreeV1Set(StubServer.Call call) throws Exception {
        JSONObject body = call.json();
        JSONObject stored = new JSONObject().put("agreement", 1)
                .put("ad_push", body.optInt("ad_push")).put("night_push", body.optInt("night_push"));
        agreementsV1.put(v1Key(body, true), stored);
        return call.reply(ok());
    }

    private StubServer.Reply agreeV1Get(StubServer.Call call) throws Exception {
        JSONObject stored = agreementsV1.get(v1Key(call.json(), true));
        if (stored == null) return call.reply(ok().put("agreement", 0).put("ad_push", 1).put("night_push", 0));
        return call.reply(ok().put("agreement", stored.getInt("agreement"))
                .put("ad_push", stored.getInt("ad_push")).put("night_push", stored.getInt("night_push")));
    }

    private StubServer.Reply tokenReg(StubServer.Call call) throws Exception {
        JSONObject body = call.json();
        if (body.optString("did", "").isEmpty()) return call.reply(fail(1, "did is required"));
        tokensV1.put(v1Key(body, false), body);
        return call.reply(ok());
    }

    private StubServer.Reply tokenUnreg(StubServer.Call call) throws Exception {
        if (tokensV1.remove(v1Key(call.json(), false)) == null) return call.reply(fail(2, "not registered"));
        return call.reply(ok());
    }

    private StubServer.Reply confirm(StubServer.Call call) throws Exception {
        confirms.add(call.json());
        return call.reply(ok());
    }

    private StubServer.Reply senderV1(StubServer.Call call) throws Exception {
        String s = sender.get(call.json().optString("appid"));
        if (s == null) return call.reply(fail(3, "no sender for this app"));
        return call.reply(ok().put("sender", s));
    }

    private static String v1Key(JSONObject body, boolean withVid) {
        String key = body.optString("appid") + ":" + body.optString("did");
        return withVid ? key + ":" + body.optString("vid") : key;
    }

    private static JSONObject ok() throws Exception {
        return fail(0, "");
    }

    private static JSONObject fail(int errno, String error) throws Exception {
        return new JSONObject().put("errno", errno).put("error", error);
    }

    /** A PushV4 failure: the HTTP status and a JSON body with its reason. */
    private static StubServer.Reply error(int status, String reason) throws Exception {
        StubServer.Reply r = new StubServer.Reply();
        r.status = status;
        r.body = new JSONObject().put("reason", reason).toString().getBytes(StandardCharsets.UTF_8);
        return r;
    }
}
