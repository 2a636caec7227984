/*
 * Performs one blocking HTTP or HTTPS exchange described by a Request and returns a Response built
 * up as it goes. It starts from a Failed result, opens the connection, and applies the method,
 * timeouts and headers. For any method other than GET it writes the body, then reads the status,
 * headers and body, decompressing gzip or deflate. Caught exceptions become result codes, and the
 * connection is disconnected in finally. The request's hashCode tags every log line so one call's
 * entries can be grouped.
 */
package com.prilerex.hivecore

import com.prilerex.hivecore.Logger.coreLog
import java.io.BufferedInputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.HostnameVerifier

object Network {
	
	fun sync(request: Request): Response {
		// The result stays Failed unless the status is exactly 200, so a 404 still returns Failed
		// while carrying its status code, headers and body.
		val response = Response(request = request, result = Result(Result.Code.Failed))
		val hashCode = request.hashCode()
		var startTime: Long = 0
		var endTime: Long
		
		// Start Time
		startTime = System.nanoTime()
		coreLog("Network [$hashCode] Start network sync at [$startTime] $request")
		
		// Network
		var urlConn: HttpURLConnection? = null
		try {
			urlConn = (URL(request.url).openConnection()) as HttpURLConnection
			
			if (urlConn is HttpsURLConnection) {
				// The host is accepted only when the TLS session is still valid and the platform's
				// default verifier also accepts it, and each check is logged.
				urlConn.hostnameVerifier = HostnameVerifier { hostname, session ->
					coreLog("Network [$hashCode] ($hostname) host verifier: ${session.isValid}")
					return@HostnameVerifier session.isValid && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
				}
			}
			urlConn.apply {
				requestMethod = request.method.value
				useCaches = false
				instanceFollowRedirects = true
				// Converts seconds to milliseconds, for example 30 becomes 30000.
				readTimeout = (request.readTimeoutSeconds * 1000)        //mSecond(TimeoutMilliSeconds)
				connectTimeout = (request.connectTimeoutSeconds * 1000)    //mSecond(TimeoutMilliSeconds)
				request.header.forEach {
					setRequestProperty(it.key, it.value)
				}
				// addRequestProperty adds to any value already set from request.header above
				// rather than replacing it.
				addRequestProperty("Content-Type", request.contentType.value)
				addRequestProperty("Connection", "close")
				addRequestProperty("HiveCore-Agent", "Hive_Core_v16.0.5")
			}
			
			when (request.method) {
				Request.MethodType.GET -> {
					urlConn.doOutput = false
				}
				else -> {
					// The body size is sent as Content-Length, so this must run before
					// outputStream is opened; an empty body gives a length of 0.
					urlConn.setFixedLengthStreamingMode(request.body.size)
					urlConn.doOutput = true
					urlConn.outputStream.use {
						it.write(request.body)
						it.flush()
					}
				}
			}
			
			
			urlConn.connect()
			response.httpStatusCode = urlConn.responseCode
			response.result.message = urlConn.responseMessage
			coreLog("Network [$hashCode] response [HttpStatusCode] : ${response.httpStatusCode} [Message] : ${response.result.message}")
			
			if (response.httpStatusCode == 200) {
				response.result.code = Result.Code.Success
			}
			
			// get Header
			StringBuffer().also {
				urlConn.headerFields.forEach { f ->
					if (f.key != null) response.header[f.key!!] = f.value[0]
					it.append("\n [${f.key}] = [${f.value[0]}]")
				}
				coreLog("Network [$hashCode] response [Header Fields] : $it")
			}
			coreLog("Network [$hashCode] response [Content Encoding Type] : ${urlConn.contentEncoding}")
			
			// get content
			val inStream = runCatching {
				when {
					urlConn.contentEncoding.equals("gzip", true) -> GZIPInputStream(urlConn.inputStream)
					urlConn.contentEncoding.equals("deflate", true) -> InflaterInputStream(urlConn.getInputStream(), Inflater(false))
					else -> urlConn.inputStream
				}
			}.getOrElse {
				coreLog("Network [$hashCode] response [ErrorStream] : $it")
				urlConn.errorStream
			}.let {
				// Wraps the stream in an 8192-byte buffer unless it is already buffered.
				it as? BufferedInputStream ?: BufferedInputStream(it, 8192)
			}
			
			val content = inStream.use {
				it.readBytes()
			}
			
			// Only text, HTML and JSON bodies are decoded, and only for logging; the raw bytes are
			// stored whatever the type.
			val contentVal =
				urlConn.contentType?.let {
					when {
						it.contains("text/plain", true)
								|| it.contains("text/html", true)
								|| it.contains("json", true) -> String(content)
						else -> "Can't human-readable content type: ${urlConn.contentType}"
					}
				} ?: "No Content Type"
			
			coreLog("Network [$hashCode] response [Content] : \n$contentVal")
			response.content = content
			
			endTime = System.nanoTime()
			
			// Converts nanoseconds to milliseconds, for example 250000000 ns gives 250 ms.
			val latency = ((endTime - startTime)) / 1_000_000
			response.prevLatency = latency
			coreLog("Network [$hashCode] network sync ended at $endTime. It took $latency milliseconds.")
			
		} catch (e: IllegalArgumentException) {
			val err = "Network [$hashCode] IllegalArgumentException(${request.url}) : $e"
			coreLog(err, Logger.LogType.Error)
			response.result.code = Result.Code.InvalidParameters
			response.result.message = err
		} catch (e: MalformedURLException) {
			val err = "Network [$hashCode] Invalid Url(${request.url}) : $e"
			coreLog(err, Logger.LogType.Error)
			response.result.code = Result.Code.InvalidParameters
			response.result.message = err
		} catch (e: SocketTimeoutException) {
			val err = "Network [$hashCode] SocketTimeoutException(${request.url}) : $e"
			coreLog(err, Logger.LogType.Error)
			response.result.code = Result.Code.Timeout
			response.result.message = err
		} catch (e: Exception) {
			val err = "Network [$hashCode] Exception(${request.url}) : $e"
			coreLog(err, Logger.LogType.Error)
			response.result.code = Result.Code.Unknown
			response.result.message += ("\n " + err)
		} catch (e: Throwable) {
			val err = "Network [$hashCode] Throwable(${request.url}) : $e"
			coreLog(err, Logger.LogType.Error)
			response.result.code = Result.Code.Unknown
			response.result.message += ("\n " + err)
		} finally {
			try {
				// Errors from disconnect are ignored so cleanup cannot replace the result already
				// set.
				urlConn?.disconnect()
			} catch (e: Exception) {
			}
		}
		
		return response
	}
}
