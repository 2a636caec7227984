// Stand-in for the game's servers: Provision (app settings: maintenance notices).
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ProvisionEndpoints implements StubServer.Module {
    /** Maintenance notices by appid (title, message, button, action, url, start_date, end_date, ...). */
    public final Map<String, JSONArray> maintenance = new ConcurrentHashMap<>();

    @Override
    public void install(StubServer server) {
        server.on("Provision", "/provision/get-maintenance", this::getMaintenance);
    }

    private StubServer.Reply getMaintenance(StubServer.Call call) throws Exception {
        JSONArray list = maintenance.getOrDefault(call.json().optString("appid"), new JSONArray());
        return call.reply(ok().put("data", new JSONObject().put("maintenance", list)));
    }

    public static JSONObject ok() throws Exception {
        return new JSONObject().put("result_code", 0).put("result_msg", "success");
    }
}
