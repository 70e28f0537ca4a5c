/*
 * Sends JSON commands to a payment terminal over HTTPS and turns each reply into a Kotlin Result.
 * Callers set host, port and POS terminal id through setConnectionParams first, because every call
 * builds its URL and details from those fields. Each public operation wraps its details in a
 * CommonRequest with a fresh message number and posts it through one lazily built OkHttpClient in
 * sendRequest. It then checks the decoded details and, for sales and cancels, the result code.
 * Payments start in performTransaction, which either runs a sale or, on a retry, asks whether an
 * earlier POS id already completed.
 */
package app.pax.pay

import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.fensaren.data.pay.pax_si.exception.AdyPaxException
import com.fensaren.data.pay.pax_si.exception.AdyPaxNetworkRequestException
import com.fensaren.data.pay.pax_si.exception.AdyPaxParsingException
import com.fensaren.data.pay.pax_si.exception.AdyPaxRequestRuntimeException
import com.fensaren.data.pay.pax_si.exception.AdyPaxTimeOutException
import com.fensaren.data.pay.pax_si.exception.AdyPaxTransactionRuntimeException
import com.fensaren.data.pay.pax_si.exception.PaxReportEcrNotFoundException
import com.fensaren.data.pay.pax_si.model.BaseTransactionResultDetails
import com.fensaren.data.pay.pax_si.model.CNPTransactionType
import com.fensaren.data.pay.pax_si.model.CancelTransactionDetails
import com.fensaren.data.pay.pax_si.model.CancelTransactionDetailsResponse
import com.fensaren.data.pay.pax_si.model.CommonRequest
import com.fensaren.data.pay.pax_si.model.CommonResponse
import com.fensaren.data.pay.pax_si.model.CreditTerms
import com.fensaren.data.pay.pax_si.model.EMVTransType
import com.fensaren.data.pay.pax_si.model.IsPOSTransCompleted
import com.fensaren.data.pay.pax_si.model.IsPOSTransCompletedResponse
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.pay.pax_si.model.PerformCNPTransactionDetails
import com.fensaren.data.pay.pax_si.model.PerformTransactionDetails
import com.fensaren.data.pay.pax_si.model.ResultCode
import com.fensaren.data.pay.pax_si.model.SimulationDetails
import com.fensaren.data.pay.pax_si.model.TPEParamsDetails
import com.fensaren.data.pay.pax_si.model.TransDetailsPosRequest
import com.fensaren.data.pay.pax_si.model.TransDetailsRequest
import com.fensaren.data.pay.pax_si.model.TransDetailsResponse
import app.util.FlavorUtil
import com.fensaren.project_common.cache.CacheStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.lang.reflect.Type
import java.net.SocketTimeoutException
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

/**
 * Connection fields are plain vars with no synchronization. The message counter is atomic, so
 * parallel requests still get distinct ids.
 */
class AdyPaxSiPayManager {
    /**
     * Empty until setConnectionParams runs; every request URL is built from host and port, so they
     * must be set before the first call.
     */
    private var host: String = ""
    private var port: String = ""
    /**
     * Sent as POSTerminal in sale and cancel details.
     */
    private var posId: String = ""
    /**
     * Incremented before each request, so the first MessageID is "1", the next "2", and so on.
     */
    private val requestCounter = AtomicInteger(0)

    private val tag = "AdyPaxSiPayManager"


    /**
     * Built on first use, so the timeouts and TLS settings are fixed then and shared by all later
     * calls.
     */
    private val client: OkHttpClient by lazy {
        buildClient()
    }

    /**
     * buildClient applies this with TimeUnit.SECONDS, which gives 75-second connect, write and
     * read timeouts.
     */
    private val timeoutMillis = 75L
    /**
     * Sent as ecrTimeOutSec only in the regular Perform_Transaction details; the CNP details do
     * not carry it.
     */
    private val ecrTimeoutSeconds = 60

    /**
     * Null arguments become empty strings and nothing is validated here. The values are read again
     * on every later request, so calling this again redirects all following calls.
     */
    fun setConnectionParams(
        host: String?,
        port: String?,
        posId: String?,
    ) {
        this.host = host ?: ""
        this.port = port ?: ""
        this.posId = posId ?: ""
    }

    /**
     * Generic transport used by every public operation. It serialises the request, posts it and
     * decodes the body as CommonResponse<T> with the Type the caller supplies, because T is erased
     * at runtime and Gson needs the full generic type. Only transport and parsing problems become
     * failures here; the terminal's own result code inside details is left for the caller to
     * check.
     */
    private suspend fun <T> sendRequest(
        method: String,
        details: Any?,
        type: Type,
    ): Result<CommonResponse<T>> {

        // The counter is bumped before the call is made, so an id is used up even if sending later
        // fails.
        val requestBuilder = GsonUtils.toJson(
            CommonRequest(
                MessageID = requestCounter.incrementAndGet().toString(),
                MessageType = method,
                details = details,
            )
        )


        // Built outside the try block, so an exception from building the URL reaches the caller
        // directly instead of becoming a Result.failure.
        val request = Request
            .Builder()
            .url("https://$host:$port/JTerminal")
            .post(requestBuilder.toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json; charset=utf-8")
            .build()

        // execute() blocks the calling thread, so the call is moved onto the IO dispatcher.
        return withContext(Dispatchers.IO) {
            try {
                Log.d(tag, "Sending request...")
                Log.d(tag, "Request body length: ${requestBuilder.length}")
                Log.d(tag, "Request headers: ${request.headers}")
                val response = client.newCall(request).execute()

                // use closes the response on every return path, including the early failures
                // below.
                response.use {
                    if (response.isSuccessful) {
                        val responseBody = response.body?.string()
                        Log.d(tag, "Response body: $responseBody")

                        // A 2xx reply with a null or empty body is reported as a parsing failure
                        // with code "1".
                        if (responseBody == null || responseBody.isEmpty()) {
                            return@withContext Result.failure(
                                AdyPaxParsingException(
                                    code = "1",
                                    message = "Response body is empty",
                                )
                            )
                        }
                        try {
                            // A new lenient Gson is created for each response, so slightly
                            // malformed JSON is still accepted. A shape that does not fit the Type
                            // throws and lands in the catch below.
                            val responseDetailsTypeToken: CommonResponse<T> = GsonBuilder()
                                .setLenient()
                                .create()
                                .fromJson<CommonResponse<T>>(
                                    responseBody,
                                    type,
                                )


                            return@withContext Result.success(responseDetailsTypeToken)
                        } catch (e: Exception) {
                            Log.e(tag, "Error parsing JSON: ${e.message}")
                            return@withContext Result.failure(
                                AdyPaxParsingException(
                                    code = "1",
                                    message = "Json parsing error: ${e.message}",
                                )
                            )
                        }


                    } else {
                        // For a non-2xx status, the HTTP code becomes the exception code and the
                        // status text its message; a 500 reply yields code "500".
                        Log.e(tag, "HTTP request failed with status code: ${response.code}")
                        return@withContext Result.failure(
                            AdyPaxNetworkRequestException(
                                code = response.code.toString(),
                                message = response.message,
                            )
                        )
                    }
                }
            } catch (e: SocketTimeoutException) {
                // This catch must stay before the generic Exception one, or timeouts would be
                // reported as AdyPaxRequestRuntimeException and callers could not tell them apart.
                Log.e(tag, "Request timed out: ${e.message}")
                Result.failure(
                    AdyPaxTimeOutException(
                        code = "1",
                        message = e.message,
                    )
                )
            } catch (e: Exception) {
                // Other I/O and TLS errors end here, such as an unreachable host or a refused
                // connection.
                Log.e(tag, "Error sending request: ${e.message}")
                Result.failure(
                    AdyPaxRequestRuntimeException(
                        code = "1",
                        message = e.message,
                    )
                )
            } finally {
                Log.d(tag, "Request completed.")
            }
        }
    }

    /**
     * On a first attempt this runs a full sale and returns the terminal's transPosId. On a retry
     * it starts no new sale and only asks whether the same reference number already completed on
     * the terminal.
     */
    suspend fun performTransaction(
        paxEcrPayingModel: PaxEcrPayingModel,
    ): Result<String> {
        if (!paxEcrPayingModel.isRetryPay) {
            return performCardTransaction(
                posTransId = paxEcrPayingModel.requestEcrReferenceNumber,
                amount = paxEcrPayingModel.requestTransactionAmount.toString(),
                currency = paxEcrPayingModel.currency,
                inputCardNumber = paxEcrPayingModel.cardNumber,
                inputExpDate = paxEcrPayingModel.expDate,
                inputCVV = paxEcrPayingModel.cvv,
                inputZipCode = paxEcrPayingModel.zipCode,
                inputAddress = paxEcrPayingModel.address,
            )
        } else {
            // check if transaction is completed
            val result = isPosTransactionCompleted(
                transPosIds = listOf(paxEcrPayingModel.requestEcrReferenceNumber),
            )
            // A failed status query is passed on unchanged.
            result.exceptionOrNull()?.let { return Result.failure(it) }

            // Only the first entry is read, since the query was made with a single id. If the list
            // is empty or the transaction is not completed, the code falls through to the
            // not-found failure.
            val firstTransaction = result.getOrNull()?.transactions?.firstOrNull()
            if (firstTransaction != null) {
                if (firstTransaction.isCompleted) {
                    return Result.success(firstTransaction.transPosId)
                }
            }

            return Result.failure(
                PaxReportEcrNotFoundException(
                    code = "1",
                    message = "Transaction Not Completed",
                )
            )
        }
    }

    /**
     * Returns the terminal's transPosId on success. Transport and parsing failures come back as
     * sendRequest built them. Any exception thrown while building or reading the request is
     * wrapped as AdyPaxTransactionRuntimeException, for example an amount "12.5" that toInt cannot
     * parse, while "1250" is sent as 1250.
     */
    suspend fun performCardTransaction(
        posTransId: String,
        amount: String,
        currency: String,
        inputCardNumber: String,
        inputExpDate: String,
        inputCVV: String,
        inputZipCode: String,
        inputAddress: String,
    ): Result<String> {
        // Dev builds can swap in a fixed test card when the cached flag is set
        val shouldUseTestingDetails =
            FlavorUtil.isDevBuild() && CacheStore.getBoolean(
                context = Utils.getApp(),
                key = AddNewAddressContentSingletons.sessionKey(),
                defaultValue = false,
            )
        // The test triple has an empty CVV, so sendTransactionRequest sends it on the regular
        // terminal path rather than the CNP one.
        val (cardNumber, expDate, cvv) = if (shouldUseTestingDetails) {
            Triple(
                "5326105300986349", // cardNumber
                "0629", // expDate
                "", // cvv
            )
        } else {
            Triple(
                inputCardNumber,
                inputExpDate,
                inputCVV,
            )
        }



        return try {
            val sendTransactionRequest = sendTransactionRequest(
                cardNumber = cardNumber,
                expDate = expDate,
                cvv = cvv,
                posTransId,
                amount = amount,
            )
            // Failures from sendRequest are returned as they are and are not wrapped again.
            sendTransactionRequest.exceptionOrNull()?.let { return Result.failure(it) }

            // A reply whose details are null counts as a parsing failure even when the HTTP call
            // succeeded.
            val details =
                sendTransactionRequest.getOrNull()?.details ?: return Result.failure(
                    AdyPaxParsingException(
                        code = "1",
                        message = "Details not found",
                    )
                )


            // The order matters. The result code is checked first, then the message, so a reply
            // with an OK code still fails when its message contains the phrase that
            // matchesErrorMessage looks for.
            when {
                // A null code produces the exception code "null", since toString is called on the
                // nullable value.
                details.resultCode == null || details.resultCode != ResultCode.ABSEMV_OK.code -> Result.failure(
                    AdyPaxException(
                        code = details.resultCode.toString(),
                        message = "${details.resultCode}: ${details.resultMsg}",
                    )
                )

                matchesErrorMessage(details.resultMsg) -> Result.failure(
                    AdyPaxException(
                        code = details.resultCode.toString(),
                        message = details.resultMsg,
                    )
                )

                else -> Result.success(details.transPosId)
            }


        } catch (e: Exception) {
            Result.failure(
                AdyPaxTransactionRuntimeException(
                    code = "1",
                    message = e.message,
                )
            )
        }
    }

    /**
     * Case-insensitive substring test against one fixed phrase; null input returns false.
     */
    fun matchesErrorMessage(input: String?): Boolean {
        if (input == null) return false
        return input.contains("קריאת הכרטיס בוטלה", ignoreCase = true)
    }

    /**
     * Chooses the request by card data. If the card number, expiry or CVV is empty, the terminal
     * performs a regular sale itself. Only when all three are present is a card-not-present
     * request sent, so a number and expiry with an empty CVV still go to Perform_Transaction.
     */
    private suspend fun sendTransactionRequest(
        cardNumber: String,
        expDate: String,
        cvv: String,
        posTransId: String,
        amount: String,
    ): Result<CommonResponse<BaseTransactionResultDetails>> {
        // Without complete card data a regular terminal transaction is sent, otherwise a card-not-present one
        if (cardNumber.isEmpty() || expDate.isEmpty() || cvv.isEmpty()) {
            // The card fields are not sent on this path. amount must parse as Int, or toInt throws
            // up to the catch in performCardTransaction.
            return sendRequest<BaseTransactionResultDetails>(
                method = "Perform_Transaction",
                details = PerformTransactionDetails(
                    ecrTimeOutSec = ecrTimeoutSeconds,
                    ShowTransResult = true,
                    TransPOSId = posTransId,
                    POSTerminal = posId,
                    TransCurrency = 376,
                    TransEMVTransType = EMVTransType.TRANS_REGULAR_SALE,
                    TransAmount = amount.toInt(),
                    TransBalance = 1.0,
                    TransNegativeAmount = false,
                    TransCreditTerms = CreditTerms.REGULAR,
                    TransExternalId = "",
                    TransDisableReceipt = true,
                    TransTimeoutSec = 120,
                    TransDisableQR = false,
                ),
                type = object : TypeToken<CommonResponse<BaseTransactionResultDetails>>() {}.type,
            )
        } else {
            return sendCnpTransactionRequest(
                cardNumber = cardNumber,
                expDate = expDate,
                cvv = cvv,
                posTransId,
                amount = amount,
            )
        }
    }

    /**
     * Uses the same fixed sale settings as the regular path. It adds the card number, expiry and
     * CVV2 and leaves out the ECR timeout and ShowTransResult.
     */
    private suspend fun sendCnpTransactionRequest(
        cardNumber: String,
        expDate: String,
        cvv: String,
        posTransId: String,
        amount: String,
    ): Result<CommonResponse<BaseTransactionResultDetails>> {
        return sendRequest(
            method = "Perform_CNP_Transaction",
            details = PerformCNPTransactionDetails(
                TransCNPTransType = CNPTransactionType.CNP_BY_INTERNET,
                TransCardNumber = cardNumber,
                TransExpDate = expDate,
                TransCVV2 = cvv,
                TransPOSId = posTransId,
                POSTerminal = posId,
                TransAmount = amount.toInt(),
                TransCurrency = 376,
                TransEMVTransType = EMVTransType.TRANS_REGULAR_SALE,
                TransBalance = 1.0,
                TransCreditTerms = CreditTerms.REGULAR,
                TransExternalId = "",
                TransDisableReceipt = true,
                TransTimeoutSec = 120,
                TransDisableQR = false,
            ),
            type = object : TypeToken<CommonResponse<BaseTransactionResultDetails>>() {}.type,
        )
    }

    // Accepts every certificate chain
    private class TrustAllManager : X509TrustManager {
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        }

        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        }

        /**
         * Reports an empty list of accepted issuers.
         */
        override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()

    }

    /**
     * Called only once, through the lazy client property.
     */
    private fun buildClient(): OkHttpClient {
        val trustAllCerts = arrayOf<TrustManager>(TrustAllManager())
        val sslContext = SSLContext.getInstance("SSL")
        sslContext.init(null, trustAllCerts, SecureRandom())
        return OkHttpClient.Builder()
            .sslSocketFactory(sslContext.socketFactory, trustAllCerts[0] as X509TrustManager)
            // Accepts any host name
            .hostnameVerifier { _, _ -> true }
            .connectTimeout(timeoutMillis, TimeUnit.SECONDS)
            .writeTimeout(timeoutMillis, TimeUnit.SECONDS)
            .readTimeout(timeoutMillis, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Transport failures come out through getOrThrow and the catch, which returns the original
     * exception unchanged. A reply counts as success only when its resultCode equals ABSEMV_OK.
     * Any other code becomes an AdyPaxException carrying that code and the terminal's message.
     */
    suspend fun cancelTransaction(transPOSId: String): Result<CancelTransactionDetailsResponse> {
        try {
            val sendRequest =
                sendRequest<CancelTransactionDetailsResponse>(
                    method = "Cancel_Transaction",
                    details = CancelTransactionDetails(
                        TransPOSId = transPOSId,
                        POSTerminal = posId,
                    ),
                    type = object : TypeToken<CommonResponse<CancelTransactionDetailsResponse>>() {}.type,
                ).getOrThrow()

            val details: CancelTransactionDetailsResponse =
                sendRequest.details ?: return Result.failure(
                    AdyPaxParsingException(
                        code = "1",
                        message = "Details not found",
                    )
                )

            // A null resultCode also differs from the OK code and so fails here, with code "null".
            if (details.resultCode != ResultCode.ABSEMV_OK.code) {
                return Result.failure(
                    AdyPaxException(
                        code = details.resultCode.toString(),
                        message = details.resultMsg,
                    )
                )
            }

            return Result.success(details)
        } catch (e: Exception) {
            return Result.failure(e)
        }
    }

    /**
     * Several POS ids can be queried in one request, and the response lists completion for each
     * transaction. Transport failures pass through unchanged. Unlike cancelTransaction, no
     * resultCode is checked, so any reply with non-null details is a success.
     */
    suspend fun isPosTransactionCompleted(
        transPosIds: List<String>,
    ): Result<IsPOSTransCompletedResponse> {
        return try {
            val sendRequest =
                sendRequest<IsPOSTransCompletedResponse>(
                    method = "Is_POS_Trans_Completed",
                    details = IsPOSTransCompleted(
                        POSTransId = transPosIds,
                    ),
                    type = object : TypeToken<CommonResponse<IsPOSTransCompletedResponse>>() {}.type,
                )
            sendRequest.exceptionOrNull()?.let { return Result.failure(it) }
            val details: IsPOSTransCompletedResponse =
                sendRequest.getOrNull()?.details ?: return Result.failure(
                    AdyPaxParsingException(
                        code = "1",
                        message = "Details not found",
                    )
                )

            Result.success(details)
        } catch (e: Exception) {
            // Only exceptions thrown inside this block are wrapped here; failures already inside
            // the Result were returned above.
            Result.failure(
                AdyPaxTransactionRuntimeException(
                    code = "1",
                    message = e.message,
                )
            )
        }
    }

    /**
     * Looks up a transaction by its terminal-side id. The result code in details is not checked,
     * so any reply with non-null details is returned as a success. Transport failures are rethrown
     * by getOrThrow and returned unchanged by the catch.
     */
    suspend fun getTransDetails(transTPEID: String): Result<TransDetailsResponse> {
        try {
            val sendRequest =
                sendRequest<TransDetailsResponse>(
                    method = "Get_Trans_Details",
                    details = TransDetailsRequest(
                        TransTPEID = transTPEID,
                    ),
                    type = object : TypeToken<CommonResponse<TransDetailsResponse>>() {}.type,
                ).getOrThrow()

            val details = sendRequest.details ?: return Result.failure(
                AdyPaxParsingException(
                    code = "1",
                    message = "Details not found",
                )
            )

            return Result.success(details)
        } catch (e: Exception) {
            return Result.failure(e)
        }
    }

    /**
     * Works like getTransDetails but is keyed by the POS-side id and sent as
     * Get_POS_Trans_Details. The same rule applies: non-null details mean success whatever their
     * result code.
     */
    suspend fun getTransDetailsWithPosId(transPOSId: String): Result<TransDetailsResponse> {
        return try {
            val sendRequest =
                sendRequest<TransDetailsResponse>(
                    method = "Get_POS_Trans_Details",
                    details = TransDetailsPosRequest(
                        TransPOSId = transPOSId,
                    ),
                    type = object : TypeToken<CommonResponse<TransDetailsResponse>>() {}.type,
                ).getOrThrow()
            val details = sendRequest.details ?: return Result.failure(
                AdyPaxParsingException(
                    code = "1",
                    message = "Details not found",
                )
            )
            return Result.success(details)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Takes no input, so details is null in the request. The terminal's parameters are returned as
     * decoded, without a result-code check.
     */
    suspend fun getTPEParamsDetails(): Result<TPEParamsDetails> {
        try {
            val sendRequest =
                sendRequest<TPEParamsDetails>(
                    method = "Get_TPE_Params",
                    details = null,
                    type = object : TypeToken<CommonResponse<TPEParamsDetails>>() {}.type,
                ).getOrThrow()

            val details = sendRequest.details ?: return Result.failure(
                AdyPaxParsingException(
                    code = "1",
                    message = "Details not found",
                )
            )

            return Result.success(details)
        } catch (e: Exception) {
            return Result.failure(e)
        }
    }

    /**
     * The same flag sets both TestMode and HostSimulator. The reply is decoded as untyped Any and
     * then ignored, so any successful round trip returns true whether the flag was on or off.
     */
    suspend fun simulationParams(open: Boolean): Result<Boolean> {
        return try {
            sendRequest<Any>(
                method = "Simulation_Params",
                details = SimulationDetails(
                    TestMode = open,
                    HostSimulator = open,
                ),
                type = object : TypeToken<CommonResponse<Any>>() {}.type,
            ).getOrThrow()

            Result.success(true)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Parsed once and reused for every request body.
     */
    companion object {
        private val jsonMediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
    }

}
