/*
 * Wraps the order endpoints of OrderApi behind suspend methods and Paging flows. It also routes
 * bar tab order creation to BarTabApiService and hands the delivery API to the ongoing-order
 * pager. A typical suspend method builds a string-keyed parameter map, runs the call on
 * Dispatchers.IO and turns the response code into a Result: 0 is success, a few specific codes
 * become typed exceptions, and other codes become CommonApiException or
 * OrderCreateFailedException. The list methods return Pager flows whose paging sources receive
 * orderApi and the caller's query map. The class keeps no state beyond the injected services, and
 * only sendKitchenReceiptPrint catches exceptions, so elsewhere a thrown network error reaches the
 * caller instead of a failed Result.
 */
package com.fensaren.data.order.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import app.delivery.api.OrderPinDeliveryApi
import app.log.LogUtils
import api.BarTabApiService
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.model.CheckoutOrderDetailModel
import com.fensaren.data.crm.model.CustomerConsigneeInfoModel
import com.fensaren.data.order.data_source.HistoryOrderListPagingSource
import com.fensaren.data.order.data_source.OngoingOrderFilter
import com.fensaren.data.order.data_source.OngoingOrderListPagingSource
import com.fensaren.data.order.data_source.OnlineOrderListPagingSource
import com.fensaren.data.order.data_source.OrderTransactionListPagingSource
import com.fensaren.data.order.exception.AAOrderNotSupportCancel
import com.fensaren.data.order.exception.AssignToEmployeePermissionException
import com.fensaren.data.order.exception.OngoingMixPaidOrderNotSupportCancelException
import com.fensaren.data.order.exception.OrderCreateFailedException
import com.fensaren.data.order.exception.OrderDishesInvalidException
import com.fensaren.data.order.exception.OrderDishesOutOfStockException
import com.fensaren.data.order.exception.OrderStatusAbnormalException
import com.fensaren.data.order.exception.PayingBillAddDishException
import com.fensaren.data.order.exception.RefundBackInfoException
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.data.order.model.NewOnlineOrderItemModel
import com.fensaren.data.order.model.OngoingOrderCountModel
import com.fensaren.data.order.model.OngoingOrderItemModel
import com.fensaren.data.order.model.OrderCancelResultModel
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.model.OrderPinOngoingOrderListModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.data.order.model.detail_v2.BillRefundResultModel
import com.fensaren.data.order.model.detail_v2.OrderBillModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.order.model.detail_v4.OrderOperationModel
import com.fensaren.data.order.model.transaction.OrderTransactionDetailModel
import com.fensaren.data.order.model.transaction.OrderTransactionItemModel
import com.fensaren.module_data.R
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.net.CommonApiException
import orderapi.OrderApi
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * Holds only the three injected services. orderApi and barTabApi are public properties, while
 * deliveryApi is read only by getOngoingOnlineOrderList.
 */
class OrderRepository(
    val orderApi: OrderApi,
    val barTabApi: BarTabApiService,
    private val deliveryApi:OrderPinDeliveryApi
) {
    /** The bar tab service under the name the request helpers use. */
    val barTabApiService: BarTabApiService get() = barTabApi

    /**
     * The orderApi property already compiles to a JVM getter named getOrderApi(), so this function
     * needs another JVM name to avoid a clashing signature; Kotlin callers still call it as
     * getOrderApi().
     */
    @JvmName("getOrderApiFn")
    fun getOrderApi(): OrderApi = orderApi

    companion object {
        /**
         * Reads the same orderApi property as the member accessor, but takes the repository as an
         * argument instead of a receiver.
         */
        fun getOrderApi(repository: OrderRepository): OrderApi = repository.orderApi
    }

    /**顾客催单*/
    suspend fun orderUrge(shopId: String, orderId: String) = withContext(Dispatchers.IO) {
        // Both ids go in one map; the response body is not read beyond its code.
        orderApi.orderUrge(mapOf("order_id" to orderId, "shop_id" to shopId))
    }.let {
        // Success carries null because the caller only needs to know that the urge was accepted; a
        // failure has no server message attached.
        if (it.code == 0) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Same flow as orderUrge but against the orderUrgeOnline endpoint. A thrown network error is
     * not caught here and reaches the caller.
     */
    suspend fun orderUrgeOnline(shopId: String, orderId: String) = withContext(Dispatchers.IO) {
        orderApi.orderUrgeOnline(mapOf("order_id" to orderId, "shop_id" to shopId))
    }.let {
        if (it.code == 0) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun sendKitchenReceiptPrint(shopId: String, orderId: String, orderType: String = "in_store"): Result<Boolean> {
        return try {
            val params = mapOf("shop_id" to shopId, "order_id" to orderId)
            // Only the exact string "in_store", which is also the default, uses the in-store
            // endpoint; any other value, for example "delivery", goes to sendKitchenReceiptPrint.
            val res = if (orderType == "in_store") {
                withContext(Dispatchers.IO) { orderApi.sendKitchenReceiptPrintInStore(params) }
            } else {
                withContext(Dispatchers.IO) { orderApi.sendKitchenReceiptPrint(params) }
            }
            if (res.code == 0) Result.success(true) else Result.failure(CommonApiException())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Only the two ids are logged; the exception text travels in the failure message
            // instead.
            LogUtils.writeLog("sendKitchenReceiptPrint", mapOf("shopId" to shopId, "orderId" to orderId))
            Result.failure(CommonApiException("Network error: ${e.message}"))
        }
    }

    /*
    * 自定义堂食订单详情
    * */
    suspend fun getNewSubOrderDetail(orderId: String, shopId: String): Result<SubOrderModel> {
        val result = withContext(Dispatchers.IO) { orderApi.newSuborderDetail(mapOf("order_id" to orderId, "shop_id" to shopId)) }
        // Needs both code 0 and a non-null body, so a code-0 reply with no data still counts as a
        // failure.
        return if (result.code == 0 && result.data != null) {
            Result.success(result.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /*
    * 取消子订单
    * */
    suspend fun subOrderCancel(subOrderId: String): Result<Nothing?> {
        val model = withContext(Dispatchers.IO) { orderApi.cancelSubOrder(mapOf("sub_order_id" to subOrderId)) }
        // The status code is matched directly; no exception from the call is caught here.
        return when (model.code) {
            0 -> Result.success(null)
            // Code 12009 gets its own exception type so callers can tell it apart from the generic
            // CommonApiException used for every other non-zero code.
            12009 -> Result.failure(OrderStatusAbnormalException())//订单状态不正确啊
            else -> Result.failure(CommonApiException())
        }
    }

    /*
    * 批量取消子订单
    * */
    suspend fun subOrderCancelAll(
        shopId: String,
        orderId: String,
        subOrderList: List<String>
    ): Result<Nothing?> {
        // The whole id list is sent as one value under sub_order_list, together with the parent
        // order id and the shop.
        val model = withContext(Dispatchers.IO) {
            orderApi.cancelAllSubOrder(
                mapOf(
                    "shop_id" to shopId,
                    "order_id" to orderId,
                    "sub_order_list" to subOrderList
                )
            )
        }
        // Unlike the single-sub-order cancel, code 12009 is not mapped here, so any non-zero code
        // becomes CommonApiException.
        return if (model.code == 0) {
            Result.success(null)
        } else Result.failure(CommonApiException())
    }

    /*
    * 确认订单（单）
    * */
    suspend fun subOrderConfirm(shopId: String, subOrderId: String): Result<Nothing?> {
        val model =
            withContext(Dispatchers.IO) { orderApi.confirmSubOrder(mapOf("sub_order_id" to subOrderId, "shop_id" to shopId)) }
        // Same code mapping as subOrderCancel: 0 succeeds, 12009 becomes
        // OrderStatusAbnormalException, and anything else is generic.
        return when (model.code) {
            0 -> Result.success(null)
            12009 -> Result.failure(OrderStatusAbnormalException())
            else -> Result.failure(CommonApiException())
        }
    }

    /*
    * 全部子订单确认
    * */
    suspend fun subOrderConfirmAll(
        shopId: String,
        orderId: String,
        subOrderList: List<String>
    ): Result<Nothing?> {
        // Batch confirm mirrors subOrderCancelAll: one call with the full list, and any non-zero
        // code is a generic failure.
        val model = withContext(Dispatchers.IO) {
            orderApi.confirmAllSubOrders(
                mapOf(
                    "shop_id" to shopId,
                    "order_id" to orderId,
                    "sub_order_list" to subOrderList
                )
            )
        }
        return if (model.code == 0) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /*
    * 标记异常
    * */
    suspend fun subOrderMarkAbnormal(subOrderId: String): Result<Nothing?> {
        val model =
            withContext(Dispatchers.IO) { orderApi.markSubOrderAbnormal(mapOf("sub_order_id" to subOrderId)) }
        // Same three-way mapping as the other single-sub-order writes.
        return when (model.code) {
            0 -> Result.success(null)
            12009 -> Result.failure(OrderStatusAbnormalException())
            else -> Result.failure(CommonApiException())
        }
    }

    /*
    * 标记未异常
    * */
    suspend fun subOrderMarkNormal(subOrderId: String): Result<Nothing?> {
        val model =
            withContext(Dispatchers.IO) { orderApi.markSubOrderNormal(mapOf("sub_order_id" to subOrderId)) }
        // Same mapping as subOrderMarkAbnormal, only against the markSubOrderNormal endpoint.
        return when (model.code) {
            0 -> Result.success(null)
            12009 -> Result.failure(OrderStatusAbnormalException())
            else -> Result.failure(CommonApiException())
        }
    }

    /*
    * 添加菜品
    * */
    suspend fun tableOrderAddDishes(
        shopId: String,
        orderId: String,
        orderType: String,
        remark: String,
        items: List<OrderCreateDishModel>,
        numberOfDiners: Int?,
    ): Result<OrderCreateResultModel> {
        // The map is typed Any so that the dish list, strings and later the Int and Boolean values
        // can share it; channel is fixed to "pos".
        val params = mutableMapOf<String, Any>(
            "shop_id" to shopId,
            "order_id" to orderId,
            "order_type" to orderType,
            "remark" to remark,
            "dishes_items" to items,
            "channel" to "pos"
        )
        // The diner count is left out of the request entirely when null rather than sent as a null
        // value.
        if (numberOfDiners != null) {
            params["number_of_diners"] = numberOfDiners
        }
        // Every add-dishes request carries is_gratuity_version set to true.
        params["is_gratuity_version"] = true
        val resp = withContext(Dispatchers.IO) { orderApi.addDishes(params) }
        // The first matching branch wins. Code 0 with null data, or code 12015 or 30017 without
        // failed_dishes_items, falls to OrderCreateFailedException; for example, 12015 with a null
        // failed list is reported as a plain create failure, not as invalid dishes.
        return when {
            //订单创建成功
            resp.code == 0 && resp.data != null -> Result.success(resp.data!!)
            //菜品已失效
            resp.code == 12015 && resp.data?.failed_dishes_items != null -> Result.failure(
                OrderDishesInvalidException(resp.data!!.failed_dishes_items!!)
            )
            //菜品存在售空情况
            resp.code == 30017 && resp.data?.failed_dishes_items != null -> Result.failure(
                OrderDishesOutOfStockException(resp.data!!.failed_dishes_items!!)
            )

            //订单已支付，无法加菜
            resp.code == 28018 -> Result.failure(
                PayingBillAddDishException()
            )

            //其他原因导致订单创建失败
            else -> Result.failure(OrderCreateFailedException())
        }
    }

    /**
     * 保存就餐人数
     * 成功： Result.success(Int)   错误： Result.failure()
     */
    suspend fun updateNumberOfDiners(orderId: String,shopId: String, numberOfDiners: Int): Result<Any> = withContext(Dispatchers.IO) {
        // All three values are always sent; the count is an Int and is passed through unchanged.
        val params = mapOf(
            "order_id" to orderId,
            "shop_id" to shopId,
            "number_of_diners" to numberOfDiners
        )

        val resp = orderApi.updateNumberOfDiners(params)
        // The success value is resp.code, so it is always 0; no server data reaches the caller.
        if (resp.code == 0) {
            Result.success(resp.code)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 修改时价/称重
     */
    suspend fun updateOpenPrice(
        shopId: String,
        orderId: String,
        dishesItemId: String,
        openPrice: Long?,
        weight: Double?,
    ): Result<Boolean> {
        return withContext(Dispatchers.IO) {
            // The identifying fields are always present, and the two editable values are added
            // only when given.
            val params = mutableMapOf<String, Any>(
                "shop_id" to shopId,
                "order_id" to orderId,
                "dishes_item_id" to dishesItemId
            )
            // Each of open_price and weight is sent only when non-null. For example, openPrice
            // 1500 with weight null sends only open_price; both null sends just the three ids.
            openPrice?.let {
                params["open_price"] = it
            }
            weight?.let {
                params["weight"] = it
            }
            val response = orderApi.updateOpenPrice(params)
            if (response.code == 0) {
                Result.success(true)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * Returns the raw API response with no Result mapping, so callers have to check its code
     * themselves.
     */
    suspend fun actionForDeliveryOrderV2(
        action: String,
        shopId: String,
        orderId: String,
        cancelReason: String?,
        pinCode:String
    ) = withContext(Dispatchers.IO) {
        // The map's value type is inferred as String from these entries, which is why
        // cancel_reason is also a String. granter_pin_code is always sent, even when blank.
        val params = mutableMapOf(
            "action" to action,
            "shop_id" to shopId,
            "order_id" to orderId,
            "granter_pin_code" to pinCode
        )
        // cancel_reason is added only when a reason is given.
        cancelReason?.let {
            params.put("cancel_reason",it)
        }
        orderApi.actionForDeliveryOrderV2(params)
    }

    /**
     * 指定接单人，员工接单，配送订单写接口
     */
    suspend fun assignToEmployee(employeeId: String, orderId: String, shopId: String): Result<Any> = withContext(Dispatchers.IO) {
        val params = mapOf(
            "employee_id" to employeeId,
            "order_id" to orderId,
            "shop_id" to shopId
        )
        val resp = orderApi.assignToEmployee(params)
        // Code 2006 becomes AssignToEmployeePermissionException; any other non-zero code is
        // generic. On success the payload is the code 0.
        if (resp.code==0){
            Result.success(resp.code)
        }else {
            when(resp.code){
                2006->  Result.failure(AssignToEmployeePermissionException())
                else->Result.failure(CommonApiException())
            }
        }
    }


    /**
     * 根据orderId 获取 BillId 列表
     */
    suspend fun getBillListByOrderId(orderId: String,shopId: String): Result<BaseListModel<OrderBillModel>> = withContext(Dispatchers.IO) {
        // _bootstrap is sent as true alongside the ids, as in the other read calls that set it.
        val params = mapOf(
            "order_id" to orderId,
            "_bootstrap" to true,
            "shop_id" to shopId
        )
        val response = orderApi.getBillListByOrderId(params)
        // Success needs both code 0 and a non-null list model.
        if (response.code == 0 && response.data != null) {
            Result.success(response.data)
        } else {
            Result.failure(CommonApiException())
        }
    }


    /**
     * 检查未结单的订单数
     */
    suspend fun getCheckUnclosedOrdersCount(shopId: String): Result<Int> = withContext(Dispatchers.IO) {
        val params = mapOf(
            "shop_id" to shopId,
            "time_range" to "default",
            "_bootstrap" to true
        )

        val response = orderApi.getCheckUnclosedOrdersCount(params)
        // A non-zero code still returns success with 0, so callers cannot tell a failed query from
        // a shop with no unclosed orders.
        if (response.code != 0) {
            return@withContext Result.success(0)
        }

        val unclosedCountData = response.data
        // A missing body or a missing unclosed_orders_count field also yields 0.
        val count = unclosedCountData?.unclosed_orders_count ?: 0

        return@withContext Result.success(count)
    }

    /**
     * pos端使用分页查询
     */
    fun getOrderList(
        queryParams: Map<String, @JvmSuppressWildcards Any?>
    ): Flow<PagingData<OrderItemModel>> {
        // Pager calls pagingSourceFactory for each new generation, so every refresh builds a fresh
        // HistoryOrderListPagingSource from the same queryParams. The source's own pageSize is
        // kept at 20, matching the config.
        return Pager(
            config = PagingConfig(
                pageSize = 20,
            ),
            pagingSourceFactory = {
                HistoryOrderListPagingSource(
                    apiService = orderApi,
                    initParams = queryParams,
                    pageSize = 20
                )
            }
        ).flow
    }

    /**
     * 在线订单列表
     */
    fun getOrderListOnline(
        queryParams: Map<String, @JvmSuppressWildcards Any?>
    ): Flow<PagingData<NewOnlineOrderItemModel>> {
        // Same construction as getOrderList, with OnlineOrderListPagingSource and a page size of
        // 20.
        return Pager(
            config = PagingConfig(pageSize= 20),
            pagingSourceFactory = {
                OnlineOrderListPagingSource(
                    apiService = orderApi,
                    initParams = queryParams,
                    pageSize = 20
                )
            }
        ).flow
    }

    suspend fun getCheckoutOrderDetail(orderId: String, shopId: String): Result<CheckoutOrderDetailModel> {
        val model = withContext(Dispatchers.IO) {
            orderApi.getCheckoutOrderDetail(mapOf("order_id" to orderId, "shop_id" to shopId))
        }

        // Code 0 with null data is treated as a failure, like the other detail reads.
        return if (model.code == 0 && model.data != null) Result.success(model.data!!) else Result.failure(CommonApiException())
    }

    /**
     * 获取正在处理的在线订单列表
     */
    fun getOngoingOnlineOrderList(
        queryParams: Map<String, @JvmSuppressWildcards Any?>,
        ongoingOrderFilterCB: (OngoingOrderFilter) -> Unit,
        normalServingCB: (OrderPinOngoingOrderListModel) -> Unit
    ): Flow<PagingData<OngoingOrderItemModel>> {
        // Uses page_size from the query map only when it is stored as an Int; for example, 50
        // gives 50, while the string "50" or a missing key gives 30.
        val pageSize = queryParams["page_size"] as? Int ?: 30
        // Each new paging source gets both APIs and the two callbacks, so the callbacks can fire
        // again after every refresh, not just once per flow.
        return Pager(
            config = PagingConfig(pageSize= pageSize),
            pagingSourceFactory = {
                OngoingOrderListPagingSource(
                    orderApi,
                    deliveryApi,
                    initParams = queryParams,
                    ongoingOrderFilterCB = ongoingOrderFilterCB,
                    normalServingCB = normalServingCB
                )
            }
        ).flow
    }

    /**
     * 获取订单的详情信息
     */
    suspend fun getOrderDetailByOrderIdV4(orderId: String, shopId: String): Result<OrderDetailV4> = withContext(Dispatchers.IO) {
        val params = mapOf(
            "order_id" to orderId,
            "shop_id" to shopId,
            "_bootstrap" to true  /**启动请求**/
        )

        // The same map carries _bootstrap, and the V4 detail body is returned unchanged.
        val response = orderApi.getOrderDetailV4(params)
        // Success requires code 0 and a non-null body; anything else gives a message-less
        // CommonApiException.
        if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 交接班统计未结账单数
     */
    suspend fun getUnSettledTransactionCount(shopId: String, startTime: Long, endTime: Long): Result<Int> = withContext(Dispatchers.IO) {
        val params = mapOf(
            "shop_id" to shopId,
            "start_time" to startTime,
            "end_time" to endTime,
            "_bootstrap" to true
        )
        val response = orderApi.getUnSettledTransactionCount(params)
        // As in getCheckUnclosedOrdersCount, a non-zero code becomes success with 0 rather than a
        // failure.
        if (response.code != 0) {
            return@withContext Result.success(0)
        }

        val countData = response.data
        // A null body or a null count field also reads as 0.
        val count = countData?.count ?: 0
        return@withContext Result.success(count)
    }

    /**
     * 执行订单操作
     */
    suspend fun operateOrder(shopId: String, orderId: String, isStoreOrder: Boolean, action: Int): Result<OrderOperationModel> =
        withContext(Dispatchers.IO) {
            val params = mapOf(
                "action" to action,
                "order_id" to orderId,
                "shop_id" to shopId,
            )
            // isStoreOrder true uses onlineOrderOperateOrder and false uses operateOrder; both get
            // the same action, order and shop parameters.
            val response = if (isStoreOrder) {
                orderApi.onlineOrderOperateOrder(params)
            } else {
                orderApi.operateOrder(params)
            }

            // The operation result is returned only when the body is present.
            if (response.code == 0 && response.data != null) {
                Result.success(response.data!!)
            } else {
                Result.failure(CommonApiException())
            }
        }

    suspend fun orderBillRefund(
        shopId: String,
        orderId: String,
        billId: String,
        refundType: String,
        deviceType: String,
        isReturnInventory: Boolean?,
        refundDishesItems: List<Map<String, Any>>?,
        refundReason: String,
        refundReasonOther: String,
        refundTransactionList: List<Map<String, Any>>?,
        pinCode: String
    ): Result<BillRefundResultModel?> = withContext(Dispatchers.IO) {
        // These five fields are always sent; the rest are added below only when they carry a
        // value.
        val params = mutableMapOf<String, Any>(
            "shop_id" to shopId,
            "order_id" to orderId,
            "bill_id" to billId,
            "refund_type" to refundType,
            "device_type" to deviceType
        )

        // Null values are omitted, empty lists are omitted and blank strings are omitted. For
        // example, refundReason " " and refundDishesItems empty send neither field, and a blank
        // pinCode sends no granter_pin_code.
        isReturnInventory?.let { params["is_return_inventory"] = it }
        refundDishesItems?.takeIf { it.isNotEmpty() }?.let { params["refund_dishes_items"] = it }
        refundReason.takeIf { it.isNotBlank() }?.let { params["refund_reason"] = it }
        refundReasonOther.takeIf { it.isNotBlank() }?.let { params["refund_reason_other"] = it }
        refundTransactionList?.takeIf { it.isNotEmpty() }?.let { params["refund_transaction_list"] = it }
        pinCode.takeIf { it.isNotBlank() }?.let { params["granter_pin_code"] = it }

        val response = orderApi.orderBillRefund(params)

        // Code 0 returns the possibly null body. Code 12039 wraps the body in
        // RefundBackInfoException, 28008 means ShiftIsNotOpenException, 29002 uses the localized
        // permission text, and any other code passes the server msg through.
        return@withContext when {
            response.code == 0 -> Result.success(response.data)
            response.code == 12039 -> Result.failure(RefundBackInfoException(response.data))
            response.code == 28008 -> Result.failure(ShiftIsNotOpenException())
            response.code == 29002 -> Result.failure(CommonApiException(StringUtils.getString(R.string.prmission_insufficient_tips)))
            else -> Result.failure(CommonApiException(response.msg))
        }
    }

    fun getTransactionList(
        queryParams: Map<String, @JvmSuppressWildcards Any?>
    ): Flow<PagingData<OrderTransactionItemModel>> {
        // The positional argument to PagingConfig is pageSize, so this pages by 20, the same value
        // given to the source.
        return Pager(
            config = PagingConfig(20),
            pagingSourceFactory = {
                OrderTransactionListPagingSource(
                    apiService = orderApi,
                    initParams = queryParams,
                    pageSize = 20
                )
            }
        ).flow
    }

    suspend fun orderCancel(
        shopId: String,
        orderId: String,
        reasonEnum: String,
        reasonMessage: String,
        pinCode: String
    ): Result<OrderCancelResultModel?> = withContext(Dispatchers.IO) {
        // Unlike the refund methods, every field here is always sent, even a blank pin code or
        // message; reasonEnum goes out under the key reason_id.
        val response = orderApi.orderCancel(mapOf(
            "shop_id" to shopId,
            "order_id" to orderId,
            "reason_id" to reasonEnum,
            "reason_message" to reasonMessage,
            "granter_pin_code" to pinCode
        ))

        // Codes 12020 and 12037 get their own cancel-specific exceptions, 29002 gets the localized
        // permission message, and any other code carries the server msg.
        when (response.code) {
            0 -> Result.success(response.data)
            12020 -> Result.failure(AAOrderNotSupportCancel())
            12037 -> Result.failure(OngoingMixPaidOrderNotSupportCancelException())
            29002 -> Result.failure(CommonApiException(StringUtils.getString(R.string.prmission_insufficient_tips)))
            else -> Result.failure(CommonApiException(response.msg))
        }
    }

    suspend fun getParentOrderDetail(
        orderId: String,
        shopId: String,
        isTableOrder: Boolean
    ): Result<OrderDetailModel> = withContext(Dispatchers.IO) {
        val params = mapOf("order_id" to orderId, "shop_id" to shopId)

        // isTableOrder picks the table endpoint or the delivery endpoint; both take only order_id
        // and shop_id.
        val response = if (isTableOrder) {
            orderApi.getTableParentOrderDetail(params)
        } else {
            orderApi.getDeliveryParentOrderDetail(params)
        }

        // Success needs code 0 and a non-null detail model.
        if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 获取交易详情
     */
    suspend fun getTransactionDetail(shopId: String, transactionId: String): Result<OrderTransactionDetailModel> {
        val resp = withContext(Dispatchers.IO) {
            orderApi.getTransactionDetail(mapOf("transaction_id" to transactionId, "shop_id" to shopId))
        }

        // Code 0 alone is not enough; a null body also becomes a failure.
        return if (resp.code == 0 && resp.data != null) {
            Result.success(resp.data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 在线点餐-退款
     */
    suspend fun orderRefund(
        shopId: String, orderId: String, reason: String, billId: String, deviceType: String, isReturnInventory: Boolean?,
        isRefundTips: Boolean?, reasonOther: String?, refundChannel: String?, paymentNo: String?,
        externalChannel: String?, pinCode: String
    ): Result<Nothing?> = withContext(Dispatchers.IO) {
        // 构建基础参数
        val params = mutableMapOf<String, Any>(
            "shop_id" to shopId,
            "order_id" to orderId,
            "refund_reason" to reason,
            "granter_pin_code" to pinCode,
            "device_type" to deviceType
        )

        // The optional reason and the two flags are added only when present, and a blank
        // reasonOther is dropped.
        reasonOther?.takeIf { it.isNotBlank() }?.let { params["refund_reason_other"] = it }
        isReturnInventory?.let { params["is_return_inventory"] = it }
        isRefundTips?.let { params["is_refund_tips"] = it }

        // A non-empty billId sends bill_id and skips all three channel fields. Only when billId is
        // empty are refund_channel, payment_no and external_channel sent, each one only when
        // non-blank. For example, billId "" with paymentNo "P1" sends payment_no but no bill_id.
        if (billId.isNotEmpty()) {
            params["bill_id"] = billId
        } else {
            refundChannel?.takeIf { it.isNotBlank() }?.let { params["refund_channel"] = it }
            paymentNo?.takeIf { it.isNotBlank() }?.let { params["payment_no"] = it }
            externalChannel?.takeIf { it.isNotBlank() }?.let { params["external_channel"] = it }
        }

        // billId is also passed as a separate second argument, even when it is empty.
        val response = orderApi.orderRefund(params, billId)

        // Same mapping as orderBillRefund except that 12039 is not handled, and success carries no
        // data.
        return@withContext when {
            response.code == 0 -> Result.success(null)
            response.code == 28008 -> Result.failure(ShiftIsNotOpenException())
            response.code == 29002 -> Result.failure(CommonApiException(StringUtils.getString(R.string.prmission_insufficient_tips)))
            else -> Result.failure(CommonApiException(response.msg))
        }
    }

    /** orderCreate under the new-order screen's names: the bar tab id comes as paperlessRemark, the fare version as refund_version. */
    suspend fun orderCreate(
        shopId: String,
        dishItems: List<OrderCreateDishModel>,
        orderType: String,
        tableId: String,
        courierPlatform: String,
        isSystemDeliveryPlatform: Boolean?,
        orderRemarks: String,
        fetchNumber: String,
        tabCount: Int?,
        consigneeAddress: CustomerConsigneeInfoModel?,
        paperlessRemark: String?,
        isGiftCard: Boolean?,
        refund_version: String?,
        unit: Unit = Unit,
    ): Result<OrderCreateResultModel> = orderCreate(
        shopId, dishItems, orderType, tableId, courierPlatform, isSystemDeliveryPlatform, orderRemarks,
        fetchNumber, tabCount, consigneeAddress, paperlessRemark, isGiftCard, refund_version,
    )

    /** Confirms a new order (its kitchen ticket printed). */
    suspend fun confirmOrder(shopId: String, orderId: String): Result<Any?> = withContext(Dispatchers.IO) {
        // Success returns whatever data the server sent, possibly null; a failure keeps the server
        // msg.
        val model = orderApi.confirmOrder(mapOf("shop_id" to shopId, "order_id" to orderId))
        if (model.code == 0) Result.success(model.data) else Result.failure(CommonApiException(model.msg))
    }

    /**
     * Builds one create request for every order type and sends it to the bar tab service or the
     * order service depending on barTabId.
     */
    suspend fun orderCreate(
        shopId: String,
        items: List<OrderCreateDishModel>,
        orderType: String,
        tableId: String,
        thirdDeliveryPlatform: String,
        isDeliveryPlatformCustomized: Boolean?,
        remark: String,
        pickMealNumber: String,
        numberOfDiners: Int?,
        consigneeInfo: CustomerConsigneeInfoModel?,
        barTabId: String?,
        isGiftCard: Boolean?,
        fareVersion: String?
    ): Result<OrderCreateResultModel> = withContext(Dispatchers.IO) {
        // An orderType of "bar_tab" is sent as type "in-store", and every other value is sent
        // unchanged.
        val params = mutableMapOf<String, Any>(
            "shop_id" to shopId,
            "type" to if (orderType == "bar_tab") "in-store" else orderType,
            "remark" to remark,
            "dishes_items" to items,
            "channel" to "pos"
        )
        // fare_version and bar_tab_id are sent only when non-blank.
        if (!fareVersion.isNullOrBlank()) {
            params["fare_version"] = fareVersion
        }

        if (!barTabId.isNullOrBlank()) {
            params["bar_tab_id"] = barTabId
        }

        when {
            // Only the first true branch runs. A non-blank platform sends third_party_delivery
            // with the pick-up code inside it; otherwise a non-blank pickMealNumber becomes
            // custom_pick_up_code; only when both are blank is table_id sent. For example,
            // platform "", pick code "A12" and table "T5" send custom_pick_up_code "A12" and no
            // table_id.
            thirdDeliveryPlatform.isNotBlank() -> {
                val thirdPartyDelivery = mapOf(
                    "platform" to thirdDeliveryPlatform,
                    "pick_up_code" to pickMealNumber,
                    "platform_type" to if (isDeliveryPlatformCustomized == true) "customized" else "preset"
                )
                params["third_party_delivery"] = thirdPartyDelivery
            }

            thirdDeliveryPlatform.isBlank() && pickMealNumber.isNotBlank() -> {
                params["custom_pick_up_code"] = pickMealNumber
            }

            tableId.isNotBlank() -> {
                params["table_id"] = tableId
            }
        }

        // Diner count and consignee info are added only when non-null.
        numberOfDiners?.let {
            params["number_of_diners"] = it
        }
        consigneeInfo?.let {
            params["consignee_info"] = it
        }
        // As with adding dishes, every create carries is_gratuity_version set to true.
        params["is_gratuity_version"] = true

        // is_gift_card is sent only when the caller gives a value, true or false.
        if (isGiftCard!=null){
            params["is_gift_card"] = isGiftCard
        }

        // 酒吧账单下单走 bar tab 接口
        val response = if (barTabId.isNullOrBlank()) {
            // Both services receive the same map; on the bar tab route it also holds bar_tab_id,
            // and type "in-store" when orderType was "bar_tab".
            orderApi.orderCreate(params)
        } else {
            barTabApi.orderCreate(params)
        }

        // Uses the same mapping as tableOrderAddDishes without the 28018 branch, so any unmatched
        // code, 28018 included, becomes OrderCreateFailedException.
        return@withContext when {
            response.code == 0 && response.data != null -> Result.success(response.data!!)
            response.code == 12015 && response.data?.failed_dishes_items != null -> Result.failure(OrderDishesInvalidException(response.data!!.failed_dishes_items!!))
            response.code == 30017 && response.data?.failed_dishes_items != null -> Result.failure(OrderDishesOutOfStockException(response.data!!.failed_dishes_items!!))
            else -> Result.failure(OrderCreateFailedException())
        }
    }

    suspend fun orderTypeConvert(orderId: String, shopId: String, targetType: String, tableId: String?,
                                 barTabName: String?, numberOfDiners: Int?
    )= withContext(Dispatchers.IO) {
        // The three required fields are always sent; table, bar tab name and diner count are added
        // only when non-null.
        val params = mutableMapOf<String, Any>(
            "order_id" to orderId,
            "shop_id" to shopId,
            "target_type" to targetType
        )

        tableId?.let { params["table_id"] = it }
        barTabName?.let { params["bar_tab_name"] = it }
        numberOfDiners?.let { params["number_of_diners"] = it }

        // Success carries it.data as is, which may be null; a failure has no server message.
        orderApi.orderTypeConvert(params).let {
            if (it.code == 0) {
                Result.success(it.data)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    suspend fun getOrderProcessingCount(shopId: String, staffId: String?): Result<OngoingOrderCountModel> {
        // The status filters are fixed: orders in to_accept or ongoing with UNPAID status. The map
        // is built on the calling thread before the IO switch.
        val params = mutableMapOf<String, Any>(
            "shop_id" to shopId,
            "order_status" to listOf("to_accept", "ongoing"),
            "statuses" to listOf("UNPAID"),
        )
        // staff_id is sent only when given; a null staffId requests the count without a staff
        // filter.
        if (staffId != null) params["staff_id"] = staffId

        return withContext(Dispatchers.IO) {
            val resp = orderApi.getOrderProcessingCount(params)
            if (resp.code == 0 && resp.data != null) {
                Result.success(resp.data!!)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    suspend fun orderPayChannelUpdate(
        checkoutRecordId: String,
        newPayChannel: String,
        originPayChannel: String,
        shopId: String
    ): Result<Any> = withContext(Dispatchers.IO) {
        val resp = orderApi.orderPayChannelUpdate(
            mapOf(
                "origin_pay_channel" to originPayChannel,
                "new_pay_channel" to newPayChannel,
                "checkout_record_id" to checkoutRecordId,
                "shop_id" to shopId,
            )
        )
        // The success value is the code 0. A failure message joins the server msg and reason with
        // a single space.
        if (resp.code == 0) {
            Result.success(resp.code)
        } else {
            Result.failure(CommonApiException(resp.msg + " " + resp.reason))
        }
    }

    /**
     * Same shape and error handling as orderPayChannelUpdate, but it calls the
     * orderChangeChannelUpdate endpoint.
     */
    suspend fun orderChangeChannelUpdate(
        checkoutRecordId: String,
        newPayChannel: String,
        originPayChannel: String,
        shopId: String
    ): Result<Any> = withContext(Dispatchers.IO) {
        val resp = orderApi.orderChangeChannelUpdate(
            mapOf(
                "origin_pay_channel" to originPayChannel,
                "new_pay_channel" to newPayChannel,
                "checkout_record_id" to checkoutRecordId,
                "shop_id" to shopId,
            )
        )
        if (resp.code == 0) {
            Result.success(resp.code)
        } else {
            Result.failure(CommonApiException(resp.msg + " " + resp.reason))
        }
    }
}
