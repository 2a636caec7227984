// Stand-in for the game's servers: IapV4 (markets, products, purchase logs, refunds), IapV4Verify (repayment), IapV2 (markets, shops, purchases) and the Lebi wallet.
package stubserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public final class IapEndpoints implements StubServer.Module {
    /** IapV4/IapV2 markets: market_id -> {"consumable": [pid...], "subscription": [pid...]}. */
    public final Map<Integer, JSONObject> markets = new ConcurrentHashMap<>();
    /** The server's price list: market_id -> products (market_pid, product_type, price, currency, display_price, title). */
    public final Map<Integer, List<JSONObject>> products = new ConcurrentHashMap<>();
    /** IapV4 purchase logs as received ("api": pre-purchase, purchase, post-purchase), oldest first. */
    public final List<JSONObject> logs = new CopyOnWriteArrayList<>();
    /** IapV4 refund items not yet bought back, by vid (refund_idx, market_id, market_pid, refund_time). */
    public final Map<String, List<JSONObject>> refunds = new ConcurrentHashMap<>();
    /** Repayments accepted by IapV4Verify, as received. */
    public final List<JSONObject> repayments = new CopyOnWriteArrayList<>();
    /** IapV2 shops by location_code (shop_id, type, product_list of pid, market_pid, price, currency, display_price). */
    public final Map<String, JSONObject> shops = new ConcurrentHashMap<>();
    /** IapV2 orders as received (api purchase), oldest first. */
    public final List<JSONObject> orders = new CopyOnWriteArrayList<>();
    /** Lebi wallets by vid: the balance in lebi. */
    public final Map<String, Integer> wallets = new ConcurrentHashMap<>();
    /** Lebi items (billitemid, lebi, item_name, itemdiv, sale_status). */
    public final List<JSONObject> lebiItems = new CopyOnWriteArrayList<>();
    /** The page that lets the player choose a market; empty when none. */
    public volatile String marketSelectUrl = "";
    private int tradeNo = 1000;

    @Override
    public void install(StubServer server) {
        server.on("IapV4", "/api_v4/call", this::iapV4);
        server.on("IapV4", "/api_v4/refund/info", this::refundInfo);
        server.on("IapV4Verify", "/api_v4/verify_repayment", this::verifyRepayment);
        server.on("IapV2", "/api/call", this::iapV2);
        server.on("LebiApiV2", "/module/api", this::lebi);
    }

    /** Lists a market with its consumable and subscription pids. */
    public void addMarket(int marketId, List<String> consumable, List<String> subscription) throws Exception {
        markets.put(marketId, new JSONObject().put("consumable", new JSONArray(consumable)).put("subscription", new JSONArray(subscription)));
    }

    /** Adds a product to the price list of a market ("consumable" or "subscription"). */
    public void addProduct(int marketId, String marketPid, String type, double price, String currency) throws Exception {
        products.computeIfAbsent(marketId, k -> new CopyOnWriteArrayList<>()).add(new JSONObject()
                .put("market_pid", marketPid).put("pid", "game." + marketPid).put("product_type", type)
                .put("price", price).put("currency", currency)
                .put("display_price", currency + " " + price).put("title", "Title " + marketPid));
    }

    /** The starts' plain catalogue: one market (Google Play, id 2) with two consumables. */
    public void addCatalogue() throws Exception {
        addMarket(2, List.of("example.gold", "example.gem"), List.of());
        addProduct(2, "example.gold", "consumable", 0.99, "USD");
        addProduct(2, "example.gem", "consumable", 4.99, "USD");
    }

    /** The logs received with this "api" value. */
    public List<JSONObject> logs(String api) {
        List<JSONObject> out = new CopyOnWriteArrayList<>();
        for (JSONObject j : logs) if (api.equals(j.optString("api"))) out.add(j);
        return out;
    }

    private JSONArray marketList(String pidType) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, JSONObject> m : markets.entrySet()) {
            list.put(new JSONObject().put("market_id", m.getKey()).put("market_app_id", "app-" + m.getKey())
                    .put("market_pid_list", m.getValue().optJSONArray(pidType)));
        }
        return list;
    }

    private StubServer.Reply iapV4(StubServer.Call call) throws Exception {
        JSONObject body = call.json();
        String api = body.optString("api");
        switch (api) {
            case "market":
                return call.reply(ok().put("market_list", marketList(body.optString("market_pid_type")))
                        .put("market_select_url", marketSelectUrl));
            case "product": {
                String type = body.optString("market_pid_type");
                String asked = String.valueOf(body.opt("market_product_list"));
                JSONArray list = new JSONArray();
                for (JSONObject p : products.getOrDefault(body.optInt("market_id"), List.of())) {
                    if (type.equals(p.optString("product_type")) && asked.contains("\"" + p.optString("market_pid") + "\"")) list.put(p);
                }
                return call.reply(ok().put("product_list", list));
            }
            case "pre-purchase":
            case "purchase":
            case "post-purchase":
                logs.add(body);
                return call.reply(ok());
            default:
                return call.reply(new JSONObject().put("result", 1000001).put("result_msg", "unknown api " + api));
        }
    }

    private StubServer.Reply refundInfo(StubServer.Call call) throws Exception {
        List<JSONObject> items = refunds.getOrDefault(call.json().optString("vid"), List.of());
        return call.reply(ok().put("refund_list", new JSONArray(items)).put("guide_title", "Refunded items")
                .put("guide_content", "Buy them back to play").put("customer_site", new JSONObject().put("mobile", "")));
    }

    private StubServer.Reply verifyRepayment(StubServer.Call call) throws Exception {
        JSONObject body = call.json();
        List<JSONObject> items = refunds.getOrDefault(body.optString("vid"), List.of());
        for (JSONObject item : items) {
            if (item.optInt("refund_idx") == body.optInt("refund_idx")) {
                items.remove(item);
                repayments.add(body);
                return call.reply(ok());
            }
        }
        return call.reply(new JSONObject().put("result", -2).put("result_msg", "no such refund"));
    }

    private StubServer.Reply iapV2(StubServer.Call call) throws Exception {
        JSONObject body = call.json();
        switch (body.optString("api")) {
            case "market":
                return call.reply(ok().put("market_list", marketList("consumable")).put("market_select_url", marketSelectUrl));
            case "shop": {
                JSONObject shop = shops.get(body.optString("location_code"));
                return shop == null ? call.reply(new JSONObject().put("result", 1000002).put("result_msg", "no shop"))
                        : call.reply(ok().put("shop", shop));
            }
            case "purchase": {
                orders.add(body);
                JSONObject product = findShopProduct(body.optString("market_pid"));
                JSONObject reply = ok().put("hiveiap_transaction_id", "T" + orders.size()).put("is_restore", "N");
                if (product != null) reply.put("product", product);
                return call.reply(reply);
            }
            case "purchase_check":
                return call.reply(ok());
            default:
                return call.reply(new JSONObject().put("result", 1000001).put("result_msg", "unknown api"));
        }
    }

    private JSONObject findShopProduct(String marketPid) {
        for (JSONObject shop : shops.values()) {
            JSONArray list = shop.optJSONArray("product_list");
            for (int i = 0; list != null && i < list.length(); i++) {
                if (marketPid.equals(list.optJSONObject(i).optString("market_pid"))) return list.optJSONObject(i);
            }
        }
        return null;
    }

    private synchronized StubServer.Reply lebi(StubServer.Call call) throws Exception {
        JSONObject body = call.json();
        String vid = body.optString("vid");
        int balance = wallets.getOrDefault(vid, 0);
        switch (body.optString("api")) {
            case "initialize":
                return call.reply(ok().put("item_list", new JSONArray(lebiItems)));
            case "balance":
                return call.reply(ok().put("balance", new JSONObject().put("total", balance).put("real", balance).put("bonus", 0)));
            case "blacklist_scheme":
                return call.reply(ok().put("scheme_list", new JSONArray()));
            case "purchase":
                for (JSONObject item : lebiItems) {
                    if (!item.optString("billitemid").equals(body.optString("billitemid"))) continue;
                    int price = item.optInt("lebi");
                    if (price > balance) return call.reply(new JSONObject().put("result", 1001).put("result_msg", "not enough lebi"));
                    wallets.put(vid, balance - price);
                    return call.reply(ok().put("purchase_info", new JSONObject().put("vid", vid).put("tradeno", String.valueOf(++tradeNo))
                            .put("billitemid", item.optString("billitemid")).put("appid", body.optString("appid"))
                            .put("trademoney", String.valueOf(price)).put("itemname", item.optString("item_name"))));
                }
                return call.reply(new JSONObject().put("result", 1002).put("result_msg", "no such item"));
            default:
                return call.reply(new JSONObject().put("result", 1000001).put("result_msg", "unknown api"));
        }
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("result", 0).put("result_msg", "success");
    }
}
