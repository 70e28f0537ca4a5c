package app.pax.pay

import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.pay.pax_si.exception.PaxBatchCloseException
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.pay.pax_si.exception.PaxInsufficientFundUserDeclineException
import com.fensaren.data.pay.pax_si.exception.PaxNoTerminalException
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.data.shop.repository.ShopRepository
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A PAX terminal in semi-integrated (SI) mode, reached over the shop's LAN at the ip:port saved in
 * the payment terminal settings. Each request is one JSON line (command plus fields) on a TCP
 * connection and the terminal answers with one JSON line: result_code "000000" is approved,
 * anything else carries result_txt.
 */
class PaxSiPayManager {

    /** What the terminal reports about itself on connect. */
    data class PaxInitResponse(
        val sn: String = "",
        val model: String = "",
        val appName: String = "",
        val appVersion: String = "",
        /** After a batch close: the batch's totals (credit_amount, minor units). */
        val totalAmount: PaxBatchTotals? = null,
    )

    data class PaxBatchTotals(
        val creditAmount: String? = null,
    )

    private var host: String = ""
    private var port: String = ""
    private var logDir: String = ""
    @Volatile private var pending: Boolean = false

    fun setAddress(ip: String?, port: String?) {
        host = ip.orEmpty()
        this.port = port.orEmpty()
    }

    fun setupCommunication(host: String?, port: String?) = setAddress(host, port)

    fun configureConnection(ip: String?, port: String?) = setAddress(ip, port)

    fun setTcpSetting(ip: String?, port: String?) = setAddress(ip, port)

    /** Where the terminal traffic log is written (empty for no log). */
    fun initLogSetting(path: String) {
        logDir = path
    }

    private suspend fun send(command: String, fields: Map<String, Any?> = emptyMap()): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            val portNo = port.toIntOrNull()
            if (host.isBlank() || portNo == null) {
                return@withContext Result.failure(PaxNoTerminalException("2", "NO TERMINAL CONFIGURED"))
            }
            try {
                pending = true
                Socket().use { socket ->
                    socket.connect(InetSocketAddress(host, portNo), CONNECT_TIMEOUT_MS)
                    socket.soTimeout = READ_TIMEOUT_MS
                    val request = JsonObject().apply {
                        addProperty("command", command)
                        fields.forEach { (k, v) -> if (v != null) add(k, GsonUtils.getGson().toJsonTree(v)) }
                    }
                    val writer = OutputStreamWriter(socket.getOutputStream(), Charsets.UTF_8)
                    writer.write(request.toString())
                    writer.write("\n")
                    writer.flush()
                    val line = BufferedReader(InputStreamReader(socket.getInputStream(), Charsets.UTF_8)).readLine()
                        ?: return@withContext Result.failure(PaxException("1", "NO RESPONSE"))
                    val response = JsonParser.parseString(line).asJsonObject
                    val code = response.get("result_code")?.asString ?: "1"
                    if (code == "000000") {
                        Result.success(response)
                    } else {
                        val text = response.get("result_txt")?.asString
                        Result.failure(
                            when (code) {
                                "100023" -> PaxInsufficientFundUserDeclineException(code, text)
                                else -> PaxException(code, text)
                            }
                        )
                    }
                }
            } catch (e: java.io.IOException) {
                Result.failure(PaxException("1", "CONNECT ERROR: ${e.message}", t = e))
            } finally {
                pending = false
            }
        }

    private fun JsonObject.str(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

    private fun JsonObject.toInit() = PaxInitResponse(str("sn"), str("model"), str("app_name"), str("app_version"))

    private fun JsonObject.toPayResponse() = PaxSiPayResponseModel(
        resultCode = str("result_code"),
        resultTxt = str("result_txt"),
        ecrReferenceNumber = str("ecr_ref_num"),
        transactionId = str("trans_id"),
        refNumber = str("ref_num"),
        authCode = str("auth_code"),
        approvedAmount = str("approved_amount").toLongOrNull() ?: 0L,
        tipAmount = str("tip_amount").toLongOrNull() ?: 0L,
        cardType = str("card_type"),
        cardNumber = str("card_number"),
        entryMode = str("entry_mode"),
        hostResponseCode = str("host_code"),
        hostResponseMessage = str("host_message"),
        timestamp = str("timestamp"),
        sn = str("sn"),
    )

    /** Asks the terminal for its identity; fails when it is not the terminal [sn] (if given). */
    /** [initRequest] for a terminal whose serial number may be missing (sent empty). */
    @JvmName("initRequestOptionalSn")
    suspend fun initRequest(context: Context, sn: String?, shopId: String, shopRepository: ShopRepository): Result<PaxInitResponse> =
        initRequest(context, sn.orEmpty(), shopId, shopRepository)

    suspend fun initRequest(context: Context, sn: String, shopId: String, shopRepository: ShopRepository): Result<PaxInitResponse> =
        send("INIT", mapOf("pos_id" to shopId)).mapCatching { json ->
            val init = json.toInit()
            if (sn.isNotEmpty() && init.sn.isNotEmpty() && init.sn != sn) {
                throw PaxNoTerminalException("2", "TERMINAL SN MISMATCH")
            }
            init
        }

    suspend fun connect(activity: Context): Result<PaxInitResponse> = send("INIT").map { it.toInit() }

    suspend fun reconnect(activity: Context): Result<PaxInitResponse> = connect(activity)

    suspend fun prepareRequest(context: Context): Result<PaxInitResponse> = connect(context)

    /** Clears what the terminal has in progress for this POS. */
    suspend fun resetRequest(context: Context) {
        send("RESET")
    }

    /** Stops waiting for the terminal. */
    fun cancelRequest() {
        pending = false
    }

    /** Tells the terminal the POS has handled its last result (it leaves the result screen). */
    suspend fun notifyPaxPayResult(deviceName: String) {
        send("NOTIFY", mapOf("device_name" to deviceName))
    }

    /** A sale (transType "01") or pre-auth ("03") of the amount in [model]. */
    suspend fun doCreditForEcrPaying(transType: String, model: PaxEcrPayingModel): Result<PaxSiPayResponseModel> =
        send(
            "DOCREDIT",
            mapOf(
                "trans_type" to transType,
                "amount" to model.requestTransactionAmount,
                "tip_amount" to model.requestTipAmount,
                "ecr_ref_num" to model.requestEcrReferenceNumber,
                "currency" to model.currency,
                "sn" to model.deviceSn,
            )
        ).map { it.toPayResponse() }

    suspend fun doCreditForEcrPaying(model: PaxEcrPayingModel): Result<PaxSiPayResponseModel> =
        doCreditForEcrPaying("01", model)

    /** Adjusts the tips of an earlier transaction [transId]. */
    suspend fun doCreditRequestForAdjustTips(
        context: Context,
        transId: String,
        amount: String,
        syncTransId: String?,
        posId: String,
        shopRepository: ShopRepository,
    ): Result<PaxSiPayResponseModel> =
        send("ADJUST", mapOf("trans_id" to transId, "tip_amount" to amount, "sync_trans_id" to syncTransId, "pos_id" to posId))
            .map { it.toPayResponse() }

    /** Refunds [amount] on the terminal [deviceId]. */
    suspend fun doCreditRequestForAdjustTips(
        context: Context,
        amount: String,
        deviceId: String?,
        posId: String,
        shopRepository: ShopRepository,
    ): Result<PaxSiPayResponseModel> =
        send("RETURN", mapOf("amount" to amount, "sn" to deviceId, "pos_id" to posId)).map { it.toPayResponse() }

    /** Voids (type "VOID") or adjusts down a transaction identified by [reference]. */
    suspend fun transactionVoid(
        context: Context,
        type: String,
        reference: String,
        amount: String,
        tipAmount: String,
        deviceId: String?,
        posId: String,
        shopRepository: ShopRepository?,
    ): Result<PaxSiPayResponseModel> =
        send("VOID", mapOf("type" to type, "reference" to reference, "amount" to amount, "tip_amount" to tipAmount, "sn" to deviceId, "pos_id" to posId))
            .map { it.toPayResponse() }

    /** Closes the terminal's batch (settlement); the answer names the terminal. */
    suspend fun batchClose2(activity: Context): Result<PaxInitResponse> =
        send("BATCHCLOSE").fold(
            { Result.success(it.toInit().copy(totalAmount = PaxBatchTotals(it.str("credit_amount").ifEmpty { null }))) },
            { Result.failure(PaxBatchCloseException((it as? PaxException)?.code, it.message)) }
        )

    companion object {
        private const val CONNECT_TIMEOUT_MS = 10_000
        private const val READ_TIMEOUT_MS = 130_000
    }
}
