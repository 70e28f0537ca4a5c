/*
 * Sends one HTTPS request to a fixed host address and turns every outcome into an HttpResponse
 * instead of throwing. httpsRequest builds the URL from the path and a URL-encoded query, then
 * sets up the connection. It streams any body through writeWithProgress in BUFFER_SIZE chunks,
 * then reads the status, and the response body only on 200. Each exception type maps to its own
 * Result through errorResponse, and the connection is disconnected on every path.
 */
package com.obvovan.sdk.lmprinter

import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLException

class HttpsService(
    private val ipAddress: String
) : IHttpsService {
    override fun httpsRequest(
        uri: String,
        query: Map<String, String>,
        requestMethod: String,
        requestProperties: Map<String, String>,
        body: ByteArray?,
        sslContext: SSLContext?,
        hostnameVerifier: HostnameVerifier?,
        progressListener: ProgressListener?,
        readTimeout: Int,
        connectTimeout: Int
    ): HttpResponse {

        // "key1=value1&key2=value2&key3=value3"
        val queryString = query.entries.joinToString("&") { (key, value) ->
            "${URLEncoder.encode(key, StandardCharsets.UTF_8.toString())}=${URLEncoder.encode(value, StandardCharsets.UTF_8.toString())}"
        }
        var requestUrl = "https://$ipAddress/$uri"
        // An empty query map adds no trailing "?"; with {"a": "x y"} the URL ends in "?a=x+y",
        // since URLEncoder encodes a space as "+".
        if (queryString.isNotEmpty()) {
            requestUrl += "?$queryString"
        }
        val httpsConnection = URL(requestUrl).openConnection() as HttpsURLConnection

        return try {
        httpsConnection.apply {
            // Only a non-null context or verifier replaces the connection's defaults.
            sslContext?.let { this.sslSocketFactory = it.socketFactory }
            hostnameVerifier?.let { this.hostnameVerifier = it }
            // ミリ秒単位（ 0 以上の場合のみ有効）
            if (readTimeout > 0) {
                this.readTimeout = readTimeout
            }
            if (connectTimeout > 0) {
                this.connectTimeout = connectTimeout
            }
            this.requestMethod = requestMethod
            // Caller headers are applied first, so the Host set next replaces any Host given here.
            requestProperties.forEach { (key, value) ->
                this.setRequestProperty(key, value)
            }
            // Host header carries the IP address explicitly
            this.setRequestProperty("Host", ipAddress)
            // A body is sent only for non-GET methods. Fixed-length mode has to be set before
            // outputStream opens the connection, and it sends exactly body.size bytes without
            // buffering them in memory.
            if (requestMethod != "GET" && body != null) {
                this.setFixedLengthStreamingMode(body.size)
                this.setRequestProperty("Content-Length", body.size.toString())

                this.doOutput = true
                this.outputStream.use { outputStream ->
                    outputStream.writeWithProgress(body, BUFFER_SIZE, progressListener)
                }
            }
        }
            // Connecting, writing the body and reading responseCode all happen inside the try, so any
            // failure gives an error result.
            val responseCode = httpsConnection.responseCode

            // Any status other than 200, including other 2xx codes, gives a null body, but the
            // status and headers are still reported as Success.
            val responseBody = if (responseCode == HttpURLConnection.HTTP_OK) {
                httpsConnection.inputStream.buffered().use { it.readBytes() }
            } else null

            HttpResponse(
                HttpResponse.Result.Success,
                responseCode,
                responseBody,
                httpsConnection.headerFields
            )
        } catch (e: SocketTimeoutException) {
            errorResponse(HttpResponse.Result.Timeout, e.message)
        } catch (e: UnknownHostException) {
            errorResponse(HttpResponse.Result.UnknownHost, e.message)
        } catch (e: SSLException) {
            errorResponse(HttpResponse.Result.FailedSSL, e.message)
        } catch (e: IOException) {
            // SocketTimeoutException, UnknownHostException and SSLException are all IOExceptions,
            // so only other I/O failures reach this branch. Moving this catch above them would
            // send them here too.
            errorResponse(HttpResponse.Result.NoResponse, e.message)
        } catch (e: Exception) {
            e.printStackTrace()
            errorResponse(HttpResponse.Result.OtherError, e.message)
        } finally {
            // Runs after both the success and the error paths, once the response body has already
            // been read fully into memory.
            httpsConnection.disconnect()
        }
    }

    private fun errorResponse(result: HttpResponse.Result, errorMessage: String?): HttpResponse {
        // Errors carry status -1, the exception message as bytes (null if the exception had no
        // message) and no headers.
        return HttpResponse(result, ERROR_RESPONSE_CODE, errorMessage?.toByteArray(), emptyMap())
    }

    companion object {
        private const val BUFFER_SIZE = 8192
        private const val ERROR_RESPONSE_CODE = -1
    }
}
