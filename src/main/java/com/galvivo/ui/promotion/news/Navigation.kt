/*
 * Builds a tree of navigation data from JSON: Navigation reads top-level settings and a
 * "menu_list" array into Menu objects, and each Menu may wrap nested "icon" and "contents"
 * objects. Values are copied out in init blocks through opt getters, so absent keys give 0 or
 * empty strings and absent nested objects leave icon or contents null. The raw JSONObject is kept
 * only for toString output indented by four spaces.
 */
package com.galvivo.ui.promotion.news

import org.json.JSONObject

class Navigation(private val jsonObject: JSONObject) {
    var badgeExpireSecond = 0
    var menuList = arrayListOf<Menu>()
    var giftBoxIconUrl = ""

    init {
        giftBoxIconUrl = jsonObject.optString("gift_box_icon_url")
        badgeExpireSecond = jsonObject.optInt("badge_expire_second")

        // Elements are parsed in array order, and a non-object element makes getJSONObject throw,
        // which aborts construction.
        jsonObject.optJSONArray("menu_list")?.let {
            for(i in 0 until it.length()) {
                val menu = it.getJSONObject(i)
                menuList.add(Menu(menu))
            }
        }
    }

    override fun toString(): String {
        return jsonObject.toString(4)
    }

    class Menu(private val jsonObject: JSONObject) {
        var id: Int = 0
        var order = 0
        var title = ""
        var promotionType = ""
        var bannerType = ""
        var icon: Icon? = null
        var contents: Contents? = null
        var lastBannerUpdated: Int = 0

        init {
            this.id = jsonObject.optInt("id")
            this.order = jsonObject.optInt("order")
            title = jsonObject.optString("title")
            promotionType = jsonObject.optString("promotion_type")
            bannerType = jsonObject.optString("banner_type")
            lastBannerUpdated = jsonObject.optInt("last_banner_updated")

            // optJSONObject returns null for a missing or non-object value, so icon stays null and
            // callers must check it.
            jsonObject.optJSONObject("icon")?.let {
                icon = Icon(it)
            }

            jsonObject.optJSONObject("contents")?.let {
                contents = Contents(it)
            }
        }

        override fun toString(): String {
            return jsonObject.toString(4)
        }

        class Icon(private val jsonObject: JSONObject) {
            var onLightDark = ""
            var offLight = ""
            var offDark = ""

            init {
                onLightDark = this.jsonObject.optString("on_light_dark")
                offLight = this.jsonObject.optString("off_light")
                offDark = this.jsonObject.optString("off_dark")
            }

            override fun toString(): String {
                return jsonObject.toString(4)
            }
        }

        /**
         * Holds three string fields read from the menu's nested "contents" object, each "" when
         * its key is absent.
         */
        class Contents(private val jsonObject: JSONObject) {
            var area = ""
            var link = ""
            var accept = ""

            init {
                area = jsonObject.optString("area")
                link = jsonObject.optString("link")
                accept = jsonObject.optString("accept")
            }

            override fun toString(): String {
                return jsonObject.toString(4)
            }
        }
    }
}
