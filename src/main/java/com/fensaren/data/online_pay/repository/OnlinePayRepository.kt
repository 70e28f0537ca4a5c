/*
 * Wraps the online payment API for the data layer: each public call hands its arguments to a
 * private request helper, which takes a request tag on the caller's context, runs the API call on
 * the IO dispatcher and returns the raw response model. The public method then turns the response
 * code into a Result: code 0 gives success, a few known codes give specific exceptions, and any
 * other code gives CommonApiException. Pay records instead go through a Pager that builds paging
 * sources over the caller's query map. The only state held is the API instance passed in.
 */
package com.fensaren.data.online_pay.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.exception.CheckoutSplitResponseDishesErrorException
import com.fensaren.data.online_pay.data_source.PayRecordListPagingSource
import com.fensaren.data.online_pay.model.CreateOnlinePayModel
import com.fensaren.data.online_pay.model.OnlinePayRecordModel
import com.fensaren.data.online_pay.model.PaymentChannelModel
import com.fensaren.data.online_pay.model.PaymentDirectResultModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.order.exception.CloudPrinterEmptyException
import com.fensaren.data.order.exception.CloudPrinterOfflineException
import com.fensaren.data.order.exception.OrderStatusAbnormalException
import com.fensaren.data.order.exception.PaymentFailedException
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.module_data.R
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.CommonApiException
import api.OnlinePayApi
import trace.RequestTag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class OnlinePayRepository(
    internal val onlinePayApi: OnlinePayApi,
) {
    /**
     * Getter over the constructor property, so it yields the same instance as onlinePayApi on
     * every read.
     */
    internal val api: OnlinePayApi
        get() = onlinePayApi

    companion object {
        /**
         * Gives code outside the module the repository's API instance.
         */
        fun getOnlinePayApi(repository: OnlinePayRepository): OnlinePayApi = repository.onlinePayApi
    }

    suspend fun getPaymentChannel(
        shopId: String,
        channelType: String,
        language: String,
    ): Result<BaseListModel<PaymentChannelModel>?> {
        // Code 0 is a success even when data is null; every other code becomes CommonApiException
        // and the server's reason is not kept.
        return getPaymentChannelRequest(shopId, channelType, language).let {
            if (it.code == 0)
                Result.success(it.data)
            else
                Result.failure(CommonApiException())
        }
    }

    /**
     * Records of the query [params] as the pay record page keeps it (a map it refills in place;
     * its values are never null). The paging reads the same map on every load.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("getPayRecordsLive")
    suspend fun getPayRecords(params: MutableMap<String, Any?>): Flow<PagingData<OnlinePayRecordModel>> =
        getPayRecords(params as Map<String, @JvmSuppressWildcards Any>)

    /**
     * Page size and the source's limit are both 20. The factory runs for each new paging
     * generation, and every source it builds gets the same params reference, so a refresh after
     * the map is changed queries with the new values.
     */
    suspend fun getPayRecords(params: Map<String, @JvmSuppressWildcards Any>): Flow<PagingData<OnlinePayRecordModel>> {
        val pagingSource = Pager(
            config = PagingConfig(
                pageSize = 20
            ),
            pagingSourceFactory = {
                PayRecordListPagingSource(
                    api = onlinePayApi,
                    queryParams = params,
                    limit = 20
                )
            }
        )

        // Nothing is requested here; loading starts only when the flow is collected.
        return pagingSource.flow
    }

    suspend fun preCheckout(params: Map<String, Any>): Result<PreCheckoutModel?> {
        return preCheckoutRequest(params).let {
            if (it.code == 0 && it.data != null)
                // Unlike the other calls, code 0 with a null body is not a success: it falls
                // through to the last branch and becomes CommonApiException.
                Result.success(it.data!!)
            else if (it.code == 12009)
                Result.failure(OrderStatusAbnormalException())
            else if (it.code == 12018)
                // Even on this failure the body is read, so the rejected dish items go into the
                // exception, or null if the body had none.
                Result.failure(
                    CheckoutSplitResponseDishesErrorException(
                        it.data?.errorDishesItems
                    )
                )
            else if (it.code == 21011 || it.code == 21012)
                // Both codes pass the server's own reason text as the message.
                Result.failure(PaymentFailedException(it.reason))
            else if (it.code == 1014)
                // Code 1014 uses a local string resource instead of the server's reason.
                Result.failure(PaymentFailedException(StringUtils.getString(R.string.ongoing_transaction_tips)))
            else if (it.code == 28008)
                Result.failure(ShiftIsNotOpenException())
            else
                Result.failure(CommonApiException())
        }
    }

    /**
     * isPhone only picks which endpoint is called; both answers are mapped by the same codes
     * below.
     */
    suspend fun printPrePaid(params: Map<String, Any>, isPhone: Boolean = false): Result<PreCheckoutModel?> {
        return printPrePaidRequest(isPhone, params).let {
            when (it.code) {
                // Code 0 is a success even with a null body.
                0 -> Result.success(it.data)

                15006 -> Result.failure(CloudPrinterOfflineException())

                27005 -> Result.failure(CloudPrinterEmptyException())

                28008 -> Result.failure(ShiftIsNotOpenException())

                else -> Result.failure(CommonApiException())
            }
        }
    }

    suspend fun getPaymentDirectResult(
        id: String,
        shopId: String,
        preCheckoutId: String,
    ): Result<PaymentDirectResultModel?> {
        // Same mapping as getPaymentChannel: only code 0 succeeds, with data possibly null.
        return getPaymentDirectResultRequest(id, shopId, preCheckoutId).let {
            if (it.code == 0)
                Result.success(it.data)
            else
                Result.failure(CommonApiException())
        }
    }

    /**
     * The default deviceId is computed on each call that omits it. Defaults that are empty strings
     * are still sent, because every key is always present in the map.
     */
    suspend fun createOnlinePay(
        orderId: String,
        platformMethodId: String,
        subject: String,
        deviceId: String = DeviceUtils.getUniqueDeviceId(),
        cancelUrl: String = "",
        extendParams: String = "",
        portal: String = "app",
        successUrl: String = "",
        authorizationCode: String = "",
        preCheckoutId: String = "",
    ): Result<CreateOnlinePayModel?> {
        // All ten keys are sent on every call. For example, a call with only orderId,
        // platformMethodId and subject still sends portal as "app" and the other optional fields
        // as empty strings.
        return createOnlinePayRequest(
            mapOf(
                "authorization_code" to authorizationCode,
                "cancel_url" to cancelUrl,
                "device_id" to deviceId,
                "extend_params" to extendParams,
                "order_id" to orderId,
                "platform_method_id" to platformMethodId,
                "portal" to portal,
                "subject" to subject,
                "success_url" to successUrl,
                "pre_checkout_id" to preCheckoutId
            )
        ).let {
            if (it.code == 0)
                Result.success(it.data)
            else
                Result.failure(CommonApiException())
        }
    }

    private suspend fun getPaymentChannelRequest(
        shopId: String,
        channelType: String,
        language: String,
    ): BaseModel<BaseListModel<PaymentChannelModel>> {
        // Tag of the calling request, taken before switching to the IO dispatcher
        val tag = RequestTag.create()
        // Only the API call and the wait for it run on IO; the response is handed back to the
        // caller's context.
        return withContext(Dispatchers.IO) {
            onlinePayApi.getPaymentChannel(
                shopId = shopId,
                businessChannelType = channelType,
                lang = language
            ).awaitBaseListModel<PaymentChannelModel>(tag)
        }
    }

    private suspend fun getPaymentDirectResultRequest(
        id: String,
        shopId: String,
        preCheckoutId: String,
    ): BaseModel<PaymentDirectResultModel> {
        // Same pattern as above: the tag is taken on the calling context before the switch to IO.
        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            onlinePayApi.getPaymentDirectResult(
                paltformMethodId = id,
                shopId = shopId,
                preCheckoutId = preCheckoutId,
            ).awaitData(tag)
        }
    }

    private suspend fun createOnlinePayRequest(
        params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<CreateOnlinePayModel> {
        // The body is the map built in createOnlinePay, sent unchanged.
        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            onlinePayApi.createOnlinePay(
                params = params
            ).awaitData(tag)
        }
    }

    private suspend fun preCheckoutRequest(
        params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<PreCheckoutModel> {
        val tag = RequestTag.create()
        // The caller's params go through unchanged; the outcome of the response codes is decided
        // in preCheckout.
        return withContext(Dispatchers.IO) {
            onlinePayApi.preCheckout(
                params = params
            ).awaitData(tag)
        }
    }

    private suspend fun printPrePaidRequest(
        isPhone: Boolean,
        params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<PreCheckoutModel> {
        val tag = RequestTag.create()
        return withContext(Dispatchers.IO) {
            // True calls customPrintPrePaid and false calls printPrePaid, and the same tag is used
            // on either path.
            if (isPhone)
                onlinePayApi.customPrintPrePaid(
                    params = params
                ).awaitData(tag)
            else
                onlinePayApi.printPrePaid(
                    params = params
                ).awaitData(tag)
        }
    }

}
