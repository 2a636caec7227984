package com.prilerex.hiveprotocol

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.widget.Toast
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Network
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.Result

/**
 * 模块名称: Protocol 协议对象
 * 模块描述: 网络协议工具类, 包含默认反馈网络回调队列 handler 线程.
 */
class Protocol<out T : ProtocolRequest>(createT: () -> T) {
    /// Property

    var retryNetwork = Configuration.retryNetwork

    /**
     * 网络协议请求实例
     */
    private var protocolRequest = createT.invoke()

    companion object {
        /**
         * 模块名称: Protocol<T> 构造函数
         * 模块描述: 创建 Protocol<T> 泛型实例.
         */
        inline operator fun <reified T : ProtocolRequest> invoke() = Protocol<T> { T::class.java.newInstance() }
    }

    /**
     * [私有]
     * 模块名称: 内部网络请求封装
     * 模块描述: 临时封装一次网络操作.
     */
    private fun innerRequest(): T {
        // The same request instance protocolRequest is sent and then filled with the response, so calling
        // request again reuses its headers and params.
        val response = mirrorUrl(protocolRequest.toCoreRequest())
        protocolRequest.toResponse(response)
        return protocolRequest
    }

    fun getProtocol() = protocolRequest

    /// Function

    /**
     * 模块名称: 判断包含参数
     * 模块描述: 判断请求存在的参数.
     * @param key 参数名称.
     * @return 是否包含该参数.
     */
    fun hasParam(key: HiveKeys) = protocolRequest.hasParam(key)

    /**
     * 模块名称: 判断参数为 null 值
     * 模块描述: 判断请求存在的参数为 null 值.
     * @param key 参数名称.
     * @return 参数是否为 null 值.
     */
    fun isNull(key: HiveKeys) = protocolRequest.isNull(key)

    /**
     * 模块名称: 发起协议请求
     * 模块描述: 发起一次请求, 等待网络返回.
     * @return 请求后协议对象.
     */
    fun request() = innerRequest()

    /**
     * [链式调用]
     * 模块名称: 添加请求头参数
     * 模块描述: 添加请求头参数.
     * @param key 参数名称.
     * @param value 参数内容.
     * @return 协议请求对象.
     */
    fun setHeader(key: HiveKeys, value: String): Protocol<T> {
        protocolRequest.setHeader(key, value)

        return this
    }

    /**
     * [链式调用]
     * 模块名称: 添加请求参数
     * 模块描述: 添加请求参数, 根据不同 request 实现有所差异.
     * @param key 参数名称.
     * @param value 参数内容.
     * @return 协议请求对象.
     */
    fun setParam(key: HiveKeys, value: Any?): Protocol<T> {
        protocolRequest.setParam(key, value)

        return this
    }

    /**
     * [重写]
     * 模块名称: 转换 String
     * 模块描述: 转换 网络请求数据.
     * @return 网络请求参数.
     */
    override fun toString() = protocolRequest.toString()

    /// Open Explain [隐式开放接口] 不推荐使用

    /**
     * [隐式开放接口]
     * 模块名称: 判断包含参数
     * 模块描述: 判断请求存在的参数.
     * @param name 参数名称.
     * @return 是否包含该参数.
     */
    fun hasParam(name: String) = protocolRequest.hasParam(name)

    /**
     * [隐式开放接口]
     * 模块名称: 判断参数为 null 值
     * 模块描述: 判断请求存在的参数为 null 值.
     * @param name 参数名称.
     * @return 参数是否为 null 值.
     */
    fun isNull(name: String) = protocolRequest.isNull(name)

    /**
     * [隐式开放接口]
     * 模块名称: 发起协议请求
     * 模块描述: 在新建的 handler 线程发起一次请求, 等待网络返回.
     * @param callback 请求回调.
     */
    fun request(callback: (T) -> Unit) {
        // Each async request gets its own daemon thread, named with this object's hash, which
        // quits after the callback; the callback runs on that thread, not the main thread.
        HandlerThread("ProtocolRequestThread_${hashCode()}").apply {
            this.isDaemon = true
            this.start()
            val handler = Handler(this.looper)
            handler.post {
                callback(innerRequest())
                this.quit()
            }
        }
    }

    /**
     * Outcome of an asynchronous request: SUCCESS carries the answered request, FAIL the core
     * result when the request could not be made at all.
     */
    sealed class Response<out T> {
        class SUCCESS<out T>(val data: T) : Response<T>()
        class FAIL(val result: Result) : Response<Nothing>()
    }

    fun interface ResponseCallback<in T> {
        fun onResponse(response: Response<T>)
    }

    /**
     * Like request(callback), on the same kind of thread, but hands over a Response: a request
     * that throws is reported as FAIL with the exception's message. Callers pass a lambda whose
     * parameter is typed Protocol.Response<...>.
     */
    fun request(callback: ResponseCallback<T>) {
        HandlerThread("ProtocolRequestThread_${hashCode()}").apply {
            this.isDaemon = true
            this.start()
            Handler(this.looper).post {
                val response = try {
                    Response.SUCCESS(innerRequest())
                } catch (e: Exception) {
                    Response.FAIL(Result(Result.Code.Failed, e.message))
                }
                callback.onResponse(response)
                this.quit()
            }
        }
    }

    /**
     * [隐式开放接口]
     * 模块名称: 添加请求头参数
     * 模块描述: 添加请求头参数.
     * @param name 参数名称.
     * @param value 参数内容.
     * @return 协议请求对象.
     */
    fun setHeader(name: String, value: String): Protocol<T> {
        protocolRequest.setHeader(name, value)

        return this
    }

    /**
     * [隐式开放接口]
     * 模块名称: 添加请求参数
     * 模块描述: 添加请求参数, 根据不同 request 实现有所差异.
     * @param name 参数名称.
     * @param value 参数内容.
     * @return 协议请求对象.
     */
    fun setParam(name: String, value: Any?): Protocol<T> {
        protocolRequest.setParam(name, value)

        return this
    }

    /**
     * [扩展]
     * 模块名称: 镜像地址
     * 模块描述: 对于线上指定域名进行镜像替换.
     * @param coreRequest 请求体实例.
     * @return 网络响应实例.
     */
    private fun mirrorUrl(coreRequest: Request): com.prilerex.hivecore.Response {
        // 配置为直接使用镜像地址时替换请求地址
        val mirrorRequest: Request? = if (Configuration.isMirrorUrlDirect) {
            val mirrorUrl = UrlManager.getMirrorUrl(coreRequest.url)
            if (mirrorUrl != null) {
                coreRequest.copy(url = mirrorUrl)
            } else {
                null
            }
        } else {
            null
        }

        // When the mirror URL was already used as the retry request, no second mirror pass runs;
        // otherwise a failed response triggers exactly one more round against the mirror.
        return retryNetwork(coreRequest, mirrorRequest).let {
            if (!it.isSuccess && mirrorRequest == null) {
                // 出现错误时重新发起一次镜像请求
                val mirrorUrl = UrlManager.getMirrorUrl(coreRequest.url) ?: return@let it
                val request = coreRequest.copy(url = mirrorUrl)
                Logger.e("HiveProtocol", "\n[HiveProtocol] Mirror Url: $mirrorUrl")
                if (Logger.logEnable) {
                    Handler(Looper.getMainLooper()).post {
                        Toast.makeText(HiveCoreInitProvider.initContext, "[HIVEProtocol] Mirror Url: $mirrorUrl", Toast.LENGTH_LONG).show()
                    }
                }
                // The second round keeps the original URL on queue A and the mirror URL on queue
                // B, so B's mirror result is preferred if it arrives.
                return@let retryNetwork(coreRequest, request)
            }

            return@let it
        }
    }

    /**
     * [扩展]
     * 模块名称: 重试网络
     * 模块描述: A 队列立即请求, B 队列延迟 5s 再次请求, 优先返回 B 队列的结果.
     * @param coreRequest 请求体实例.
     * @param retryRequest 重试请求实例, 为空时使用 coreRequest.
     * @return 网络响应实例.
     */
    private fun retryNetwork(coreRequest: Request, retryRequest: Request? = null): com.prilerex.hivecore.Response {
        // With retry disabled, exactly one synchronous call is made, to retryRequest when given,
        // else coreRequest.
        return if (retryNetwork) {
            val threadA = RetryHandlerThread("httpRetryThread_${hashCode()}-A").apply { this.isDaemon = true }
            val threadB = RetryHandlerThread("httpRetryThread_${hashCode()}-B").apply { this.isDaemon = true }

            runCatching {
                threadA.start()
                threadB.start()

                // Each handler is built on its thread's looper, so both threads must be started
                // first or the looper is not yet available.
                val handlerA = threadA.getRetryHandler()
                val handlerB = threadB.getRetryHandler()

                // A 队列立即执行
                if (!handlerA.post {
                            val response = Network.sync(coreRequest)
                            // A success on A quits B before its 5000 ms delayed post runs, so B's
                            // response stays null and A's result is returned.
                            if (response.isSuccess) threadB.quit() /* 如果成功取消发起 B 队列 */
                            threadA.response = response
                            threadA.quit()
                        }) {
                    Logger.w("HiveProtocol", "[HiveProtocol] retryNetwork A handler post failed.")
                }

                // B 队列延迟 5s 执行
                if (!handlerB.postDelayed({
                            // B fires 5000 ms after start; if A is still blocked in Network.sync,
                            // B's result wins even when A finishes later.
                            threadB.response = Network.sync(retryRequest ?: coreRequest)
                            // Quitting A here stops A's looper; a call already inside Network.sync
                            // on A is not cancelled by this.
                            threadA.quit() /* 如果 B 队列执行 干掉 A 队列 保证二次重试 */
                            threadB.quit()
                        }, 5000)) {
                    Logger.w("HiveProtocol", "[HiveProtocol] retryNetwork B handler postDelayed failed.")
                }

                // 等待两个队列结束
                runCatching { threadA.join() }
                // Both joins block the caller until both loopers quit, so this method must not run
                // on the main thread.
                runCatching { threadB.join() }
            }.onFailure {
                Logger.w("HiveProtocol", "[HiveProtocol] retryNetwork Exception: $it")
            }.also {
                // Interrupt runs whether or not the block failed, so neither thread is left
                // waiting.
                runCatching { threadA.interrupt() }
                runCatching { threadB.interrupt() }
            }

            // 优先使用 B 队列结果, 其次 A 队列
            threadB.response ?: threadA.response ?: com.prilerex.hivecore.Response(request = coreRequest, result = Result(Result.Code.Failed))
        } else {
            Network.sync(retryRequest ?: coreRequest)
        }
    }

    /**
     * Holds one queue's response, written on its own thread and read after join.
     */
    private inner class RetryHandlerThread(name: String) : HandlerThread(name) {

        var response: com.prilerex.hivecore.Response? = null

        private var mHandler: Handler? = null

        fun getRetryHandler(): Handler {
            // Created lazily and cached, so both posts target the same handler.
            return mHandler ?: Handler(looper).also { mHandler = it }
        }
    }
}
