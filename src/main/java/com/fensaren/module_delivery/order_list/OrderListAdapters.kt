package com.fensaren.module_delivery.order_list

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.delivery.go_food.GoFoodCache
import com.fensaren.data.delivery.go_food.GoFoodRepository
import com.fensaren.data.delivery.go_food.getNewOrderIds
import com.fensaren.data.delivery.go_food.model.OrderListPushModel
import com.fensaren.data.delivery.go_food.model.OrderType
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.common.ext.getAndPushShopeeOrderList
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.grab_food.repository.VeltaLiaRepository
import com.fensaren.module_delivery.order_list.model.OrderQuantityModel
import com.fensaren.module_delivery.shopee_food.repository.ShopeeFoodRepository

// The order list's calls under the names its helpers use.

internal val DeliveryOrderListViewModel.gofoodRepo: GoFoodRepository
    get() = goFoodRepository
internal val DeliveryOrderListViewModel.shopeeRepo: ShopeeFoodRepository
    get() = shopeeFoodRepository
internal val DeliveryOrderListViewModel.veltaLiaRepo: VeltaLiaRepository
    get() = veltaLiaRepository
internal val DeliveryOrderListViewModel.shopRepo: ShopRepository
    get() = shopRepository
internal val DeliveryOrderListViewModel.userRepo: UserRepository
    get() = userRepository

/** The order counts per status for the list query [params]. */
internal suspend fun DeliveryRepository.getOrderQuantity(params: Map<String, Any>): OrderQuantityModel? =
    getDeliveryCountList(params)

/** Pushes the GoFood orders awaiting acceptance for the POS shop [shopId] to the backend. */
internal suspend fun GoFoodRepository.queryOrderList(shopId: String, type: OrderType) =
    requestAndPushOrderList(shopId, orderType = type)

/** Fetches the GoFood order [orderId] again and pushes it to the backend. */
internal suspend fun GoFoodRepository.updateOrderState(shopId: String, version: Int, orderId: String, force: Boolean) =
    requestOrderDetailAndPush(shopId, version, orderId, force)

/** Reads the merchant's GoFood restaurant again (restaurant uuid and acceptance mode). */
internal suspend fun GoFoodRepository.getStoreIDByShopID2() = merchantConfig()

/** The orders the backend asks an update for, by the GoFood restaurant. */
internal suspend fun GoFoodRepository.fetchNewOrderList(): BaseModel<OrderListPushModel>? =
    com.fensaren.data.delivery.common.net.request {
        goFoodApi.getNewOrderIds(mapOf("third_party_store_id" to GoFoodCache.getStoreId()))
    }

/** Reads the merchant's VeltaLia store again and keeps its merchant id. */
internal suspend fun VeltaLiaRepository.getStoreIDByShopID2() {
    getShopInfo()?.merchant?.merchantId?.let { app.veltalia.VeltaLiaUserUtil.saveMerchantId(it) }
}

/** The scheduled (far-future) VeltaLia orders, pushed to the backend. */
internal suspend fun VeltaLiaRepository.getPlacedFarFutureOrderList() = getUpcomingOrderList()

/** The response as JSON. */
internal fun BaseModel<*>.toJSONString(): String = GsonUtils.toJson(this)

/** Fetches the ShopeeFood order lists page by page and pushes them, with the helpers' argument names. */
internal suspend fun DeliveryOrderListViewModel.getAndPushShopeeOrderList(
    shopeeFoodRepository: ShopeeFoodRepository,
    tag: String,
    fetchShopeeOrders: suspend (String, Long) -> String,
) = getAndPushShopeeOrderList(shopeeFoodRepository, orderType = tag, requestShopeeOrder = fetchShopeeOrders)

/** A message posted on the EventBus: [getModel_name] says what [getContent] holds. */
class Model {
    private var name: String = ""
    private var text: String = ""

    fun setModel_name(modelName: String) {
        name = modelName
    }

    fun getModel_name(): String = name

    fun setContent(content: String) {
        text = content
    }

    fun getContent(): String = text
}

/** Pushes the order's raw ShopeeFood detail to the backend. */
internal suspend fun ShopeeFoodRepository.pushShopeeFoodOrderDetail(
    orderModel: com.fensaren.module_delivery.common.model.OrderIdModel,
    orderDetailRaw: String?,
) = pushShopeeFoodOrderDetail(orderIdModel = orderModel, originData = orderDetailRaw)
