// Stand-in for the game's servers: PromotionV2 (init, banners, news navigation, exit, review, UA, cpi, logs), UserEngagement coupons and Offerwall, with the pages and images they link.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PromotionEndpoints implements StubServer.Module {
    /** Each log request (click, open, video, review, exit), as "path" plus the promotion body. */
    public final List<JSONObject> logs = new CopyOnWriteArrayList<>();
    /** Coupons that may be used once, and those used. */
    public final Map<String, Boolean> coupons = new ConcurrentHashMap<>(Map.of("GIFT100", false));
    /** The player who invited this one, as ua/getSenderVid answers. */
    public volatile String senderVid = "v-inviter";
    private StubServer server;

    @Override
    public void install(StubServer server) {
        this.server = server;
        server.on("PromotionV2", "/api/init", this::init);
        server.on("PromotionV2", "/api/banner", c -> ok(c, new JSONObject().put("count", 1).put("banner", new JSONArray().put(banner(c, 11)))));
        server.on("PromotionV2", "/api/banner/list", this::bannerList);
        server.on("PromotionV2", "/api/dashboard/nav", this::navigation);
        server.on("PromotionV2", "/api/moregames", c -> ok(c, new JSONObject().put("url", page("moregames"))
                .put("label", new JSONObject().put("msg", "Quit the game?").put("more", "More").put("close", "Quit").put("cancel", "Cancel"))));
        server.on("PromotionV2", "/api/review", c -> ok(c, new JSONObject().put("state", 1).put("use_custom_review", 0).put("url", page("market")).put("market", "google")
                .put("label", new JSONObject().put("title", "Enjoying it?").put("msg", "Rate us").put("ok", "Rate").put("no", "No").put("next", "Later"))));
        server.on("PromotionV2", "/ua/user", c -> ok(c, new JSONObject().put("invite_message", "Join me")
                .put("invite_link", new JSONObject().put("common", page("page")).put("hivemsg", page("page")).put("facebook", page("page")).put("qrcode", ""))
                .put("campaigns", new JSONObject().put("each", new JSONArray()).put("stage", new JSONArray()))));
        server.on("PromotionV2", "/ua/getSenderVid", c -> ok(c, new JSONObject().put("result", new JSONObject().put("sender_vid", senderVid))));
        server.on("PromotionV2", "/api/cpi", c -> log(c, 0));
        for (String p : new String[] {"/api/moregames/click", "/api/review/click", "/video/end", "/video/close",
                "/news/log_open/banner_image", "/news/log_click/banner_image"}) {
            server.on("PromotionV2", p, c -> log(c, 200));
        }
        for (String p : new String[] {"/news", "/news/notice", "/custom/view", "/custom/board", "/news/direct", "/news/soit",
                "/offerwall", "/moregames", "/market", "/page"}) {
            server.on("PromotionV2", p, c -> html("<html><body><h1>" + c.path + "</h1></body></html>"));
        }
        server.on("PromotionV2", "/image.png", c -> png());
        server.on("Offerwall", "/", c -> html("<html><body><h1>offerwall</h1></body></html>"));
        server.on("UserEngagement", "/ci/coupon/coupon_use/submit", this::coupon);
    }

    private String page(String name) {
        return server.url("PromotionV2") + "/" + name;
    }

    /** Webview entries of the asked type: one live entry for each type, with badge and banner detail. */
    private StubServer.Reply init(StubServer.Call call) throws Exception {
        JSONObject promotion = call.json().optJSONObject("promotion");
        String type = promotion == null ? "" : promotion.optString("type_webview");
        JSONArray webview = new JSONArray();
        String[] types = "all".equals(type) ? new String[] {"news", "notice", "custom_view", "offerwall"} : new String[] {type};
        int pid = 100;
        for (String t : types) {
            String path = t.equals("custom_view") ? "custom/view" : t.equals("custom_board") ? "custom/board" : t.equals("notice") ? "news/notice" : t.startsWith("banner") ? "page" : t;
            webview.put(new JSONObject().put("url", page(path)).put("type_webview", t).put("pid", pid++).put("state", 1)
                    .put("content_key", promotion == null ? "" : promotion.optString("content_key")).put("style", t.startsWith("banner") ? "banner" : "fullscreen")
                    .put("badge", new JSONObject().put("type_badge", "new").put("startdate", System.currentTimeMillis() / 1000 - 60).put("expire_second", 3600)));
            if (t.equals("banner_detail")) {
                webview.getJSONObject(webview.length() - 1).put("banner_detail", new JSONObject().put("image", page("image.png"))
                        .put("interwork_url", "").put("link", page("page")).put("type_link", "webview"));
            }
        }
        return ok(call, new JSONObject().put("count", webview.length()).put("use_cutout", false).put("webview", webview));
    }

    private JSONObject banner(StubServer.Call call, int pid) throws Exception {
        JSONObject p = call.json().optJSONObject("promotion");
        return new JSONObject().put("pid", pid).put("image", page("image.png")).put("link", page("page"))
                .put("type_link", "webview").put("type_camp", p == null ? "all" : p.optString("type_camp", "all"))
                .put("type_banner", p == null ? "great" : p.optString("type_banner", "great"))
                .put("start_unixtimstamp", 0).put("end_unixtimstamp", 4102444800L).put("view_type", "image");
    }

    private StubServer.Reply bannerList(StubServer.Call call) throws Exception {
        return ok(call, new JSONObject().put("count", 1).put("banner", new JSONArray().put(banner(call, 21))));
    }

    private StubServer.Reply navigation(StubServer.Call call) throws Exception {
        JSONObject menu = new JSONObject().put("id", 1).put("order", 1).put("title", "Events").put("promotion_type", "news")
                .put("banner_type", "great").put("last_banner_updated", 0)
                .put("contents", new JSONObject().put("area", "banner").put("link", page("news")).put("accept", "all"));
        JSONObject result = new JSONObject().put("gift_box_icon_url", page("image.png")).put("badge_expire_second", 0)
                .put("menu_list", new JSONArray().put(menu));
        return call.reply(new JSONObject().put("errors", new JSONArray()).put("result", result));
    }

    private StubServer.Reply log(StubServer.Call call, int code) throws Exception {
        logs.add(new JSONObject().put("path", call.path).put("body", call.json()));
        return ok(call, new JSONObject().put("result_code", code));
    }

    private StubServer.Reply coupon(StubServer.Call call) throws Exception {
        String id = call.json().optString("coupon");
        Boolean used = coupons.get(id);
        if (used == null) return call.reply(new JSONObject().put("code", 301).put("msg", "no such coupon"));
        if (used) return call.reply(new JSONObject().put("code", 304).put("msg", "coupon used"));
        coupons.put(id, true);
        return call.reply(new JSONObject().put("code", 100).put("msg", "success"));
    }

    private static StubServer.Reply ok(StubServer.Call call, JSONObject content) throws Exception {
        if (!content.has("result_code")) content.put("result_code", 200);
        content.put("result_message", "success");
        return call.reply(content);
    }

    private static StubServer.Reply html(String text) {
        StubServer.Reply r = new StubServer.Reply();
        r.body = text.getBytes(StandardCharsets.UTF_8);
        r.contentType = "text/html; charset=utf-8";
        return r;
    }

    /** A 1x1 grey PNG. */
    private static StubServer.Reply png() {
        StubServer.Reply r = new StubServer.Reply();
        r.body = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");
        r.contentType = "image/png";
        return r;
    }
}
