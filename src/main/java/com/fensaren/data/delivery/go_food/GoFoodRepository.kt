/*
 * Wraps the GoFood API for the app's delivery-platform layer. Each method sends one call through
 * the shared request helper and then either returns a Result or stores data in GoFoodCache. The
 * login flow runs sendValidateCode first, then checkValidateCode with the OTP token and the code.
 * checkValidateCode stores the access and refresh tokens, which refreshToken later reads and
 * logout clears. Order syncing reads raw GoFood bodies as text and forwards them with the shop id
 * to push endpoints, following next_page links and fetching each order's detail one at a time.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.net.DeliveryPlatformSource
import com.fensaren.data.delivery.common.net.exception.AccountException
import com.fensaren.data.delivery.common.net.exception.DeliveryNoPermissionException
import com.fensaren.data.delivery.common.net.request
import com.fensaren.data.delivery.common.net.safeApiCall
import com.fensaren.data.delivery.go_food.model.DeliveryPlatformStatusModel
import com.fensaren.data.delivery.go_food.model.GoFoodBaseModel
import com.fensaren.data.delivery.go_food.model.GoFoodCheckValidateModel
import com.fensaren.data.delivery.go_food.model.GoFoodValidateModel
import com.fensaren.data.delivery.go_food.model.MerchantConfigModel
import com.fensaren.data.delivery.go_food.model.OpenCloseModel
import com.fensaren.data.delivery.go_food.model.OpenStatusModel
import com.fensaren.data.delivery.go_food.model.OrderListPushModel
import com.fensaren.data.delivery.go_food.model.OrderType
import com.fensaren.data.delivery.go_food.model.PreparedModel
import com.fensaren.data.delivery.go_food.model.RejectModel
import com.fensaren.data.delivery.go_food.model.RejectRequestModel
import com.fensaren.data.delivery.go_food.model.UserConfigModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import session.SessionManager
import app.util.FlavorUtil
import java.nio.charset.StandardCharsets

class GoFoodRepository(internal val goFoodApi: GoFoodApi) : DeliveryPlatformSource {
    override fun getPlatform(): Platform = Platform.gofood

    /**
     * Maps a failed reply to an exception. Any error whose code contains "unauthorized" gives
     * AccountException. Everything else gives CommonApiException, including a null model or a null
     * error list. Because it is declared inside the class, it can only be used where a
     * GoFoodRepository is the receiver.
     */
    fun <T> GoFoodBaseModel<T>?.toException(): RuntimeException {
        this?.errors?.forEach {
            if (it.code?.contains("unauthorized") == true) {
                return AccountException()
            }
        }
        return CommonApiException()
    }

    /**
     * A null result counts as failure, since `null?.success() == true` is false. On success, the
     * config is cached before it is returned.
     */
    suspend fun userConfig(): Result<UserConfigModel> {
        val result = request {
            goFoodApi.userConfig()
        }
        return if (result?.success() == true) {
            GoFoodCache.saveUserConfig(result)
            Result.success(result)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun sendValidateCode(phoneNumber: String): Result<GoFoodBaseModel<GoFoodValidateModel>> {
        val result = request {
            goFoodApi.sendValidate(
                mapOf(
                    "client_secret" to "YOUR_CLIENT_SECRET",
                    "phone_number" to phoneNumber,
                    "client_id" to "YOUR_CLIENT_ID",
                    "country_code" to "+62"
                )
            )
        }
        // Unlike userConfig, the failure here goes through toException, so callers can tell an
        // account error from a general one.
        return if (result?.success() == true) {
            Result.success(result)
        } else {
            Result.failure(result.toException())
        }
    }

    suspend fun checkValidateCode(otpToken: String, validateCode: String): Result<GoFoodCheckValidateModel<Any>> {
        val result = request {
            goFoodApi.checkValidate(
                mapOf(
                    "client_secret" to "YOUR_CLIENT_SECRET",
                    "grant_type" to "otp",
                    "client_id" to "YOUR_CLIENT_ID",
                    "data" to mapOf(
                        "otp_token" to otpToken,
                        "otp" to validateCode
                    )
                )
            )
        }
        return if (result?.success() == true) {
            // Both tokens are saved only on success. A failed check leaves any previously cached
            // tokens untouched.
            GoFoodCache.acceptAccessToken(result.access_token)
            GoFoodCache.saveRefreshToken(result.refresh_token)
            Result.success(result)
        } else {
            Result.failure(result.toException())
        }
    }

    suspend fun getDeliveryPlatformStatus(): Result<BaseModel<DeliveryPlatformStatusModel>> {
        val result = request {
            goFoodApi.getServiceStatus(FlavorUtil.getCountryCode())
        }
        // This endpoint reports success through a numeric code, not success(): only code 0 counts,
        // and a null result is a failure.
        return if (result?.code == 0) {
            Result.success(result)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun merchantConfig(): Result<MerchantConfigModel> {
        val result = request {
            goFoodApi.merchantConfig()
        }
        return if (result?.success() == true) {
            // A missing uuid is stored as an empty string rather than being skipped.
            GoFoodCache.setUuid(result.uuid ?: "")
            result.acceptance_mode?.options?.let { optionList ->
                for (item in optionList) {
                    // The manual-acceptance flag is only ever set to true here, when the option
                    // titled "Manual" is selected. This method never writes false.
                    if ("Manual" == item.title) {
                        if (item.selected) {
                            GoFoodCache.setManualAcceptance(true)
                        }
                    }
                }
            }
            Result.success(result)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun openStatus(): Result<OpenStatusModel> {
        val result = request {
            goFoodApi.openStatus()
        }
        return if (result?.success() == true) {
            Result.success(result)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * temporaryDur is added only when it is positive, so the default of -1 and a value of 0 are
     * left out. For example, closeOrOpenShop(true, 30) sends force_close=true and
     * temporary_close_duration_in_minutes=30. temporaryAt is added whenever it is non-null.
     */
    suspend fun closeOrOpenShop(isClose: Boolean, temporaryDur: Int = -1, temporaryAt: String? = null): Result<OpenCloseModel> {
        val params: MutableMap<String, Any> = mutableMapOf("force_close" to isClose)
        if (temporaryDur > 0) {
            params["temporary_close_duration_in_minutes"] = temporaryDur
        }
        if (null != temporaryAt) {
            params["temporary_close_until_at"] = temporaryAt
        }
        val result = request {
            goFoodApi.closeOrOpenShop(params)
        }
        return if (result?.success() == true) {
            Result.success(result)
        } else {
            // The failure defaults to CommonApiException. If any error message matches the text
            // below exactly, the result becomes DeliveryNoPermissionException instead.
            var exception: Exception = CommonApiException()
            result?.errors?.forEach {
                if (it.message == "You are not authorised") {
                    exception = DeliveryNoPermissionException()
                }
            }
            Result.failure(exception)
        }
    }

    suspend fun refreshToken() {
        val refreshToken = GoFoodCache.getRefreshToken()
        // With no stored refresh token the method returns without a network call and without any
        // signal to the caller.
        if (refreshToken.isNullOrEmpty()) {
            return
        }
        val params = mapOf(
            "client_secret" to "YOUR_CLIENT_SECRET",
            "grant_type" to "refresh_token",
            "client_id" to "YOUR_CLIENT_ID",
            // the stored token is read again for the request body
            "data" to mapOf(
                "refresh_token" to GoFoodCache.getRefreshToken()
            )
        )
        val result = request {
            goFoodApi.refreshToken(params)
        }
        // Only the access token is replaced. The stored refresh token stays the same, and a failed
        // refresh changes nothing.
        if (result?.success() == true) {
            GoFoodCache.acceptAccessToken(result.access_token)
        }
    }

    /**
     * The session is cleared first. The cache is cleared only after the logout call, so anything
     * that call reads from GoFoodCache is still present while it runs. safeApiCall wraps the call,
     * and its result is not checked.
     */
    suspend fun logout() {
        SessionManager.clearSession(Platform.gofood)
        safeApiCall {
            goFoodApi.logout()
        }
        GoFoodCache.clearAll()
    }

    suspend fun querySyncOrderList(shopId: String) {
        val result = request {
            goFoodApi.querySyncOrderList(
                mapOf(
                    "shop_id" to shopId,
                    "third_party_store_id" to GoFoodCache.getStoreId()
                )
            )
        }
        // If there is no result, no data or no order list, the method stops with nothing pushed.
        val data = result?.data as OrderListPushModel? ?: return
        val list = data.order_id_list ?: return
        for (model in list) {
            // withContext suspends until each detail request and push finishes, so orders are
            // handled one after another, not in parallel.
            withContext(Dispatchers.IO) {
                requestOrderDetailAndPush(shopId, model.version, model.order_id)
            }
        }
    }

    suspend fun acceptOrder(orderId: String): Result<RejectModel> {
        val response = request {
            goFoodApi.acceptOrder(orderId)
        }
        return if (response?.success() == true) {
            Result.success(response)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun readyOrder(orderId: String, isDelivery: Boolean): Result<PreparedModel> {
        val params = mapOf(
            "action_name" to "FOOD_PREPARED_FOR_PICKUP",
            "timestamp" to System.currentTimeMillis()
        )
        val response = request {
            goFoodApi.readyOrder(orderId, isDelivery, params)
        }
        return if (response?.success() == true) {
            Result.success(response)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun rejectOrder(orderId: String, params: RejectRequestModel): Result<RejectModel> {
        val response = request {
            goFoodApi.rejectOrder(orderId, params)
        }
        return if (response?.success() == true) {
            Result.success(response)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun requestDriverTimeAndPush(shopId: String, orderId: String) {
        val response = request {
            goFoodApi.driverTime(
                mapOf(
                    "orderNumbers" to orderId
                )
            )
        }
        // BufferedSource.request(Long.MAX_VALUE) pulls the whole body into the buffer. Reading
        // from a clone of that buffer turns it into a UTF-8 string without consuming the original.
        // A null response becomes an empty string through orEmpty.
        val body = response?.run {
            val resultBytes = source()
            resultBytes.request(Long.MAX_VALUE)
            resultBytes.buffer.clone().readString(StandardCharsets.UTF_8)
        }.orEmpty()
        // An empty body means there is nothing to forward, so no push request is made. The push
        // result itself is ignored.
        if (body.isEmpty()) {
            return
        }
        val params = mapOf("shop_id" to shopId, "origin_data" to body)
        request { goFoodApi.pushDriverTime(params) }
    }

    /**
     * The raw order detail is forwarded unchanged as origin_data, together with the caller's
     * version number and the force flag, which defaults to false.
     */
    suspend fun requestOrderDetailAndPush(shopId: String, version: Int, orderId: String, force: Boolean = false) {
        val response = request { goFoodApi.orderDetail(orderId) }
        val body = response?.run {
            val resultBytes = source()
            resultBytes.request(Long.MAX_VALUE)
            resultBytes.buffer.clone().readString(StandardCharsets.UTF_8)
        }.orEmpty()
        if (body.isEmpty()) {
            return
        }
        val params = mapOf(
            "shop_id" to shopId,
            "platform_order_id" to orderId,
            "origin_data" to body,
            "version" to version,
            "force" to force
        )
        request { goFoodApi.pushOrderDetail(params) }
    }

    suspend fun requestAndPushOrderList(
        shopId: String,
        url: String? = null,
        orderType: OrderType,
        limit: Int = 10,
        page: Int = 1,
    ) {
        var next = url
        // A null url means this is the first page, so the query is built from the cached store id.
        // For example, with limit 10 and page 1 the path ends in "&limit=10&page=1". On later
        // pages the url is the server's next_page link, so limit and page are not used.
        if (null == url) {
            next = "mocha/v3/orders?restaurant_id=${GoFoodCache.getStoreId()}&status=${orderType.value}&limit=${limit}&page=$page"
        }
        val response = request {
            goFoodApi.orderList(next!!)
        }
        val body = response?.run {
            val resultBytes = source()
            resultBytes.request(Long.MAX_VALUE)
            resultBytes.buffer.clone().readString(StandardCharsets.UTF_8)
        }.orEmpty()
        if (body.isEmpty()) {
            return
        }
        // The raw list body is posted with the shop id. The reply's req_order_list decides which
        // orders get their detail fetched and pushed.
        val orderListResponse = request { goFoodApi.orderListDetail(shopId, body) }
        orderListResponse?.run {
            val orderListModel = this.data as OrderListPushModel?
            val list = orderListModel?.req_order_list
            if (null != list) {
                for (item in list) {
                    withContext(Dispatchers.IO) {
                        requestOrderDetailAndPush(shopId, item.version, item.order_id)
                    }
                }
            }
        }
        // ongoing orders also get their driver time pushed
        if (orderType === OrderType.ONGOING && null != orderListResponse) {
            val orderListModel = orderListResponse.data as OrderListPushModel?
            orderListModel?.req_order_list?.let {
                for (bean in it) {
                    withContext(Dispatchers.IO) {
                        requestDriverTimeAndPush(shopId, bean.order_id)
                    }
                }
            }
        }
        // A non-empty next_page recurses with that link as the url. The recursion continues until
        // the reply has no next page, and each page finishes all its detail and driver-time pushes
        // before the next one is requested.
        val child = (orderListResponse?.data as OrderListPushModel?)?.next_page
        if (!child.isNullOrEmpty()) {
            requestAndPushOrderList(shopId, child, orderType)
        }
    }
}
