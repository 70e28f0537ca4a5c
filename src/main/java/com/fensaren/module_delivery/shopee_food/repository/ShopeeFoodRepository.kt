/*
 * Wraps the ShopeeFood partner API for the login flow and the store and order screens, and sends
 * order data on to the app's backend. Most methods build a parameter map, hand it to ShopeeApi and
 * return its model unchanged; endpoints that answer with a raw ResponseBody are turned into text
 * through readResponseText. The two backend sync calls, getShopeeFoodOrderIdsForDetail and
 * pushShopeeFoodOrderDetail, run on the IO dispatcher and turn each failure into a logged error
 * model instead of throwing. getStoreIDListByShopID2 chains them: it asks the backend which orders
 * need an update, reads each detail from ShopeeFood and pushes it back.
 */
package com.fensaren.module_delivery.shopee_food.repository

import app.shopee.api.ShopeeApi
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.net.handleApiException
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.common.model.OrderIdModel
import com.fensaren.module_delivery.order_detail.model.OrderIdListModel
import com.fensaren.module_delivery.shopee_food.login.model.LoginSuccessModel
import com.fensaren.module_delivery.shopee_food.login.model.LoginUserNonceModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeMerchantInfoModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeePhoneModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeShopModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeUserModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeValidateModel
import com.fensaren.module_delivery.shopee_food.login.model.TempUserModel
import com.fensaren.module_delivery.shopee_food.order.model.ShopeeFoodOrderListPushModel
import com.fensaren.module_delivery.shopee_food.platform.model.PlatformInfoModel
import http.ApiResponse
import net.garvevia.ShopeeUserUtil
import app.date.RequestUtils
import app.util.FlavorUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.lifecycle.AppStateCompanionHolder
import app.log.Defaults
import app.log.LogUtils
import okhttp3.ResponseBody
import okio.Buffer
import retrofit2.HttpException
import app.common.util.ShopUtil
import java.nio.charset.StandardCharsets

/**
 * Holds no mutable state of its own; the shop id is read from shopRepository through ShopUtil on
 * each call that needs it.
 */
class ShopeeFoodRepository(
    private val shopeeFoodApi: ShopeeApi,
    private val shopRepository: ShopRepository,
) : AppStateCompanionHolder() {

    /**
     *拉取门店列表
     */
    suspend fun fetchShops(lastStoreId: Long? = null, pageSize: Int = 200): ShopeeBaseModel<ShopeeShopModel> {
        // The first page omits last_store_id; each later page passes the last store id from the
        // page before as the cursor. The page size defaults to 200.
        val params = mutableMapOf<String, Any>("page_size" to pageSize)
        lastStoreId?.let { params["last_store_id"] = it }
        return shopeeFoodApi.getStoreList(params)
    }

    /**
     * Calls the receiveOrder endpoint for the order with an empty body map and returns its model
     * untouched.
     */
    suspend fun fetchOrderInfo(orderId: String): ShopeeBaseModel<Any> {
        return shopeeFoodApi.receiveOrder(orderId, emptyMap())
    }

    /**
     * 验证码验证
     */
    suspend fun verifyOtp(validateCode: String): ShopeeBaseModel<ShopeeValidateModel> {
        return shopeeFoodApi.verifyOtp(mapOf("otp" to validateCode))
    }

    suspend fun fetchOrderRecord(orderId: String): ShopeeBaseModel<Any> {
        return shopeeFoodApi.confirmOrder(orderId, emptyMap())
    }

    /**
     * 获取订单详情
     */
    suspend fun getOrderDetail(orderId: String): String {
        val resp = shopeeFoodApi.getOrderDetail(orderId)
        // A null body gives an empty string, which getStoreIDListByShopID2 treats as nothing to
        // push.
        return resp?.let { readResponseText(it) } ?: ""
    }

    /**
     * 获取平台信息
     */
    suspend fun getPlatformInfo(): BaseModel<PlatformInfoModel> {
        val body = shopeeFoodApi.getStore()
        return if (body != null) {
            // Gson parses the whole text; a missing body gives code -1 with no data, so callers
            // can tell it from a parsed reply.
            GsonUtils.fromJson(readResponseText(body), object : TypeToken<BaseModel<PlatformInfoModel>>() {}.type)
        } else {
            BaseModel(code = -1)
        }
    }

    /**
     * 获取商家信息
     */
    suspend fun fetchMerchantInfo(): ShopeeBaseModel<ShopeeMerchantInfoModel> {
        return shopeeFoodApi.getStoreDetail()
    }

    suspend fun getShopeeFoodOrderIdsForDetail(): OrderIdListModel? {
        // Taken on the calling thread before the switch to Dispatchers.IO, and attached to every
        // error log below.
        val stackTrace = LogUtils.buildCallStack()
        return withContext(Dispatchers.IO) {
            val model = try {
                // When offline, a phase 5 entry is logged and an HttpException is thrown on
                // purpose, so the catch below also logs phase 3 and returns an error model: one
                // offline call writes two log entries.
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError", params = mapOf(
                            "phase" to 5,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace,
                        ), isRequestFailed = true
                    )
                    throw HttpException(ApiResponse.error<OrderIdListModel>(-1, null))
                }
                // Both ids are read inside the try, so a failure to resolve them is reported like
                // a failed request.
                val shopId = ShopUtil.getShopId2(shopRepository)
                val merchantId = ShopeeUserUtil.getMerchantId().toString()
                shopeeFoodApi.getUpdateListQuery(shopId, merchantId)
            } catch (it: Throwable) {
                // 错误上报
                var xid: String? = null
                var xRpc: String? = null
                if (it is HttpException) {
                    xid = it.response()?.headers()?.get("x-tid")
                    // Reads at most one chunk of the error body for the log; the limit is the
                    // declared content length capped at 8192 bytes, and an unknown length of -1
                    // falls back to 8192. For example, a 300-byte body reads up to 300 bytes.
                    xRpc = it.response()?.errorBody()?.source()?.use { source ->
                        Buffer().apply {
                            source.read(this, minOf(8192L, it.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 } ?: 8192L))
                        }.readUtf8()
                    }
                }
                // The throwable is converted once and the same ApiException feeds both
                // handleApiException, called with false, and the log fields below.
                val exception = ApiException.from(it)
                handleApiException(exception, false)
                // 错误上报
                LogUtils.writeLog("apiError", params = mapOf(
                    "phase" to 3,
                    "exception" to it.javaClass.simpleName,
                    "e.code" to if (it is HttpException) it.code() else "",
                    "code" to exception.code,
                    "msg" to exception.message,
                    "httpMsg" to xRpc,
                    "xid" to (xid ?: Defaults.getXid()),
                    "stackTrace" to stackTrace,
                ), isRequestFailed = true)
                // Runs after the log has used Defaults.getXid() as the fallback when the response
                // carried no x-tid header.
                Defaults.clear()
                // Leaves withContext with the error model, so the caller gets that model's data
                // rather than an exception.
                return@withContext exception.toResponse()
            }
            // A reply that parsed but carries a non-zero code is logged as phase 4 and still
            // returned, so its data reaches the caller as is.
            if (model.code != 0) {
                // 错误上报
                LogUtils.writeLog("apiError", params = mapOf(
                    "phase" to 4,
                    "code" to model.code,
                    "msg" to model.msg,
                    "xid" to (model.xid ?: Defaults.getXid()),
                    "stackTrace" to stackTrace,
                ), isRequestFailed = true)
                Defaults.clear()
            }
            model
        }.data
    }

    /**
     * request(Long.MAX_VALUE) pulls the whole body into the source's buffer; reading a clone of
     * that buffer leaves it untouched, so the bytes remain in the body after this call. The text
     * is always decoded as UTF-8, whatever charset the response declares.
     */
    fun readResponseText(response: ResponseBody): String {
        val source = response.source()
        source.request(Long.MAX_VALUE) // Buffer the entire body.
        val buffer = source.buffer.clone()
        return buffer.readString(StandardCharsets.UTF_8)
    }

    /**
     * 验证登录验证码
     */
    suspend fun fetchLoginNonce(otpToken: String): ShopeeBaseModel<LoginUserNonceModel> {
        return shopeeFoodApi.loginOtp(mapOf("otp_token" to otpToken))
    }

    suspend fun fetchUserPage(): ShopeeBaseModel<Any> {
        return shopeeFoodApi.logout()
    }

    /**
     * 推送订单详情
     */
    suspend fun pushShopeeFoodOrderDetail(orderIdModel: OrderIdModel, originData: String?) {
        // The shop id is resolved outside the try below, so a failure here propagates to the
        // caller instead of being logged.
        val shopId = ShopUtil.getShopId2(shopRepository)
        // origin_data falls back to "{}" for both null and empty input, so the backend always
        // receives text of a JSON object.
        val params = mapOf(
            "shop_id" to shopId,
            "platform_order_id" to orderIdModel.orderId,
            "origin_data" to originData.let { if (it == null || it == "") "{}" else it },
            "version" to orderIdModel.version,
            "force" to orderIdModel.force,
        )
        val stackTrace = LogUtils.buildCallStack()
        // Same error handling and log phases as getShopeeFoodOrderIdsForDetail; the resulting
        // model is discarded, so callers learn of failures only through the logs.
        withContext(Dispatchers.IO) {
            val model = try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError", params = mapOf(
                            "phase" to 5,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace,
                        ), isRequestFailed = true
                    )
                    throw HttpException(ApiResponse.error<Any>(-1, null))
                }
                shopeeFoodApi.pushOrderDetail(params)
            } catch (it: Throwable) {
                // 错误上报
                var xid: String? = null
                var xRpc: String? = null
                if (it is HttpException) {
                    xid = it.response()?.headers()?.get("x-tid")
                    xRpc = it.response()?.errorBody()?.source()?.use { source ->
                        Buffer().apply {
                            source.read(this, minOf(8192L, it.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 } ?: 8192L))
                        }.readUtf8()
                    }
                }
                val exception = ApiException.from(it)
                handleApiException(exception, false)
                // 错误上报
                LogUtils.writeLog("apiError", params = mapOf(
                    "phase" to 3,
                    "exception" to it.javaClass.simpleName,
                    "e.code" to if (it is HttpException) it.code() else "",
                    "code" to exception.code,
                    "msg" to exception.message,
                    "httpMsg" to xRpc,
                    "xid" to (xid ?: Defaults.getXid()),
                    "stackTrace" to stackTrace,
                ), isRequestFailed = true)
                Defaults.clear()
                return@withContext exception.toResponse()
            }
            if (model.code != 0) {
                // 错误上报
                LogUtils.writeLog("apiError", params = mapOf(
                    "phase" to 4,
                    "code" to model.code,
                    "msg" to model.msg,
                    "xid" to (model.xid ?: Defaults.getXid()),
                    "stackTrace" to stackTrace,
                ), isRequestFailed = true)
                Defaults.clear()
            }
            model
        }
    }

    /**
     * 推送订单列表
     */
    suspend fun pushShopeeFoodOrderList(originalData: String?, orderType: String?): BaseModel<ShopeeFoodOrderListPushModel> {
        val shopId = ShopUtil.getShopId2(shopRepository)
        // Unlike the detail push, only a null originalData becomes "{}" here; an empty string is
        // sent as is, and data_type may go out as null.
        val params = mutableMapOf(
            "shop_id" to shopId,
            "data_type" to orderType,
            "origin_data" to (originalData ?: "{}"),
        )
        // The model is returned as the API gives it, with no error logging or conversion.
        return shopeeFoodApi.pushOrderList(params)
    }

    /**
     * 取消订单
     */
    suspend fun cancelOrder(orderId: String, cancelReason: Int, cancelMark: String): ShopeeBaseModel<Any> {
        // Reason and remark are sent in the body, the order id in the path argument.
        val params = mutableMapOf(
            "cancel_reason" to cancelReason,
            "cancel_remark" to cancelMark
        )
        return shopeeFoodApi.cancelOrder(orderId, params)
    }

    /**
     * 获取授权
     */
    suspend fun fetchAuthorization(spcClientId: String, code: String): ResponseBody {
        // Picks one of two partner hosts by whether the app's package name contains a fixed
        // marker, then passes that host to authLogin with the client id and code; the raw body is
        // returned unread.
        val baseUrl = if (AppUtils.getAppPackageName().contains("com.orderpin.id")) {
            "https://partner.shopee.co.id"
        } else {
            "https://partner.shopee.com.my"
        }
        return shopeeFoodApi.authLogin(spcClientId, baseUrl, code)
    }

    /**
     * 登录
     */
    suspend fun login(account: String, password: String): BaseModel<LoginSuccessModel> {
        val params = mapOf(
            "account" to account,
            "password" to password,
        )
        // Account and password go out as given; the returned LoginSuccessModel's post_data is what
        // requestUserInfo later submits to the login endpoint.
        return shopeeFoodApi.queryEncryptPassword(params)
    }

    suspend fun requestHtml(): BaseModel<ShopeeUserModel> {
        val body = shopeeFoodApi.getPartnerTemplate()
        val userInfoJson = body?.let {
            val htmlStr = readResponseText(it)
            // Keeps the text between the injectData assignment and the last semicolon of the page;
            // if the marker is absent, substringAfter returns the whole page and Gson is handed
            // that instead.
            htmlStr.substringAfter("window['injectData'] = ").substringBeforeLast(";")
        }
        val parseObject = GsonUtils.fromJson(userInfoJson, TempUserModel::class.java)
        // The result always has code 0; its data is whatever user the parsed page held.
        return BaseModel(code = 0, data = parseObject.user)
    }

    suspend fun requestPhoneVerification(phone: String, avToken: String, operation: Int): ShopeeBaseModel<ShopeePhoneModel> {
        val params = mapOf(
            "phone" to phone,
            "password" to avToken,
            "operation" to operation,
        )
        // operation is passed through as given; requestPhone calls this with 50001.
        return shopeeFoodApi.getOtpSettings(params)
    }

    suspend fun submitJsonRequest(requestStr: String): ShopeeBaseModel<LoginUserNonceModel> {
        // The request string is parsed into a JsonObject and posted unchanged, so it must be a
        // JSON object text.
        val request = GsonUtils.fromJson(requestStr, JsonObject::class.java)
        return shopeeFoodApi.login(request)
    }

    suspend fun requestPhoneOtp(channel: Int, phone: String, avToken: String): ShopeeBaseModel<ShopeePhoneModel> {
        // operation is fixed at 50001, the same value requestPhone passes to
        // requestPhoneVerification.
        val params = mapOf(
            "operation" to 50001,
            "channel" to channel,
            "phone" to phone,
            "av_token" to avToken,
        )
        return shopeeFoodApi.sendOtp(params)
    }

    suspend fun fetchOrderAction(orderId: String): BaseModel<Any> {
        return shopeeFoodApi.markOrderReady(orderId, "")
    }

    suspend fun submitBlankRequest(): BaseModel<Any> {
        return shopeeFoodApi.openStore(mapOf("" to ""))
    }

    suspend fun updatePauseWindow(startTime: Long, endTime: Long): BaseModel<Any> {
        // Both times are sent unchanged under pause_start_time and pause_end_time.
        return shopeeFoodApi.pauseStoreOpening(mapOf("pause_start_time" to startTime, "pause_end_time" to endTime))
    }

    suspend fun shopeeHistoryList(lastId: String, lastTimestamp: Long): String {
        // One page of 10 history orders placed between RequestUtils.yesterdayMillis() and now,
        // after the (lastId, lastTimestamp) cursor.
        val params = mutableMapOf(
            "last_id" to lastId,
            "last_timestamp" to lastTimestamp,
            "filter_type" to 2,  // 2=历史订单, 1=当前订单
            "page_size" to 10,
            "place_start_time" to RequestUtils.yesterdayMillis(),  // 开始时间
            "place_end_time" to System.currentTimeMillis(),    // 结束时间
        )
        // The body comes back as raw text, or an empty string when it is absent.
        val body = shopeeFoodApi.fetchOrderList(params)
        return body?.let { readResponseText(it) } ?: ""
    }

    suspend fun shopeeOrderList(
        lastId: String = "0",           // 上次页刷新id
        lastTimestamp: Long = 0,  // 返回的下一页
        pageSize: Int = 20,             // 每页大小
        filterType: Int = 1            // 1=当前订单, 2=历史订单
    ): String {
        val countryCode = FlavorUtil.resolveCountryCode()
        // auto_confirm_mode is 0 only when the resolved country code equals "ID" exactly; any
        // other code, or "id" in lower case, gives 1.
        val auto = if (countryCode == "ID") 0 else 1
        val params = mutableMapOf(
            "last_id" to lastId,
            "last_timestamp" to lastTimestamp,
            "filter_type" to filterType,
            "page_size" to pageSize,
            "is_instant_prep" to true,
            "auto_confirm_mode" to auto, // ID 为 0，其他为 1
        )
        // The reply is returned as raw text for the caller to parse; a missing body gives an empty
        // string.
        val body = shopeeFoodApi.fetchOrders(params)
        return body?.let { readResponseText(it) } ?: ""
    }

    // The same calls under the names the login, order list and order detail screens use.

    suspend fun fetchShopList(lastStoreId: Long?): ShopeeBaseModel<ShopeeShopModel> = fetchShops(lastStoreId)

    /** One page of the current orders after the (last_id, last_timestamp) cursor, raw JSON. */
    suspend fun fetchShopeeOrders(lastId: String, lastTimestamp: Long): String = shopeeOrderList(lastId, lastTimestamp)

    /**
     * Identical to fetchShopeeOrders: current orders, page size 20, with instant prep set.
     */
    suspend fun fetchOrderList(lastId: String, lastTimestamp: Long): String = shopeeOrderList(lastId, lastTimestamp)

    /** Marks the order ready on ShopeeFood. */
    suspend fun readyOrder(orderId: String): BaseModel<Any> = fetchOrderAction(orderId)

    /** The order's current detail on ShopeeFood (raw JSON, "" when it could not be read). */
    suspend fun getToken(detail: DeliveryOrderDetailModel): String = getOrderDetail(detail.platformOrderId)

    /** Pushes the order's ShopeeFood detail ([originData], raw JSON) to the backend. */
    suspend fun refreshOrder(orderIdModel: OrderIdModel, originData: String) =
        pushShopeeFoodOrderDetail(orderIdModel, originData)

    /** Pushes the detail of every ShopeeFood order the backend asks an update for. */
    suspend fun getStoreIDListByShopID2() {
        // Works through one order at a time: the backend's id list, then a ShopeeFood detail read
        // and a push for each id. A null model or list does nothing and an empty detail is
        // skipped; an exception from getOrderDetail is not caught here and ends the loop.
        getShopeeFoodOrderIdsForDetail()?.orderIdList?.forEach {
            val detail = getOrderDetail(it.orderId)
            if (detail.isNotEmpty()) {
                pushShopeeFoodOrderDetail(it, detail)
            }
        }
    }

    /** Sends the login OTP over [channel] to the account's phone. */
    suspend fun sendValidate(channel: Int, nonce: LoginUserNonceModel): ShopeeBaseModel<ShopeePhoneModel> =
        requestPhoneOtp(channel, nonce.phone, nonce.av_token)

    /**
     * The OTP token becomes the otp_token field of the loginOtp call.
     */
    suspend fun validateLogin(otpToken: String): ShopeeBaseModel<LoginUserNonceModel> = fetchLoginNonce(otpToken)

    /**
     * The code becomes the otp field of the verifyOtp call.
     */
    suspend fun validateCode(validateCode: String): ShopeeBaseModel<ShopeeValidateModel> = verifyOtp(validateCode)

    /**
     * Goes through fetchUserPage, which calls the API's logout endpoint.
     */
    suspend fun logout(): ShopeeBaseModel<Any> = fetchUserPage()

    /**
     * The nonce is passed as fetchAuthorization's code argument, so the same host choice by
     * package name applies.
     */
    suspend fun requestCookie(spcClientId: String, nonce: String): ResponseBody = fetchAuthorization(spcClientId, nonce)

    /** The OTP channels the account's phone can receive a code over. */
    suspend fun requestPhone(nonce: LoginUserNonceModel): ShopeeBaseModel<ShopeePhoneModel> =
        requestPhoneVerification(nonce.phone, nonce.av_token, 50001)

    /** Logs in with the encrypted credentials the backend prepared ([loginModel].post_data). */
    suspend fun requestUserInfo(loginModel: LoginSuccessModel): ShopeeBaseModel<LoginUserNonceModel> =
        submitJsonRequest(loginModel.post_data)

    /** The first page of the account's stores; the login checks how many there are. */
    suspend fun fetchStoreCount(): ShopeeBaseModel<ShopeeShopModel> = fetchShops()
}
