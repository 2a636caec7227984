/*
 * Parses a JSON payload's "banner" array into Banner objects, each reading its fields once at
 * construction with org.json opt getters, so missing keys leave defaults of 0 or empty strings.
 * Both classes keep the source JSONObject only for pretty-printed toString output.
 */
package com.galvivo.ui.promotion.news

import org.json.JSONObject

class BannerList(private val jsonObject: JSONObject) {
    var bannerList = arrayListOf<Banner>()

    init {
        // A missing or non-array "banner" key gives an empty list, while an element that is not an
        // object makes getJSONObject throw.
        jsonObject.optJSONArray("banner")?.let {
            for (i in 0 until it.length()) {
                val banner = it.getJSONObject(i)
                bannerList.add(Banner(banner))
            }
        }
    }

    override fun toString(): String {
        return jsonObject.toString(4)
    }

    class Banner(private val jsonObject: JSONObject) {
        var pid = 0
        var image = ""
        var link = ""
        var startUnixTime: Long = 0
        var endUnixTime: Long = 0
        var campaignType = ""
        var viewType = ""

        init {
            pid = this.jsonObject.optInt("pid")
            image = this.jsonObject.optString("image")
            link = this.jsonObject.optString("link")
            startUnixTime = this.jsonObject.optLong("start_unixtimstamp", 0L)
            endUnixTime = this.jsonObject.optLong("end_unixtimstamp", 0L)
            campaignType = this.jsonObject.optString("type_camp")
            viewType = this.jsonObject.optString("view_type")
        }

        override fun toString(): String {
            return jsonObject.toString(4)
        }
    }
}
