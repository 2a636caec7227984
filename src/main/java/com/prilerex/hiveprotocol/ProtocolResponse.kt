/*
 * Decodes the core response's content bytes as UTF-8 text and parses them into a JSON object,
 * using an empty object when parsing fails. Setting contentString re-parses the JSON, and that in
 * turn refreshes the pretty-printed logContent.
 */
package com.prilerex.hiveprotocol

import com.prilerex.hivecore.Response
import org.json.JSONObject

/**
 * 模块名称: Response 响应对象
 * 模块描述: 网络响应工具类.
 */
open class ProtocolResponse(coreResponse: Response) : Response(coreResponse) {
    /**
     * 内容信息 String
     */
    var contentString: String = content?.toString(Charsets.UTF_8) ?: ""
        protected set(value) {
            field = value

            contentJSONObject = try {
                JSONObject(value)
            } catch (e: Exception) {
                JSONObject()
            }
        }

    /**
     * 内容信息 Json
     */
    var contentJSONObject: JSONObject = try {
        // This must stay declared after contentString, which it reads; at construction logContent
        // is set only when parsing succeeds.
        JSONObject(contentString).also { logContent = it.toString(4) }
    } catch (e: Exception) {
        JSONObject()
    }
        private set(value) {
            field = value

            logContent = try {
                value.toString(4)
            } catch (e: Exception) {
                null
            }
        }
}
