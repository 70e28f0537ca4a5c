/*
 * Fetches orders and shop state through the MerchantApi client and relays the raw order JSON to
 * the DeliveryApi backend, tagged with the shop id from ShopRepository. The history, prepare/ready
 * and upcoming fetches all go through pushVeltaLiaOrderList. It posts the raw list, then acts on
 * the backend's reply: it fetches and pushes the detail of each order id the backend asks for.
 * When the backend asks for more data, it calls back into the fetch that started it, using the
 * page number and size the backend supplies. The other methods wrap login, logout, shop status,
 * pause, unpause and cancellation.
 */
package com.fensaren.module_delivery.grab_food.repository

import com.fensaren.project_common.net.apiErrorHandler
import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_delivery.common.model.OrderIdModel
import com.fensaren.module_delivery.grab_food.model.ShopInfoModel
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import com.fensaren.module_delivery.login.model.LoginModel
import com.fensaren.module_delivery.stores_status.model.ShopNormalToPauseModel
import com.fensaren.module_delivery.stores_status.model.ShopStatusModel
import com.fensaren.module_delivery.stores_status.model.TempPauseRequestModel
import app.delivery.api2.DeliveryApi
import app.lifecycle.AppStateCompanionHolder
import merchant.api.MerchantApi
import retrofit2.Response
import app.common.util.ShopUtil
import app.date.RequestUtils
import com.fensaren.module_delivery.grab_food.net.veltaLiaApiErrorHandler

class VeltaLiaRepository(
    internal val veltaLiaApi: MerchantApi,
    internal val deliveryApi: DeliveryApi,
    internal val shopRepository: ShopRepository
) : AppStateCompanionHolder() {

    // The clients under the names the request helpers use.
    internal val api: MerchantApi
        get() = veltaLiaApi
    internal val getVeltaLiaApi: MerchantApi
        get() = veltaLiaApi
    internal val getDeliveryApi: DeliveryApi
        get() = deliveryApi

    fun getVeltaLiaApi(): MerchantApi = veltaLiaApi

    /**
     * The order id goes both to the call's first argument and into the body under "orderID"; the
     * result is logged and returned unchanged.
     */
    suspend fun cancelUpcomingOrder(cancelCode: Int, cancelReason: String, orderId: String): VeltaLiaBaseModel<Response<Unit>> {
        val dict = mapOf("cancelCode" to cancelCode, "cancelReason" to cancelReason, "orderID" to orderId)
        val model = veltaLiaApiErrorHandler {
            veltaLiaApi.cancelUpcomingOrder(orderId, dict)
        }
        LogUtils.i("cancelUpcomingOrder: $model")
        return model
    }

    /**
     * Returns true whenever the fetch reports data success, even if the push fails, since the push
     * result is not checked here. The callback calls this method again, so the backend drives
     * paging: a reply with reqPageNum 1 and reqPageSize 20 leads to getHistoryOrderList(1, 20).
     */
    suspend fun getHistoryOrderList(pageIndex: Int = 0, pageSize: Int = 20): Boolean {
        return veltaLiaApiErrorHandler {
            veltaLiaApi.getHistoryOrderList(pageIndex, pageSize)
        }.takeIf { it.isDataSuccess }?.let { result ->
            pushVeltaLiaOrderList(result.data, "history", { reqPageNum, reqPageSize ->
                getHistoryOrderList(reqPageNum, reqPageSize)
            }); true
        } ?: false
    }

    /**
     * Nothing is pushed when the detail fetch fails, and null data is sent as "{}"; the push
     * result is discarded.
     */
    suspend fun getOrderDetailAndPush(orderIdModel: OrderIdModel) {
        veltaLiaApiErrorHandler {
            veltaLiaApi.getOrderDetail(orderIdModel.orderId)
        }.takeIf { it.isDataSuccess }?.let { model ->
            val dict = mapOf(
                "shop_id" to ShopUtil.getShopId2(shopRepository),
                "platform_order_id" to orderIdModel.orderId,
                "origin_data" to (model.data ?: "{}"),
                "version" to orderIdModel.version,
                "force" to orderIdModel.force
            )
            apiErrorHandler {
                deliveryApi.pushVeltaLiaOrderDetail(dict)
            }
        }
    }

    /**
     * Works like the history fetch under "normal", but forwards pageIndex so the backend receives
     * it as last_req_page_num.
     */
    suspend fun getPrepareAndReadyList(pageIndex: Int = 0, pageSize: Int = 20): Boolean {
        return veltaLiaApiErrorHandler {
            veltaLiaApi.getPrepareAndReadyList(pageIndex, pageSize)
        }.takeIf { it.isDataSuccess }?.let { result ->
            pushVeltaLiaOrderList(result.data, "normal", { reqPageNum, reqPageSize ->
                getPrepareAndReadyList(reqPageNum, reqPageSize)
            }, pageIndex); true
        } ?: false
    }

    /**
     * Returns the data whatever the success flag says, so a null result can mean a failed call or
     * an empty body.
     */
    suspend fun getShopInfo(): ShopInfoModel? {
        return veltaLiaApiErrorHandler {
            veltaLiaApi.getShopInfo()
        }.data
    }

    suspend fun getShopOpenStatus(): VeltaLiaBaseModel<ShopStatusModel> {
        return veltaLiaApiErrorHandler {
            veltaLiaApi.getShopOpenStatus()
        }
    }

    /**
     * Uses the no-op default callback, so a request from the backend for more booking data has no
     * effect.
     */
    suspend fun getUpcomingOrderList(): Boolean {
        return veltaLiaApiErrorHandler {
            veltaLiaApi.getUpcomingOrderList()
        }.takeIf { it.isDataSuccess }?.let { result ->
            pushVeltaLiaOrderList(result.data, "booking"); true
        } ?: false
    }

    suspend fun login(username: String, password: String): VeltaLiaBaseModel<LoginModel> {
        val dict = mapOf("username" to username, "password" to password)
        return veltaLiaApiErrorHandler {
            veltaLiaApi.login(dict)
        }
    }

    suspend fun logout(): VeltaLiaBaseModel<LoginModel> {
        return veltaLiaApiErrorHandler {
            veltaLiaApi.logout()
        }
    }

    /**
     * @param onLoadMore: 加载更多历史数据的时候需要的回调
     * */
    private suspend fun pushVeltaLiaOrderList(
        veltaLiaResult: String?,
        orderType: String,
        onLoadMore: suspend (reqPageNum: Int, reqPageSize: Int) -> Unit = {_, _ -> },
        lastReqPageNum: Int = 0
    ) {
        // Kept mutable so the page number can be added for "normal" lists only.
        val pushListDict = mutableMapOf<String, Any>(
            "shop_id" to ShopUtil.getShopId2(shopRepository),
            "data_type" to orderType, // 不同的订单状态
            "origin_data" to (veltaLiaResult ?: "{}") // 原始json
        )
        if(orderType == "normal") {
            pushListDict["last_req_page_num"] = lastReqPageNum // 当前页码
        }
        val pushResult = apiErrorHandler {
            deliveryApi.pushVeltaLiaOrderList(pushListDict)
        }
        // When the push fails, no detail fetch and no further page load happens.
        if(!pushResult.isSuccess) {
            return
        }
        pushResult.data?.run {
            // Each detail fetch and push is awaited in turn, and all of them finish before any
            // further page is requested.
            this.reqOrderIdList?.forEach { getOrderDetailAndPush(it) }
            if(this.isReqMoreDataEnable) {
                // The next page is loaded only after every requested detail, and each further page
                // adds another nested call.
                onLoadMore(this.reqPageNum!!, this.reqPageSize!!)
            }
        }
    }

    suspend fun setShopNormalToPause(tempPauseEnd: String): VeltaLiaBaseModel<ShopNormalToPauseModel> {
        val dict = mapOf("busyModeRequest" to Any(), // 为了JSON里有{}
            "fromState" to "NORMAL", // 正常状态
            "tempPauseRequest" to TempPauseRequestModel(tempPauseEnd = tempPauseEnd), // 暂停截止日期
            "toState" to "TEMPPAUSED" // 休息状态
        )
        // Requests the NORMAL to TEMPPAUSED transition; tempPauseEnd is passed through as given,
        // without any check.
        return veltaLiaApiErrorHandler(true) {
            veltaLiaApi.setShopNormalToPause(dict)
        }
    }

    suspend fun setShopPauseToNormal(): Boolean {
        val dict = mapOf("isUnpause" to true)
        // Checks isSuccess rather than isDataSuccess, so the reply needs no data to count as
        // success.
        return veltaLiaApiErrorHandler(true) {
            veltaLiaApi.setShopPauseToNormal(dict)
        }.isSuccess
    }

    // The same calls under the names the order screens use.
    suspend fun cancelOrder(cancelCode: Int, cancelReason: String, orderId: String): VeltaLiaBaseModel<Response<Unit>> =
        cancelUpcomingOrder(cancelCode, cancelReason, orderId)

    /** Fetches the order from VeltaLia again and pushes it to the backend. */
    suspend fun refreshOrder(orderIdModel: OrderIdModel) = getOrderDetailAndPush(orderIdModel)
}
