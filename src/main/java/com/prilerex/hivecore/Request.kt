/*
 * Holds one HTTP request as a mutable data class: URL, method, headers, content type, body bytes
 * and timeouts. The timeout defaults come from Configuration when the instance is built.
 * addUrlParam appends query parameters to url, and logBody and toString render a readable dump for
 * logs.
 */
package com.prilerex.hivecore

import java.net.URLEncoder

import org.json.JSONObject

data class Request(
  var url: String,
  var method: MethodType = MethodType.POST,
  var header: MutableMap<String, String> = mutableMapOf(),
  var contentType: ContentType = ContentType.TEXT_HTML,
  var body: ByteArray = byteArrayOf(),
  var readTimeoutSeconds: Int = Configuration.readTimeoutSeconds,
  var connectTimeoutSeconds: Int = Configuration.connectTimeoutSeconds
) {
  enum class MethodType(val value: String) {
    POST("POST"),
    GET("GET"),
    DELETE("DELETE"),
    PUT("PUT")
  }

  enum class ContentType(val value: String) {
    TEXT_HTML("text/html"), // 디폴트
    TEXT_PLAIN("text/plain"),
    URL_ENCODING("application/x-www-form-urlencoded"),
    JSON("application/json"),
    GZIP("gzip"),
    OCTET_STREAM("application/octet-stream"),
    ALL("*/*"),
    NONE("none")
  }

  /**
   * Sets the method and leaves the body empty; the next constructor uses POST with the given body.
   */
  constructor(url: String, method: MethodType) : this(url, method, body = byteArrayOf())

  constructor(url: String, body: ByteArray) : this(url, MethodType.POST, body = body)

  constructor() : this("")

  // 값이 없거나 공백이면 body를 읽기 좋은 형태로 변환해 반환한다
  var logBody: String? = null
    get() {
      // When unset or blank, the body is read as JSON and indented by 4 spaces, for example
      // {"a":1} becomes a multi-line block; text that is not JSON is returned as it is.
      return if (field.isNullOrBlank()) {
        try {
          val json = JSONObject(String(body))
          json.toString(4)
        } catch (e: Exception) {
          String(body)
        }
      } else {
        field
      }
    }

  /**
   * Decides the separator: the first call adds '?', later calls add '&'.
   */
  private var isUrlParamFirst = true

  fun addUrlParam(key: String, value: String) {
    val encodedKey = URLEncoder.encode(key, Charsets.UTF_8.name())
    val encodedValue = URLEncoder.encode(value, Charsets.UTF_8.name())
    if(isUrlParamFirst) {
      isUrlParamFirst = false
      url = "$url?$encodedKey=$encodedValue"
    } else {
      url = "$url&$encodedKey=$encodedValue"
    }
  }

  override fun toString(): String {
    return "\n\n  [Request] : \nurl = $url\nmethod = $method\nreadTimeoutSeconds = $readTimeoutSeconds\nconnectTimeoutSeconds = $connectTimeoutSeconds\nheader = $header\ncontentType = ${contentType.value}\nhuman readable body = \n$logBody\n"
  }
}
