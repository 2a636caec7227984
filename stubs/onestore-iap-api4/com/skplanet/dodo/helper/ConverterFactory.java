// Stand-in for ONE store IAP API v4 (com.skplanet.dodo): turns a command's JSON answer into a Response.
package com.skplanet.dodo.helper;

import com.skplanet.dodo.pdu.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConverterFactory {
    private ConverterFactory() {}

    public static Converter getConverter() { return new Converter(); }

    public static final class Converter {
        public Response fromJson(String json) throws JSONException {
            JSONObject o = new JSONObject(json);
            Response r = new Response();
            r.api_version = o.optString("api_version");
            r.identifier = o.optString("identifier");
            r.method = o.optString("method");
            JSONObject res = o.optJSONObject("result");
            if (res != null) {
                r.result.code = res.optString("code");
                r.result.message = res.optString("message");
                r.result.txid = res.optString("txid");
                r.result.receipt = res.optString("receipt");
                r.result.count = res.optInt("count");
                JSONArray products = res.optJSONArray("product");
                for (int i = 0; products != null && i < products.length(); i++) {
                    JSONObject p = products.getJSONObject(i);
                    Response.Product product = new Response.Product();
                    product.id = p.optString("id");
                    product.name = p.optString("name");
                    product.type = p.optString("type");
                    product.kind = p.optString("kind");
                    product.price = p.optDouble("price", 0.0);
                    r.result.product.add(product);
                }
            }
            return r;
        }
    }
}
