// Stand-in for the game's servers: Analytics (/v1/recv), ActiveCcu/StandByCcu (/ccu2), DataStore (/users/*) and Provision's app metadata.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.crypto.Cipher;
import org.json.JSONArray;
import org.json.JSONObject;

public final class FoundationEndpoints implements StubServer.Module {
    /** Analytics: every log received, in order (the entries of each request's logBody). */
    public final List<JSONObject> logs = new CopyOnWriteArrayList<>();
    /** ActiveCcu/StandByCcu: each binary CCU report as received. */
    public final List<byte[]> ccu = new CopyOnWriteArrayList<>();
    /** Provision metadata (data_store, data_store_key, ...), answered for every app. */
    public final JSONObject metadata = new JSONObject();
    /** DataStore: each player's data by "app_id:player_id", then by data key. */
    public final Map<String, Map<String, String>> store = new ConcurrentHashMap<>();

    /** The data store key pair: the SDK gets the public half through the metadata and signs with it. */
    private final KeyPair dataStoreKeys;

    public FoundationEndpoints() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            dataStoreKeys = generator.generateKeyPair();
            metadata.put("data_store", "1");
            metadata.put("data_store_key", Base64.getEncoder().encodeToString(dataStoreKeys.getPublic().getEncoded()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private StubServer server;

    @Override
    public void install(StubServer server) {
        this.server = server;
        server.on("Analytics", "/v1/recv", this::recv);
        server.on("ActiveCcu", "/ccu2", this::ccu);
        server.on("StandByCcu", "/ccu2", this::ccu);
        server.on("Provision", "/provision/metadata-init-interaction", this::metadata);
        server.on("DataStore", "/users/insert", this::insert);
        server.on("DataStore", "/users/get", this::get);
        server.on("DataStore", "/users/get/userkey", this::getUserKey);
        server.on("DataStore", "/users/get/datakey", this::getDataKey);
    }

    private StubServer.Reply recv(StubServer.Call call) throws Exception {
        JSONArray body = call.json().optJSONArray("logBody");
        if (body == null) return call.reply(new JSONObject().put("success", false).put("message", "no logBody"));
        for (int i = 0; i < body.length(); i++) logs.add(body.getJSONObject(i));
        return call.reply(new JSONObject().put("success", true));
    }

    private StubServer.Reply ccu(StubServer.Call call) {
        ccu.add(call.body);
        return new StubServer.Reply();
    }

    /** Answers with AuthV4Endpoints' metadata and maintenance notices too. */
    private StubServer.Reply metadata(StubServer.Call call) throws Exception {
        JSONObject data = new JSONObject(metadata.toString());
        AuthV4Endpoints auth = server.module(AuthV4Endpoints.class);
        if (auth != null) for (Map.Entry<String, String> e : auth.metadata.entrySet()) data.put(e.getKey(), e.getValue());
        if (auth != null) data.put("maintenance", auth.blockedCountry);
        return call.reply(ProvisionEndpoints.ok().put("data", data));
    }

    /** The request's player, once its Signing header (RSA with the public key sent in the metadata) matches its body. */
    private String player(StubServer.Call call) throws Exception {
        JSONObject body = call.json();
        String signing = call.headers.getFirst("Signing");
        if (signing == null) return null;
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, dataStoreKeys.getPrivate());
        JSONObject signed = new JSONObject(new String(rsa.doFinal(Base64.getDecoder().decode(signing)), StandardCharsets.UTF_8));
        for (String key : new String[] {"player_id", "did", "token", "timestamp", "nonce"}) {
            if (!signed.optString(key).equals(body.optString(key))) return null;
        }
        return body.optString("app_id") + ":" + body.optString("player_id");
    }

    private static StubServer.Reply answer(StubServer.Call call, int code, String msg, JSONObject data) throws Exception {
        JSONObject json = new JSONObject().put("msg_code", code).put("msg", msg);
        if (data != null) json.put("data", data);
        return call.reply(json);
    }

    private StubServer.Reply insert(StubServer.Call call) throws Exception {
        String player = player(call);
        if (player == null) return answer(call, 401, "bad signing", null);
        JSONObject data = call.json().getJSONObject("data");
        Map<String, String> mine = store.computeIfAbsent(player, k -> new ConcurrentHashMap<>());
        for (String key : data.keySet()) mine.put(key, data.getString(key));
        return answer(call, 0, "success", null);
    }

    private StubServer.Reply get(StubServer.Call call) throws Exception {
        String player = player(call);
        if (player == null) return answer(call, 401, "bad signing", null);
        String key = call.json().optString("data_key");
        String value = store.getOrDefault(player, Map.of()).get(key);
        if (value == null) return answer(call, 11, "not exist key", null);
        return answer(call, 0, "success", new JSONObject().put(key, value));
    }

    private StubServer.Reply getUserKey(StubServer.Call call) throws Exception {
        String player = player(call);
        if (player == null) return answer(call, 401, "bad signing", null);
        return answer(call, 0, "success", new JSONObject(store.getOrDefault(player, Map.of())));
    }

    private StubServer.Reply getDataKey(StubServer.Call call) throws Exception {
        String player = player(call);
        if (player == null) return answer(call, 401, "bad signing", null);
        String app = call.json().optString("app_id") + ":";
        String key = call.json().optString("data_key");
        JSONObject users = new JSONObject();
        for (Map.Entry<String, Map<String, String>> e : store.entrySet()) {
            String value = e.getValue().get(key);
            if (e.getKey().startsWith(app) && value != null) users.put(e.getKey().substring(app.length()), value);
        }
        return answer(call, 0, "success", users);
    }
}
