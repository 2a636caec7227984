/*
 * Wraps the outcome of a Request: status code, headers, optional content bytes and a Result whose
 * isSuccess drives isSuccess and isFailure. The copy constructor passes on the same header map,
 * content array, request and result objects. The logContent setter logs the whole response once
 * per instance, and its getter falls back to the content shown as indented JSON or raw text.
 */
package com.prilerex.hivecore

import org.json.JSONObject

open class Response(
  var httpStatusCode: Int = 0,
  var header: MutableMap<String, String> = mutableMapOf(),
  var content: ByteArray? = null,
  var request: Request,
  var result: Result
) {
  constructor(response: Response) : this(response.httpStatusCode, response.header, response.content, response.request, response.result)

  /**
   * Makes sure only the first logContent assignment sends the dump to Logger.protocolLog.
   */
  private var isPrintedLogContent = false

  var prevLatency: Long = 0

  open val isSuccess: Boolean
    get() = (result.isSuccess)

  open val isFailure: Boolean
    get() = (!isSuccess)

  override fun toString(): String {
    return "\n\n  [Response] : \nurl = ${request.url}\nresult = $result\nhttpStatusCode = $httpStatusCode\nheader = $header\nhuman readable content = \n${logContent}\n"
  }

  var logContent: String? = null
    set(value) {
      // The field is stored before toString runs, so the logged dump already shows the new value.
      field = value
      if (!isPrintedLogContent) {
        Logger.protocolLog(this.toString())
        isPrintedLogContent = true
      }
    }
    get() {
      return if (field.isNullOrBlank()) {
        // Returns null when there is no content; otherwise it returns JSON indented by 4 spaces,
        // or the raw text when the content is not JSON.
        content?.let { cnt ->
          try {
            JSONObject(String(cnt)).toString(4)
          } catch (e: Exception) {
            String(cnt)
          }
        }
      } else {
        field
      }
    }
}
