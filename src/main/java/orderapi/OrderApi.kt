/*
 * Declares the order service endpoints as Retrofit suspend functions. Callers either build a Map
 * body or pass ids as path and query values, and each reply is decoded into BaseModel, with lists
 * nested in BaseListModel. Because these are suspend functions returning the body type, Retrofit
 * throws HttpException on a non-2xx reply and an IOException on network failure, so callers must
 * catch both. Several paths are declared twice under different names, sometimes differing only in
 * an Any versus Any? payload type. The interface holds no state and needs no call order. Paths
 * have no leading slash, so Retrofit resolves them against the base URL's path.
 */
package orderapi

import com.fensaren.data.checkout.model.CheckoutOrderDetailModel
import com.fensaren.data.order.model.NewOnlineOrderItemModel
import com.fensaren.data.order.model.OngoingOrderCountModel
import com.fensaren.data.order.model.OnlineOrderDetailModel
import com.fensaren.data.order.model.OrderCancelResultModel
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.model.OrderPinOngoingOrderListModel
import com.fensaren.data.order.model.UnclosedOrdersModel
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.data.order.model.detail_v2.BillRefundResultModel
import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.data.order.model.detail_v2.OrderBillModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.order.model.detail_v4.OrderOperationModel
import com.fensaren.data.order.model.transaction.OrderTransactionDetailModel
import com.fensaren.data.order.model.transaction.OrderTransactionItemModel
import com.fensaren.data.ws.model.OrderTypeConvertExtraData
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_order.common.request.model.OrderCalculateModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The in-store order service of the shop's backend: place orders and add dishes, order details,
 * sub-orders (QR / kiosk rounds), cancel, refund, bills, transactions and the order lists.
 * Every call carries the same two header entries as the other services.
 */
@JvmSuppressWildcards
interface OrderApi {

    // ---- placing orders ----

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order/create")
    suspend fun orderCreate(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderCreateResultModel>

    /**
     * Takes the same kind of Map body as orderCreate but decodes the reply into
     * OrderCalculateModel; the path differs only in its last segment.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order/calculate")
    suspend fun orderCalculate(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderCalculateModel>

    /**
     * Shares its path, body type and result type with tableOrderAddDishes below, so a change to
     * this endpoint affects the callers of both names.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/table_order/dishes/add")
    suspend fun addDishes(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderCreateResultModel>

    /**
     * Twin of addDishes, with an identical path, body and result.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/table_order/dishes/add")
    suspend fun tableOrderAddDishes(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderCreateResultModel>

    /**
     * The payload is typed Any?, so the reply carries nothing typed beyond the BaseModel wrapper.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order/number_of_diners/update")
    suspend fun updateNumberOfDiners(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>

    /**
     * Shares its path with updateDishesOpenPrice; the two differ only in declaring the payload
     * Any? here and Any there.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order/dishes/open_price/update")
    suspend fun updateOpenPrice(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>

    /**
     * Same endpoint as updateOpenPrice, declared with a non-null payload type.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order/dishes/open_price/update")
    suspend fun updateDishesOpenPrice(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * A GET whose ids go into the query string, so Retrofit URL-encodes each value and appends it.
     * For example, orderId "A 1" is sent as order_id=A%201.
     */
    @GET("orderpin/order/b/v1/order/dishes/open_price/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getOpenPriceList(@Query("order_id") orderId: String, @Query("shop_id") shopId: String): BaseModel<BaseListModel<OpenPriceListModel>>

    /**
     * The reply is typed with OrderTypeConvertExtraData from the ws model package, so this HTTP
     * reply and that package share one class.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order/type/convert")
    suspend fun orderTypeConvert(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderTypeConvertExtraData>

    /**
     * Same path, body and result type as orderTypeConvert; only the name differs.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order/type/convert")
    suspend fun convertOrderType(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderTypeConvertExtraData>

    // ---- order details ----

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v2/table_order/detail")
    suspend fun getTableParentOrderDetail(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderDetailModel>

    /**
     * Unlike getTableParentOrderDetail, this path has no table_order segment, but both decode into
     * OrderDetailModel.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v2/order/detail")
    suspend fun getDeliveryParentOrderDetail(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderDetailModel>

    /**
     * The v4 detail decodes into OrderDetailV4, a class separate from the v2 OrderDetailModel, so
     * v2 and v4 callers handle different models.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v4/order/detail")
    suspend fun getOrderDetailV4(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderDetailV4>

    /**
     * GET form of the v4 detail. orderId fills the {order_id} segment, URL-encoded so that an id
     * containing '/' stays one segment, and shopId goes in the query.
     */
    @GET("orderpin/order/b/v4/order/detail/{order_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getOrderDetailByOrderIdV4(@Path("order_id") orderId: String, @Query("shop_id") shopId: String): BaseModel<OrderDetailV4>

    /**
     * POST form of this call. A GET overload with the same name further down takes orderId and
     * shopId as Strings, and Kotlin picks between the two by argument types.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/checkout/order/detail")
    suspend fun getCheckoutOrderDetail(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<CheckoutOrderDetailModel>

    /**
     * Takes only the order id, in the path, with no shop id, unlike the in-store v4 GET.
     */
    @GET("orderpin/order/b/v1/online_order/detail/{order_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getOnlineOrderDetail(@Path("order_id") orderId: String): BaseModel<OnlineOrderDetailModel>

    /**
     * Overloaded like getCheckoutOrderDetail: passing a Map posts this body, while passing two
     * Strings calls the GET form below.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order/bill/list")
    suspend fun getBillListByOrderId(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<OrderBillModel>>

    // ---- sub-orders (QR / kiosk rounds) ----

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/sub_order/detail")
    suspend fun newSuborderDetail(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<SubOrderModel>

    /**
     * GET form of newSuborderDetail. Both decode into SubOrderModel, but this one puts the id in
     * the path and the shop in the query.
     */
    @GET("orderpin/order/b/v1/sub_order/detail/{order_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getSubOrderDetail(@Path("order_id") orderId: String, @Query("shop_id") shopId: String): BaseModel<SubOrderModel>

    /**
     * The body parameter is named data rather than params. Retrofit ignores parameter names, so
     * this changes nothing in the request.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/sub_order/cancel")
    suspend fun cancelSubOrder(@Body data: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>

    /**
     * Posts to cancel_batch. cancelAllSubOrders shares the path and differs only by the Any?
     * versus Any payload type.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/sub_order/cancel_batch")
    suspend fun cancelAllSubOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>

    /**
     * Twin of cancelAllSubOrder, with a non-null payload type.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/sub_order/cancel_batch")
    suspend fun cancelAllSubOrders(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Confirms a single sub-order; the batch form, confirm_batch, is declared twice below.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/sub_order/confirm")
    suspend fun confirmSubOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Same path as confirmAll, but this one declares the payload Any?.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/sub_order/confirm_batch")
    suspend fun confirmAllSubOrders(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>

    /**
     * Twin of confirmAllSubOrders, with the payload typed Any.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/sub_order/confirm_batch")
    suspend fun confirmAll(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * markAbnormal below uses the same path; only the name and the payload nullability differ.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/sub_order/mark_abnormal")
    suspend fun markSubOrderAbnormal(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>

    /**
     * Same endpoint as markSubOrderAbnormal.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/sub_order/mark_abnormal")
    suspend fun markAbnormal(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * subOrderMarkNormal below uses the same mark_normal path, with a non-null payload type.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/sub_order/mark_normal")
    suspend fun markSubOrderNormal(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>

    /**
     * Same endpoint as markSubOrderNormal.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/sub_order/mark_normal")
    suspend fun subOrderMarkNormal(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    // ---- operations ----

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order/urge")
    suspend fun orderUrge(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Same body type as orderUrge, but under the online_order path segment instead of order.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/online_order/urge")
    suspend fun orderUrgeOnline(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Prints through the order path, while the two methods below use the in_store_order path.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order/kitchen_receipt/print")
    suspend fun sendKitchenReceiptPrint(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Shares the in_store_order print path with printKitchenReceipt, which differs only in its
     * payload type.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/in_store_order/kitchen_receipt/print")
    suspend fun sendKitchenReceiptPrintInStore(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Twin of sendKitchenReceiptPrintInStore, with the payload typed Any?.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/in_store_order/kitchen_receipt/print")
    suspend fun printKitchenReceipt(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>

    /**
     * The path is the same whatever the operation, so the body the caller builds must carry which
     * operation to run. The reply decodes into OrderOperationModel.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order/operate")
    suspend fun operateOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderOperationModel>

    /**
     * The online_order operate path, also declared as operateStoreOrder below; both decode into
     * OrderOperationModel.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/online_order/operate")
    suspend fun onlineOrderOperateOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderOperationModel>

    /**
     * Posts to the online_order operate path, the same one that onlineOrderOperateOrder uses.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/online_order/operate")
    suspend fun operateStoreOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderOperationModel>

    /**
     * The only call here under orderpin/delivery and a v2 segment; every other path in this
     * interface starts with orderpin/order.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/delivery/b/v2/order/action")
    suspend fun actionForDeliveryOrderV2(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order/assign_to_employee")
    suspend fun assignToEmployee(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>

    /**
     * Decodes into OrderCancelResultModel. Sub-order cancels use the separate sub_order paths
     * above.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order/cancel")
    suspend fun orderCancel(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderCancelResultModel>

    // ---- refunds and payments ----

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order/bill/refund")
    suspend fun orderBillRefund(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BillRefundResultModel>

    /**
     * Sends the Map as the body and billId as a bill_id query value, so one request carries data
     * in both the URL and the body.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order/refund")
    suspend fun orderRefund(@Body params: Map<String, @JvmSuppressWildcards Any?>, @Query("bill_id") billId: String): BaseModel<Any?>

    /**
     * The refund_online variant of the bill refund. Unlike orderBillRefund, it decodes no
     * BillRefundResultModel, only an Any payload.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order/bill/refund_online")
    suspend fun refundBill(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Online counterpart of orderRefund, but with no bill_id query value: everything goes in the
     * body.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order/refund_online")
    suspend fun refund(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Shares the checkout_record path group with orderChangeChannelUpdate below, which updates
     * change_channel instead of pay_channel.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/checkout_record/pay_channel/update")
    suspend fun orderPayChannelUpdate(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/checkout_record/change_channel/update")
    suspend fun orderChangeChannelUpdate(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Decodes into OrderTransactionDetailModel, while getTransactionList returns
     * OrderTransactionItemModel entries.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/transaction/detail")
    suspend fun getTransactionDetail(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderTransactionDetailModel>

    // ---- counts and lists ----

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order/unclosed/count")
    suspend fun getCheckUnclosedOrdersCount(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<UnclosedOrdersModel>

    /**
     * GET form of the unclosed count. shopId is a path segment, and Retrofit writes the Boolean
     * with toString(), so the query is _bootstrap=true or _bootstrap=false.
     */
    @GET("orderpin/order/b/v1/order/unclosed/count/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getUnclosedOrdersCount(@Path("shop_id") shopId: String, @Query("_bootstrap") bootstrap: Boolean): BaseModel<UnclosedOrdersModel>

    /**
     * The unsettled transaction count reuses UnclosedOrdersModel as its reply type, so this count
     * and the unclosed order count decode into the same class.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/transaction/unsettled/count")
    suspend fun getUnSettledTransactionCount(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<UnclosedOrdersModel>

    /**
     * Decodes into OngoingOrderCountModel, not the UnclosedOrdersModel used by the counts just
     * above.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order/processing/count")
    suspend fun getOrderProcessingCount(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OngoingOrderCountModel>

    /**
     * The ongoing list arrives as one OrderPinOngoingOrderListModel, not inside BaseListModel like
     * the history lists below.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order/ongoing/list")
    suspend fun getOngoingOrderList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderPinOngoingOrderListModel>

    /**
     * The in-store history yields OrderItemModel entries inside BaseListModel; which entries come
     * back depends only on the keys in the body map.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order/history/list")
    suspend fun getOrderList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<OrderItemModel>>

    /**
     * The online history uses NewOnlineOrderItemModel items in the same BaseListModel wrapper.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/online_order/history/list")
    suspend fun getOnlineOrderList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<NewOnlineOrderItemModel>>

    /**
     * Transaction list entries are OrderTransactionItemModel; getTransactionDetail decodes a
     * single transaction into a different class.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/transaction/list")
    suspend fun getTransactionList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<OrderTransactionItemModel>>

    // ---- the same endpoints taking the ids as query values, as some request helpers call them ----

    @GET("orderpin/order/b/v1/checkout/order/detail")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getCheckoutOrderDetail(@Query("order_id") orderId: String, @Query("shop_id") shopId: String): BaseModel<CheckoutOrderDetailModel>

    /**
     * Counterpart of getTableParentOrderDetail with the same path and OrderDetailModel reply, but
     * with order_id and shop_id in the query instead of a body.
     */
    @GET("orderpin/order/b/v2/table_order/detail")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getParentOrderDetailTable(@Query("order_id") orderId: String, @Query("shop_id") shopId: String): BaseModel<OrderDetailModel>

    /**
     * Counterpart of getDeliveryParentOrderDetail in the same query form.
     */
    @GET("orderpin/order/b/v2/order/detail")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getParentOrderDetail(@Query("order_id") orderId: String, @Query("shop_id") shopId: String): BaseModel<OrderDetailModel>

    /**
     * GET overload of getBillListByOrderId; a call with two Strings lands here rather than on the
     * Map version.
     */
    @GET("orderpin/order/b/v1/order/bill/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getBillListByOrderId(@Query("order_id") orderId: String, @Query("shop_id") shopId: String): BaseModel<BaseListModel<OrderBillModel>>

    /** Marks a new order confirmed once its kitchen ticket printed. */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/order/confirm")
    suspend fun confirmOrder(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>
}
