/*
 * Routes java.net HTTP cookies through the WebView cookie store and offers helpers to read, write
 * and expire cookies for a domain. startSync installs a private CookieHandler as the JVM default,
 * whose get and put read and write android.webkit.CookieManager, so connections that consult the
 * default handler and WebViews see the same cookies. The domain helpers parse the store's
 * "name=value; name2=value2" string by splitting on ';' and '=', URL-decode what they read and
 * URL-encode the values they write. Each write ends with syncCookie, which persists the store with
 * CookieSyncManager below Lollipop and with flush from Lollipop on.
 */
package com.prilerex.hivecore

import android.os.Build
import android.webkit.CookieSyncManager
import java.io.UnsupportedEncodingException
import java.net.CookieHandler
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder

/** @hide */
object CookieManager {

    /**
     * Below Lollipop the CookieSyncManager is created from HiveCoreInitProvider.initContext, so
     * that context must be set first; stopSync relies on this instance existing.
     */
    fun startSync()
    {
        // 21 이상은 CookieSyncManager 사용 안하기 때문
        // 이 방법을 사용할 경우 HttpClientCookieHandler attach된 객체에 대해서 쿠키 공유 가능 (시스템 자동 쿠키 보내기 제외)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(HiveCoreInitProvider.initContext).startSync()
        }
        // HttpClientCookieHandler attach.
        if (CookieHandler.getDefault() == null || CookieHandler.getDefault() != HttpClientCookieHandler) {
            CookieHandler.setDefault(HttpClientCookieHandler)
        }
    }

    /**
     * Does nothing from Lollipop on; below it, CookieSyncManager.getInstance throws unless
     * startSync created the instance first.
     */
    fun stopSync()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync()
        }
    }

    private val HttpClientCookieHandler = object : CookieHandler() {
        private val webViewCookieManager = android.webkit.CookieManager.getInstance()

        // The whole stored string goes into one Cookie header; with no cookies it is an empty
        // string, so the header is still present.
        override fun get(uri: URI?, requestHeaders: Map<String?, List<String?>?>?): Map<String, List<String>> {
            val cookies = webViewCookieManager.getCookie(uri?.toString()) ?: ""
            return mapOf("Cookie" to listOf(cookies))
        }

        override fun put(uri: URI?, responseHeaders: Map<String?, List<String?>?>?) {
            responseHeaders?.forEach { (key, value) ->
                // make sure our args are valid
                if ((key.equals("Set-Cookie", true) || key.equals("Set-Cookie2", true)) == false || (value == null))
                {
                    return@forEach
                }

                // parse everything in Set-Cookie and Set-Cookie2
                value.forEach { singleValue ->
                    webViewCookieManager.setCookie(uri.toString(), singleValue)
                }
            }
        }
    }

    // clear expired cookie
    // sync cookie needed only when the version is lower than lollipop
    private fun syncCookie() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            android.webkit.CookieManager.getInstance().removeExpiredCookie()
            CookieSyncManager.getInstance().sync()
        } else {
            android.webkit.CookieManager.getInstance().flush()
        }
    }

    /**
     * Builds a name-to-value map; when a name appears twice the later entry replaces the earlier
     * one, and a pair that fails URL decoding is logged and dropped.
     */
    fun getCookie(domain: String): Map<String, String> {
        val cookieMap = mutableMapOf<String, String>()
        val cookie = android.webkit.CookieManager.getInstance().getCookie(domain)
        cookie?.let {
            cookie.split(";".toRegex()).dropLastWhile { it.isEmpty() }.forEach {
                // A pair such as "token=" splits to one element and is skipped; a value containing
                // '=' keeps everything after its first '='.
                val cookieInOneLine = it.split("=".toRegex(), 2).dropLastWhile { it.isEmpty() }
                if (cookieInOneLine.size > 1) {
                    try {
                        val key = URLDecoder.decode(cookieInOneLine[0], "UTF-8")
                        val value = URLDecoder.decode(cookieInOneLine[1], "UTF-8")
                        // Pairs after the first keep the space that followed ';', so "a=1; b=2"
                        // yields the key " b", cut here to "b".
                        val cookieName = when (key.contains(" ")) {
                            true -> {
                                key.substring(1)
                            }
                            false -> {
                                key
                            }
                        }
                        cookieMap.put(cookieName, value)
                    } catch (e: UnsupportedEncodingException) {
                        Logger.coreLog("[CookieManager] getCookie() e: ${e.message}", Logger.LogType.Warning)
                    } catch (e: IllegalArgumentException) {
                        Logger.coreLog("[CookieManager] getCookie() e: ${e.message}", Logger.LogType.Warning)
                    }
                }
            }
        }
        return cookieMap
    }

    /**
     * Matches the name trimmed and case-insensitively, then writes two expired copies: one
     * host-only with the default path, and one with path=/ and this domain, which is how setCookie
     * stores cookies.
     */
    fun removeCookie(domain: String, key: String) {
        val mgr: android.webkit.CookieManager = android.webkit.CookieManager.getInstance()
        mgr.setAcceptCookie(true)
        val cookie = mgr.getCookie(domain)
        if (cookie != null) {
            cookie.split(";".toRegex()).dropLastWhile { it.isEmpty() }.forEach {
                val cookieArr = it.split("=".toRegex()).dropLastWhile { it.isEmpty() }
                if (cookieArr.isNotEmpty() && key.equals(cookieArr[0].trim(), true)) {
                    val keyStr = cookieArr[0].trim()
                    // An expires date in the past makes the store drop the cookie.
                    val expireCookie = "$keyStr=;expires=Sat, 1 Jan 2000 00:00:01 UTC;"
                    mgr.setCookie(domain, expireCookie)
                    mgr.setCookie(domain, "$keyStr=;expires=Sat, 1 Jan 2000 00:00:01 UTC; path=/; domain=$domain;")
                }
            }
        }
        syncCookie()
    }

    fun setCookie(domain: String, key: String, value: String) {
        val cookieManager = android.webkit.CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        try {
            // Only the value is URL-encoded, e.g. "a b&c" becomes "a+b%26c", which getCookie
            // decodes back; the key is written as given.
            val encodeValue = URLEncoder.encode(value, "UTF-8")
            val cookie = String.format("%s=%s; path=/; domain=%s", key, encodeValue, domain)
            cookieManager.setCookie(domain, cookie)
        } catch (e: Exception) {
            Logger.coreLog("[CookieManager] setCookie() e: ${e.message}", Logger.LogType.Warning)
        }
        syncCookie()
    }

    fun setCookie(domain: String, mapCookie: Map<String, String>) {
        val cookieManager = android.webkit.CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Each entry is encoded and stored on its own, so one failing entry is logged and skipped
        // without stopping the rest.
        mapCookie.forEach {
            val key = it.key
            val value = it.value ?: ""
            try {
                val encodeValue = URLEncoder.encode(value, "UTF-8")
                val cookie = String.format("%s=%s; path=/; domain=%s;", key, encodeValue, domain)
                cookieManager.setCookie(domain, cookie)
            } catch (e: Exception) {
                Logger.coreLog("[CookieManager] setCookie() e: ${e.message}", Logger.LogType.Warning)
            }
        }
        syncCookie()
    }

    /**
     * Returns every matching value, since one name can appear several times in the store's string;
     * the name is compared trimmed and case-insensitively but not URL-decoded, unlike in the map
     * version.
     */
    fun getCookie(domain: String, key: String): List<String> {
        val listCookie = mutableListOf<String>()
        val cookie = android.webkit.CookieManager.getInstance().getCookie(domain)
        cookie?.let {
            cookie.split(";".toRegex()).dropLastWhile { it.isEmpty() }.forEach {
                val cookieInOneLine = it.split("=".toRegex(), 2).dropLastWhile { it.isEmpty() }
                if (cookieInOneLine.size > 1) {
                    if (key.equals(cookieInOneLine[0].trim(), true)) {
                        try {
                            val value = URLDecoder.decode(cookieInOneLine[1], "UTF-8")
                            listCookie.add(value)
                        } catch (e: UnsupportedEncodingException) {
                            Logger.coreLog("[CookieManager] getCookie() e: ${e.message}", Logger.LogType.Warning)
                        } catch (e: IllegalArgumentException) {
                            Logger.coreLog("[CookieManager] getCookie() e: ${e.message}", Logger.LogType.Warning)
                        }
                    }
                }
            }
        }
        return listCookie
    }

    /**
     * Expires each cookie currently visible for the domain, both host-only and as setCookie
     * stores it (path "/" and this domain); a cookie with another path may stay.
     */
    fun removeCookie(domain: String) {
        val mgr: android.webkit.CookieManager = android.webkit.CookieManager.getInstance()
        mgr.setAcceptCookie(true)
        val cookie = mgr.getCookie(domain)
        if (cookie != null) {
            cookie.split(";".toRegex()).dropLastWhile { it.isEmpty() }.forEach {
                // Without a split limit the first element is still the name, and a bare entry with
                // no '=' is expired too.
                val cookieArr = it.split("=".toRegex()).dropLastWhile { it.isEmpty() }
                if (cookieArr.isNotEmpty()) {
                    val key = cookieArr[0].trim()
                    val expireCookie = "$key=;expires=Sat, 1 Jan 2000 00:00:01 UTC;"
                    mgr.setCookie(domain, expireCookie)
                    mgr.setCookie(domain, "$key=;expires=Sat, 1 Jan 2000 00:00:01 UTC; path=/; domain=$domain;")
                }
            }
        }
        syncCookie()
    }
}
