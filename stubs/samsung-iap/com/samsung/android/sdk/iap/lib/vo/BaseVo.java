// Stand-in for Samsung In-App Purchase SDK 6.x: an item read from its JSON ("mItemId", "mType", ...).
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseVo {
    private final String jsonString;
    protected final JSONObject json;

    public BaseVo(String jsonString) {
        this.jsonString = jsonString;
        JSONObject parsed;
        try { parsed = new JSONObject(jsonString); } catch (JSONException e) { parsed = new JSONObject(); }
        this.json = parsed;
    }

    public String getJsonString() { return jsonString; }
    public String getItemId() { return json.optString("mItemId"); }
    public String getItemName() { return json.optString("mItemName"); }
    public Double getItemPrice() { return json.optDouble("mItemPrice", 0.0); }
    public String getCurrencyCode() { return json.optString("mCurrencyCode"); }
    public String getItemDesc() { return json.optString("mItemDesc"); }
    public String getType() { return json.optString("mType"); }

    /**
     * Gives back the raw JSON in this stub, whereas the SDK's dump returns the item's fields as
     * labelled lines.
     */
    public String dump() { return jsonString; }
}
