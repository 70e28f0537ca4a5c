/*
 * Sends HTTP requests to a printer through the injected IHttpsService and turns each outcome into
 * an IHttpObserver.HttpResponse, retrying on 401 and 500 within one shared time budget.
 * httpRequest builds the header map and body, then calls recursiveHttpRequest. That method sends
 * one request, makes the response headers case-insensitive, and either retries directly on 500 or
 * goes through addCredentialRetryRequest on 401. addCredentialRetryRequest adds a Digest
 * Authorization header built from the WWW-Authenticate challenge and the admin password. One
 * mutable header map is shared and changed across all retries of a call, and progress and raw-port
 * lock calls go to a weakly held delegate set by setDelegate.
 */
package com.obvovan.sdk.lmprinter

import android.annotation.SuppressLint
import com.obvovan.sdk.lmprinter.IHttpObserver.CredentialType
import java.lang.ref.WeakReference
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.TreeMap
import java.util.UUID
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import kotlin.math.max

/**
 * credential is optional; only a PrinterAdminPassword credential enables the EWS password flow,
 * and without one a 401 on that flow ends in MissingCredential.
 */
internal class HttpConnection(
    private val httpService: IHttpsService,
    private val credential: ChannelCredential? = null
) : IHttpObserver, ProgressListener {
    /**
     * Held weakly so this object does not keep the delegate alive. setDelegate must run before
     * httpRequest, onProgress, suspendRawPort or releaseRawPort, because reading an unset lateinit
     * property throws.
     */
    private lateinit var rawPortDelegate: WeakReference<IRawPortNetworkLock>

    companion object {
        // Passed to httpsRequest as its last argument, separate from the shrinking overall budget
        // restTimeMillSec.
        private const val ConnectionTimeoutMIllSec = 5 * 1000
        // Status code reported when httpRequest catches an exception and no HTTP response exists.
        private const val INVALID_RESPONSE_CODE = -1
        private const val CONTENT_TYPE_KEY = "Content-Type"
    }

    /**
     * Sends one attempt and decides whether to retry. tryIndex counts attempts already made, so
     * with retryMaxCount 3 at most three retries follow the first request. restTimeMillSec is the
     * time left of the caller's budget.
     */
    private fun recursiveHttpRequest(
        retryMaxCount: Int,
        tryIndex: Int,
        uri: String,
        query: Map<String, String>,
        methodRaw: String,
        initialRequest: MutableMap<String, String>,
        dataRaw: ByteArray?,
        sslContext: SSLContext,
        hostnameVerifier: HostnameVerifier,
        credentialType: CredentialType,
        restTimeMillSec: Int
    ): IHttpObserver.HttpResponse {
        // newTryIndex is the number of this attempt, 1 for the first, and also becomes the Digest
        // nonce count on a 401.
        val newTryIndex =
            tryIndex + 1
        val start = System.currentTimeMillis()
        val httpResponse = run {
            val http = this.httpService
            // The first request with EWS password credentials is sent without a body
            val requestData: ByteArray? =
                if (credentialType == CredentialType.EWS_Password && newTryIndex <= 1) {
                    null
                } else {
                    dataRaw
                }
            // this is passed in as the progress listener, so upload progress reaches onProgress.
            http.httpsRequest(
                uri,
                query,
                methodRaw,
                initialRequest,
                requestData,
                sslContext,
                hostnameVerifier,
                this,
                restTimeMillSec,
                ConnectionTimeoutMIllSec
            )
        }
        // Header names from the server may be in any case, so later lookups go through a
        // case-insensitive copy.
        val insensitiveOrderResponseHeader = insensitiveOrderMap(httpResponse.responseHeaders)
        val responseDataType = httpResponseContentType(insensitiveOrderResponseHeader)

        // Once tryIndex reaches retryMaxCount, a 401 or 500 is no longer retried and goes to the
        // result mapping below.
        if (tryIndex < retryMaxCount) {
            if (httpResponse.responseCode == HttpStatusCode.Unauthorized.code) {
                // The remaining budget subtracts this attempt's duration and never drops below 1.
                // Example: 10000 ms left and a 3000 ms request give 7000.
                return addCredentialRetryRequest(
                    credentialType,
                    httpResponse,
                    insensitiveOrderResponseHeader,
                    initialRequest,
                    newTryIndex,
                    methodRaw,
                    uri,
                    retryMaxCount,
                    query,
                    dataRaw,
                    sslContext,
                    hostnameVerifier,
                    max(1, restTimeMillSec - (System.currentTimeMillis() - start).toInt())
                )
            }

            if (httpResponse.responseCode == HttpStatusCode.InternalServerError.code) {
                // The one-second pause comes before the budget is recomputed, so it counts against
                // the remaining time.
                Thread.sleep(1 * 1000)
                // The Authorization header is dropped so that the retry can draw a fresh challenge
                // if the server answers 401 again.
                initialRequest.remove("Authorization")
                return recursiveHttpRequest(
                    retryMaxCount,
                    newTryIndex,
                    uri,
                    query,
                    methodRaw,
                    initialRequest,
                    dataRaw,
                    sslContext,
                    hostnameVerifier,
                    credentialType,
                    max(1, restTimeMillSec - (System.currentTimeMillis() - start).toInt())
                )
            }
        }

        // Only Success yields ResponseReceived with the parsed content type; the server's status
        // code, even 401 or 500, is kept in the result. Each failure tags its message with the
        // result name, except OtherError. A null body becomes an empty array.
        when (httpResponse.result) {
            HttpResponse.Result.Success -> {
                return IHttpObserver.HttpResponse(
                    IHttpObserver.HttpResponse.MetaErrorCode.ResponseReceived,
                    "",
                    httpResponse.responseCode,
                    httpResponse.responseBody ?: byteArrayOf(),
                    responseDataType
                )
            }

            HttpResponse.Result.Timeout -> {
                return IHttpObserver.HttpResponse(
                    IHttpObserver.HttpResponse.MetaErrorCode.ConnectionFailed,
                    "(Timeout)" + (httpResponse.responseBody?.let { String(it) } ?: ""),
                    httpResponse.responseCode,
                    httpResponse.responseBody ?: byteArrayOf(),
                    IHttpObserver.HTTP_Data_ContentType.None
                )
            }

            HttpResponse.Result.NoResponse -> {
                return IHttpObserver.HttpResponse(
                    IHttpObserver.HttpResponse.MetaErrorCode.ConnectionFailed,
                    "(NoResponse)" + (httpResponse.responseBody?.let { String(it) } ?: ""),
                    httpResponse.responseCode,
                    httpResponse.responseBody ?: byteArrayOf(),
                    IHttpObserver.HTTP_Data_ContentType.None
                )
            }

            HttpResponse.Result.UnknownHost -> {
                return IHttpObserver.HttpResponse(
                    IHttpObserver.HttpResponse.MetaErrorCode.ConnectionFailed,
                    "(UnknownHost)" + (httpResponse.responseBody?.let { String(it) } ?: ""),
                    httpResponse.responseCode,
                    httpResponse.responseBody ?: byteArrayOf(),
                    IHttpObserver.HTTP_Data_ContentType.None
                )
            }

            // An SSL failure is reported as InvalidCredential, not ConnectionFailed.
            HttpResponse.Result.FailedSSL -> {
                return IHttpObserver.HttpResponse(
                    IHttpObserver.HttpResponse.MetaErrorCode.InvalidCredential,
                    "(FailedSSL)" + (httpResponse.responseBody?.let { String(it) } ?: ""),
                    httpResponse.responseCode,
                    httpResponse.responseBody ?: byteArrayOf(),
                    IHttpObserver.HTTP_Data_ContentType.None
                )
            }

            HttpResponse.Result.OtherError -> {
                return IHttpObserver.HttpResponse(
                    IHttpObserver.HttpResponse.MetaErrorCode.SequenceLogicError,
                    "" + (httpResponse.responseBody?.let { String(it) } ?: ""),
                    httpResponse.responseCode,
                    httpResponse.responseBody ?: byteArrayOf(),
                    IHttpObserver.HTTP_Data_ContentType.None
                )
            }
        }

    }

    /**
     * Handles a 401 by answering the server's challenge and retrying through recursiveHttpRequest,
     * which can in turn come back here. Only the EWS_Password type is handled; any other type ends
     * at once.
     */
    private fun addCredentialRetryRequest(
        credentialType: CredentialType,
        httpResponse: HttpResponse,
        insensitiveOrderResponseHeader: TreeMap<String, List<String>>,
        initialRequest: MutableMap<String, String>,
        newTryIndex: Int,
        methodRaw: String,
        uri: String,
        retryMaxCount: Int,
        query: Map<String, String>,
        dataRaw: ByteArray?,
        sslContext: SSLContext,
        hostnameVerifier: HostnameVerifier,
        restTimeMillSec: Int
    ): IHttpObserver.HttpResponse {
        // Note: Elapsed Time from pre request - Required to calculate 'restTimeMillSec'.
        val elapsedMillSec = System.currentTimeMillis()

        when (credentialType) {
            // Checks run in a fixed order: a missing credential, then the wrong credential type,
            // then a missing challenge header or password. Each returns an error with an empty
            // body and the 401's status code.
            CredentialType.EWS_Password -> {
                val password = this.credential?.password
                if (this.credential == null) {
                    return IHttpObserver.HttpResponse(
                        IHttpObserver.HttpResponse.MetaErrorCode.MissingCredential,
                        "ChannelCredential of admin password is required.",
                        httpResponse.responseCode,
                        byteArrayOf(),
                        IHttpObserver.HTTP_Data_ContentType.None
                    )
                }

                if (this.credential.type != ChannelCredential.Type.PrinterAdminPassword) {
                    return IHttpObserver.HttpResponse(
                        IHttpObserver.HttpResponse.MetaErrorCode.MismatchedCredentialFormat,
                        "The ChannelCredential does not match the required format.",
                        httpResponse.responseCode,
                        byteArrayOf(),
                        IHttpObserver.HTTP_Data_ContentType.None
                    )

                }
                val serverAuth = insensitiveOrderResponseHeader["WWW-Authenticate"]?.firstOrNull()
                if (serverAuth == null || password == null) {
                    return IHttpObserver.HttpResponse(
                        IHttpObserver.HttpResponse.MetaErrorCode.SequenceLogicError,
                        "The printer's authentication method is different from what was expected.",
                        httpResponse.responseCode,
                        byteArrayOf(),
                        IHttpObserver.HTTP_Data_ContentType.None
                    )
                }

                // newTryIndex becomes the nonce count. On the first challenge it is 1, giving
                // nc=00000001, and the retry after it is attempt 2, so the body is sent.
                val credential = createPhoenixAuthHeaderValue(
                    serverAuth, newTryIndex, password, methodRaw, uri
                )
                // This changes the map shared with the caller, so every later attempt carries this
                // header until a 500 removes it.
                initialRequest["Authorization"] = credential

                val credentialResponse = this.recursiveHttpRequest(
                    retryMaxCount,
                    newTryIndex,
                    uri,
                    query,
                    methodRaw,
                    initialRequest,
                    dataRaw,
                    sslContext,
                    hostnameVerifier,
                    credentialType,
                    max(1, restTimeMillSec - (System.currentTimeMillis() - elapsedMillSec).toInt())
                )

                // A 401 that is still there after retries run out is reported as
                // InvalidCredential. The status code stays the one from the 401 that started this
                // step.
                if (credentialResponse.statusCode == HttpStatusCode.Unauthorized.code) {
                    return IHttpObserver.HttpResponse(
                        IHttpObserver.HttpResponse.MetaErrorCode.InvalidCredential,
                        "Authentication failed. The authentication credentials may be incorrect.",
                        httpResponse.responseCode,
                        byteArrayOf(),
                        IHttpObserver.HTTP_Data_ContentType.None
                    )
                }

                return credentialResponse
            }

            else -> {
                return IHttpObserver.HttpResponse(
                    IHttpObserver.HttpResponse.MetaErrorCode.SequenceLogicError,
                    "Unexpected authentication credentials were requested by the printer.",
                    httpResponse.responseCode,
                    byteArrayOf(),
                    IHttpObserver.HTTP_Data_ContentType.None
                )
            }

        }
    }

    /**
     * Tells the caller which flow this connection can serve: EWS_Password only for a
     * PrinterAdminPassword credential, otherwise None.
     */
    override fun attachedCredentialType(): CredentialType {
        return if (this.credential?.type == ChannelCredential.Type.PrinterAdminPassword) {
            CredentialType.EWS_Password
        } else {
            CredentialType.None
        }
    }

    /**
     * Builds a Digest Authorization value with the fixed user name admin. HA1 =
     * MD5(admin:realm:password), HA2 = MD5(method:uri), and response =
     * MD5(HA1:nonce:nc:cnonce:qop:HA2). Algorithm and opaque appear only when the challenge has
     * them.
     */
    fun createPhoenixAuthHeaderValue(
        serverAuth: String, nonceCount: Int, password: String, method: String, uri: String
    ): String {
        // Zero-padded to eight decimal digits; for example, nonce count 2 gives 00000002.
        val nc = String.format("%08d", nonceCount)
        // A random UUID with its dashes removed gives a 32-character hex client nonce for each
        // header.
        val cNonce = UUID.randomUUID().toString().replace("-", "")
        val params =
            parseWwwAuthenticate(serverAuth)

        val realm = params["realm"]
        val nonce = params["nonce"]
        val qop = params["qop"]

        val ha1 = md5("admin:$realm:$password")
        val ha2 = md5("$method:${uri}")
        val response = md5("$ha1:$nonce:$nc:$cNonce:$qop:$ha2")

        val algorithmPart = params["algorithm"]?.let { ", algorithm=$it" } ?: ""
        val opaquePart = params["opaque"]?.let { ", opaque=\"$it\"" } ?: ""
            return "Digest username=\"${ "admin" }\", realm=\"${realm}\", nonce=\"${nonce}\", uri=\"${uri}\"${algorithmPart}, cnonce=\"${cNonce}\", nc=${nc}, qop=${qop}, response=\"${response}\"${opaquePart}"
    }

    /**
     * Returns the digest as 32 lowercase hex characters; "%02x" on a Byte prints two digits even
     * for negative bytes.
     */
    private fun md5(input: String): String {
        val md = MessageDigest.getInstance("MD5")
        return md.digest(input.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    // Parse WWW-Authenticate Header
    fun parseWwwAuthenticate(header: String): Map<String, String> {
        // Each match is key=value with a quoted value in group 2 or a bare token in group 3.
        // Example: realm="Printer", nonce="ab12", qop=auth gives realm=Printer, nonce=ab12 and
        // qop=auth. When a key repeats, associate keeps the last value.
        val regex = """(\w+)=(?:"([^"]*)"|([^\s,]+))""".toRegex()
        return regex.findAll(header.substringAfter("Digest ")).associate {
            it.groupValues[1] to it.groupValues[2].ifEmpty { it.groupValues[3] }
        }
    }

    /**
     * Copies the headers into a TreeMap ordered case-insensitively, so "content-type" and
     * "Content-Type" find the same entry. When names differ only by case, the later value replaces
     * the earlier one.
     */
    private fun insensitiveOrderMap(map: Map<String, List<String>>): TreeMap<String, List<String>> {
        val insensitiveOrderResponseHeader: TreeMap<String, List<String>> =
            TreeMap { obj1: String?, obj2: String? ->
                val isObj1Null = obj1 == null
                val isObj2Null = obj2 == null

                if (isObj1Null && isObj2Null) {
                    return@TreeMap 0 // Both keys are null
                }
                if (isObj1Null) {
                    return@TreeMap -1 // Key obj1 is null, so it should be ordered first
                }
                if (isObj2Null) {
                    return@TreeMap 1 // Key obj2 is null, so it should be ordered first
                }
                obj1.compareTo(obj2, ignoreCase = true)
            }
        insensitiveOrderResponseHeader.putAll(map)
        return insensitiveOrderResponseHeader
    }

    /**
     * Implementation of IHttpObserver HTTP/HTTPS method.
     *
     * @param uri URI of the request
     * @param method Adopt the HTTP request method.
     * @param query Path query parameters of the HTTP request.
     * @param data Request body of the HTTP request.
     * @param dataType Request body format of the HTTP request. (supported by XML, JSON, X-WWW-Form, binary)
     * @param credentialType Credential type like as secure EWS password, IPP protocol Password.
     * @param entireTimeoutMillSec If you call this function collecting request-retry-authentication, Total time.  The implementation can set some time to each http pattern. If time up, the request is blocking cancel.
     *
     * @return HttpResponse
     */
    override fun httpRequest(
        uri: String,
        method: IHttpObserver.HTTP_Method,
        query: Map<String, String>,
        data: ByteArray,
        dataType: IHttpObserver.HTTP_Data_ContentType,
        credentialType: CredentialType,
        entireTimeoutMillSec: Int
    ): IHttpObserver.HttpResponse {
        // Reports zero progress before anything is sent; this call is outside the try, so an unset
        // delegate throws to the caller.
        rawPortDelegate.get()?.dataSentProgress(0)
        // Each call builds a new map, so header changes made during retries never carry over to
        // the next httpRequest.
        val initialRequest = mutableMapOf(
            "Accept" to "*/*",
            "User-Agent" to "SDK",
            "Connection" to "Close",

        )

        // PUT and GET variants are sent as POST, and the real verb goes in X-HTTP-Method-Override.
        val methodRaw = when (method) {
            IHttpObserver.HTTP_Method.GET -> "GET"
            IHttpObserver.HTTP_Method.PUT_OVER_POST, IHttpObserver.HTTP_Method.GET_OVER_POST, IHttpObserver.HTTP_Method.POST -> "POST"
        }

        val overrideMethod =
            if (method == IHttpObserver.HTTP_Method.GET_OVER_POST) {
                "GET"
            } else if (method == IHttpObserver.HTTP_Method.PUT_OVER_POST) {
                "PUT"
            } else {
                null
            }
        if (overrideMethod != null) {
            initialRequest["X-HTTP-Method-Override"] = overrideMethod
        }

        // No body is sent for GET or when dataType is None, even if data is non-empty.
        var dataRaw: ByteArray? = if (method != IHttpObserver.HTTP_Method.GET && dataType != IHttpObserver.HTTP_Data_ContentType.None) { data } else null
        // Content-Type is set only for a non-empty body with a known type; None leaves the header
        // out.
        if (data.isNotEmpty()) {
            val contentType = when (dataType) {
                IHttpObserver.HTTP_Data_ContentType.XML_UTF_8 -> {
                    "application/xml; charset=utf-8"
                }

                IHttpObserver.HTTP_Data_ContentType.X_WWW_FORM_URL_ENCODED -> {
                    "application/x-www-form-urlencoded"
                }

                IHttpObserver.HTTP_Data_ContentType.JSON_UTF_8 -> {
                    "application/json; charset=utf-8"
                }

                IHttpObserver.HTTP_Data_ContentType.BINARY, IHttpObserver.HTTP_Data_ContentType.Other -> {
                    "application/octet-stream"
                }

                IHttpObserver.HTTP_Data_ContentType.None -> {
                    null
                }
            }
            if (contentType != null) {
                initialRequest[CONTENT_TYPE_KEY] = contentType
            }
        }

        // Lets the server reject a PUT_OVER_POST upload, for example with 401, before the body is
        // sent.
        if (method == IHttpObserver.HTTP_Method.PUT_OVER_POST) {
            initialRequest["Expect"] = "100-continue"
        }

        val sslContext: SSLContext = createSSLContext()
        val hostnameVerifier: HostnameVerifier = createPhoenixHostnameVerifier()
        // Zero or a negative value means no overall limit and becomes Int.MAX_VALUE.
        val timeoutMillSec: Int = if ((entireTimeoutMillSec <= 0)) Int.MAX_VALUE else entireTimeoutMillSec

        return try {
            // The first attempt starts at tryIndex 0 with up to three retries.
            recursiveHttpRequest(
                3,
                0,
                uri,
                query,
                methodRaw,
                initialRequest,
                dataRaw,
                sslContext,
                hostnameVerifier,
                credentialType,
                timeoutMillSec
            )
        } catch (e: Exception) {
            // Any exception from sending, retrying or hashing becomes ConnectionFailed, with
            // status -1 and the exception message.
            IHttpObserver.HttpResponse(
                IHttpObserver.HttpResponse.MetaErrorCode.ConnectionFailed,
                e.message ?: "",
                INVALID_RESPONSE_CODE,
                byteArrayOf(),
                IHttpObserver.HTTP_Data_ContentType.BINARY
            )
        }
    }

    /**
     * Called by the HTTP service during upload and forwarded to the delegate if it still exists.
     */
    override fun onProgress(progress: Int) {
        rawPortDelegate.get()?.dataSentProgress(progress)
    }

    override fun suspendRawPort(): Boolean {
        // Returns false when the delegate is gone as well as when it declines.
        return rawPortDelegate.get()?.suspendRawPort() == true
    }

    override fun releaseRawPort(): Boolean {
        return rawPortDelegate.get()?.releaseRawPort() == true
    }

    fun setDelegate(delegate: IRawPortNetworkLock) {
        rawPortDelegate = WeakReference(delegate)
    }

    private fun httpResponseContentType(insensitiveOrderResponseHeader: TreeMap<String, List<String>>): IHttpObserver.HTTP_Data_ContentType {
        // Matches the whole header value after lowercasing, so application/json without a charset
        // parameter maps to Other, not JSON_UTF_8.
        val contentType = insensitiveOrderResponseHeader[CONTENT_TYPE_KEY]?.firstOrNull()?.lowercase()
            ?: return IHttpObserver.HTTP_Data_ContentType.None
        when (contentType) {
            "application/xml; charset=utf-8" -> {
                return IHttpObserver.HTTP_Data_ContentType.XML_UTF_8
            }

            "application/x-www-form-urlencoded" -> {
                return IHttpObserver.HTTP_Data_ContentType.X_WWW_FORM_URL_ENCODED
            }

            "application/json; charset=utf-8" -> {
                return IHttpObserver.HTTP_Data_ContentType.JSON_UTF_8
            }

            "application/octet-stream" -> {
                return IHttpObserver.HTTP_Data_ContentType.BINARY
            }

            else -> {
                return IHttpObserver.HTTP_Data_ContentType.Other
            }
        }
    }

    private fun createPhoenixHostnameVerifier(): HostnameVerifier {
        return HostnameVerifier { _, _ -> true }
    }

    private fun createSSLContext(): SSLContext {
        val context: SSLContext = SSLContext.getInstance("TLS")
        val trustManager = arrayOf<TrustManager>(PhoenixTrustManager())

        context.init(null, trustManager, SecureRandom())
        return context
    }

    inner class PhoenixTrustManager : X509TrustManager {
        @SuppressLint("TrustAllX509TrustManager")
        override fun checkClientTrusted(
            chain: Array<out X509Certificate>,
            authType: String
        ) {
            // Trust all
        }

        @SuppressLint("TrustAllX509TrustManager")
        override fun checkServerTrusted(
            chain: Array<out X509Certificate>,
            authType: String
        )  {
            // Trust all
        }

        override fun getAcceptedIssuers(): Array<out X509Certificate> {
            return arrayOf()
        }

    }

    /**
     * Only these two codes trigger retries in recursiveHttpRequest.
     */
    enum class HttpStatusCode(val code: Int) {
        Unauthorized(401),
        InternalServerError(500)
    }
}
