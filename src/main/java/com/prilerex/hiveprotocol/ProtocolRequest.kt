package com.prilerex.hiveprotocol

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCheck
import org.json.JSONObject

/**
 * 模块名称: ProtocolRequest [协议请求对象]
 * 模块描述: 协议请求基本继承对象, 需要自行区分请求方式 GET POST 等.
 */
open class ProtocolRequest {
    /**
     * 网络请求实例值对象
     */
    val coreRequest: Request = Request().apply {
        // Every request starts with this agent header; setHeader with the same name goes through
        // header.put.
        this.header.put("HiveProtocol-Agent", "Hive_Protocol_v16.0.5")
    }

    /**
     * 请求 Json 值对象
     */
    protected val jsonBody: JSONObject = JSONObject()

    /// Open Explain [显式协议接口]

    /**
     * [内联可见]
     * 模块名称: 判断包含参数
     * 模块描述: 判断请求存在的参数.
     * @param key 参数名称.
     * @return 是否包含该参数.
     */
    internal fun hasParam(key: HiveKeys) = jsonBody.has(key.value)

    /**
     * [内联可见]
     * 模块名称: 判断参数为 null 值
     * 模块描述: 判断请求存在的参数为 null 值.
     * @param key 参数名称.
     * @return 参数是否为 null 值.
     */
    internal fun isNull(key: HiveKeys) = jsonBody.isNull(key.value)

    /**
     * [内联可见]
     * 模块名称: 添加请求头参数
     * 模块描述: 添加请求头参数.
     * @param key 参数名称.
     * @param value 参数内容.
     */
    internal fun setHeader(key: HiveKeys, value: String) = setHeader(key.value, value)

    /**
     * [内联可见]
     * 模块名称: 添加请求参数
     * 模块描述: 添加请求参数.
     * @param key 参数名称.
     * @param value 参数内容.
     */
    internal fun setParam(key: HiveKeys, value: Any?) {
        // HiveKeys params go through put, while the string-named overload uses putCheck, so the
        // two paths can treat a value differently.
        jsonBody.put(key, value)
    }

    /**
     * [内联可见 子类可重写]
     * 模块名称: 网络请求实例值化
     * 模块描述: 请求前置值化, 写入请求体日志并返回网络请求实例.
     */
    internal open fun toCoreRequest(): Request {
        try {
            // The body is pretty-printed with indent 4 only for logBody; a formatting failure is
            // ignored so the request is still returned.
            coreRequest.logBody = jsonBody.toString(4)
        } catch (e: Exception) {
        }

        // The same Request instance is returned each time, so later header changes also affect it.
        return coreRequest
    }

    /**
     * [内联可见 默认空实现 子类可重写]
     * 模块名称: 网络响应实例值化
     * 模块描述: 请求回调前置值化, 给定已经完善的 Response 以供更新协议 Response 参数
     * @param coreResponse 网络响应实例.
     */
    internal open fun toResponse(coreResponse: Response) = Unit

    /**
     * [重写]
     * 模块名称: 值化协议网络请求
     * 模块描述: 将当前网络请求实例转换为文本.
     */
    override fun toString() = coreRequest.toString()

    /// Open Explain [隐式协议接口] 不推荐使用

    /**
     * [内联可见]
     * 模块名称: 判断包含参数
     * 模块描述: [隐式协议接口 不推荐] 判断请求存在的参数.
     * @param name 参数名称.
     * @return 是否包含该参数.
     */
    internal fun hasParam(name: String) = jsonBody.has(name)

    /**
     * [内联可见]
     * 模块名称: 判断参数为 null 值
     * 模块描述: [隐式协议接口 不推荐] 判断请求存在的参数为 null 值.
     * @param name 参数名称.
     * @return 参数是否为 null 值.
     */
    internal fun isNull(name: String) = jsonBody.isNull(name)

    /**
     * [内联可见]
     * 模块名称: 添加请求头参数
     * 模块描述: [隐式协议接口 不推荐] 添加请求头参数.
     * @param name 参数名称.
     * @param value 参数内容.
     */
    internal fun setHeader(name: String, value: String) {
        coreRequest.header.put(name, value)
    }

    /**
     * [内联可见]
     * 模块名称: 添加请求参数
     * 模块描述: [隐式协议接口 不推荐] 添加请求参数.
     * @param name 参数名称.
     * @param value 参数内容.
     */
    internal fun setParam(name: String, value: Any?) {
        jsonBody.putCheck(name, value)
    }


}
