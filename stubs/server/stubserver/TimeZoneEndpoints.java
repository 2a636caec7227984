// Stand-in for the game's servers: TimeZone (the country of the caller's IP address).
package stubserver;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

public final class TimeZoneEndpoints implements StubServer.Module {
    /** Country code by client IP; any other address is in {@link #country}. */
    public final Map<String, String> countryByIp = new ConcurrentHashMap<>();
    public volatile String country = Locale.getDefault().getCountry().isEmpty() ? "US" : Locale.getDefault().getCountry();

    @Override
    public void install(StubServer server) {
        server.on("TimeZone", "/public/api/getCountryCodeByIp", this::countryCodeByIp);
    }

    private StubServer.Reply countryCodeByIp(StubServer.Call call) throws Exception {
        JSONObject timezone = new JSONObject().put("country_code", countryByIp.getOrDefault(call.remoteIp, country));
        return call.reply(new JSONObject().put("result_code", 0).put("result_message", "success").put("timezone", timezone));
    }
}
