/*
 * Builds the request parameter maps for the order list, pending-order, third-party and order
 * search queries; none of the four functions reads anything from the OrderRepository receiver.
 * Each one starts from the shop id and paging keys, then adds a filter only when its argument is
 * non-null and non-blank, or non-empty, or a timestamp above zero. The pending-orders builder
 * fills two inner maps, one for order-pin orders and one for third-party orders, and nests them
 * under the top-level map. No state is shared between calls, and each call returns a new map.
 */
package order.query

import com.fensaren.data.order.model.FilterSubType
import com.fensaren.data.order.repository.OrderRepository

/**
 * 构建订单查询参数
 */
/**
 * Build the request parameters.
 */
fun OrderRepository.buildOrderQuery(
    shopId: String,
    keyword: String? = null,
    orderType: String? = null,
    orderTypes: List<String>? = null,
    statusList: List<String>? = null,
    paymentMethods: List<String>? = null,
    payChannels: List<String>? = null,
    staffId: String? = null,
    pageNum: Int = 1,
    pageSize: Int = 20,
    createAtStart: Long?,
    createAtEnd: Long?,
    edcTypes: List<String>? = null
): Map<String, Any> {
    // Values are typed Any because one map mixes strings, ints, booleans, longs and lists.
    val params = mutableMapOf<String, Any>()

    // 基础参数
    params["shop_id"] = shopId
    // pageNum and pageSize are copied without a range check, so the defaults of 1 and 20 apply
    // only when the caller omits them.
    params["page_num"] = pageNum
    params["page_size"] = pageSize

    // 固定参数
    params["is_contains_delivery_order"] = true

    // 可选参数
    if (!staffId.isNullOrBlank()) {
        params["staff_id"] = staffId
    }

    if (!keyword.isNullOrBlank()) {
        params["keyword"] = keyword
    }

    // A single orderType is wrapped as a one-element list under the same order_types key that
    // orderTypes uses below. If both are given, the orderTypes branch overwrites it, so orderType
    // "a" with orderTypes ["b","c"] sends ["b","c"].
    if (!orderType.isNullOrBlank()) {
        params["order_types"] = listOf(orderType)
    }

    // 处理状态列表
    if (!statusList.isNullOrEmpty()) {
        params["statuses"] = statusList
    }

    // 处理订单类型
    if (!orderTypes.isNullOrEmpty()) {
        params["order_types"] = orderTypes
    }

    // 处理支付方式
    if (!paymentMethods.isNullOrEmpty()) {
        params["payment_methods"] = paymentMethods
    }

    if (!payChannels.isNullOrEmpty()) {
        params["pay_channels"] = payChannels
    }

    // 创建时间-开始筛选
    if (createAtStart != null && createAtStart > 0) {
        // Only positive timestamps are sent; null, zero or negative values leave the bound out, so
        // 0 acts as no filter.
        params["create_at_start"] = createAtStart
    }

    // 创建时间-结束筛选
    if (createAtEnd != null && createAtEnd > 0) {
        params["create_at_end"] = createAtEnd
    }

    //Filter for edc type
    if (!edcTypes.isNullOrEmpty()) {
        params["edc_types"] = edcTypes
    }

    return params
}

/**
 * 构建 Pending Orders 的查询参数
 */
fun OrderRepository.buildPendingOrdersQuery(
    shopId: String,
    keyword: String? = null,
    isSearch: Boolean = false,
    orderType: FilterSubType? = null,
    staffId: String? = null,
    pageNum: Int = 1,
    pageSize: Int = 30,
): Map<String, Any> {
    val params = mutableMapOf<String, Any>()
    // These two maps are filled on their own and then stored as values in params, which itself
    // carries only is_search, page_size, keyword and the nested maps.
    val orderPinParam = mutableMapOf<String, Any>()
    val thirdPartyParam = mutableMapOf<String, Any>()

    orderPinParam.apply {
        put("shop_id", shopId)
        put("page_num", pageNum)
        put("page_size", pageSize)
        put("order_status", listOf("to_accept", "ongoing"))
        put("statuses", listOf("UNPAID"))
        // A null orderType is not TypeAll, so it enters the when and falls to else, which sends an
        // empty order_types list. Only TypeAll leaves the key out.
        if(orderType != FilterSubType.TypeAll) {
            when(orderType) {
                FilterSubType.TypeDineIn -> put("order_types", listOf("in-store"))
                FilterSubType.TypeTakeAway -> put("order_types", listOf("take-away"))
                FilterSubType.TypeDelivery -> put("order_types", listOf("self_delivery"))
                FilterSubType.DeliverySelfPickUp -> put("order_types", listOf("self_pick_up"))
                else -> put("order_types", emptyList<String>())                
            }
        }
    }
    thirdPartyParam.apply {
        put("shop_id", shopId)
        // The third-party page is always 1 whatever pageNum is, while page_size still follows
        // pageSize.
        put("page_num", 1)
        put("page_size", pageSize)
        put("platform_list", listOf("all"))
        put("status_list", listOf("to_accept", "upcoming", "preparing", "ready", "out_of_delivery"))
        put("is_only_thirdparty", true)
    }
    //setting for  top level params
    params.put("is_search", isSearch)
    params.put("page_size", pageSize)

    // 可选参数
    if (!keyword.isNullOrBlank()) {
        params["keyword"] = keyword
        orderPinParam["keyword"] = keyword
        // The third-party map uses the key keywords, while the top-level and order-pin maps use
        // keyword.
        thirdPartyParam["keywords"] = keyword
    }

    // 员工筛选
    if (null != staffId) {
        // staffId is only null-checked, so a blank string is still sent in both nested maps.
        orderPinParam["staff_id"] = staffId
        thirdPartyParam["staff_id"] = staffId
    }

    // 处理 orderpin_list_params
    params["orderpin_list_params"] = orderPinParam

    // 处理 third_party_list_params
    // 根据 orderType 调整参数
    if (null != orderType && orderType != FilterSubType.TypeAll) {
        // third_party_list_params is set only for null, TypeAll, TypeDelivery and
        // DeliverySelfPickUp. Any other type, such as TypeDineIn or TypeTakeAway, matches neither
        // inner branch, so that key is absent from the result.
        if (orderType == FilterSubType.TypeDelivery) {
            // TypeDelivery 时使用 self_delivery 和 platform_delivery
            thirdPartyParam["delivery_method"] =
                listOf("self_delivery", "platform_delivery")
            // For TypeDelivery the third-party map asks for both delivery methods, while the
            // order-pin map above sends only self_delivery.
            params["third_party_list_params"] = thirdPartyParam
        } else if(orderType == FilterSubType.DeliverySelfPickUp) {
            thirdPartyParam["delivery_method"] =
                listOf("self_pick_up")
            params["third_party_list_params"] = thirdPartyParam
        }
    } else {
        // 其他情况正常传递 third_party_list_params
        params["third_party_list_params"] = thirdPartyParam
    }
    return params
}

/**
 * 构建第三方订单查询参数
 */
fun OrderRepository.buildThirdPartyOrdersQuery(
    shopId: String,
    isOnlyThirdparty: Boolean,
    keyword: String? = null,
    statusList: List<String>? = null,
    deliveryMethod: String? = null,
    order_at_start: Long? = null,
    order_at_end: Long? = null,
    pageNum: Int = 1,
    pageSize: Int = 20
): Map<String, Any> {
    val params = mutableMapOf<String, Any>()

    // 基础参数
    params["shop_id"] = shopId
    params["page_num"] = pageNum
    params["page_size"] = pageSize
    // When false, the map also sends platforms with the single entry orderpin next to
    // is_only_thirdparty.
    if (isOnlyThirdparty) {
        params["is_only_thirdparty"] = true
    } else {
        // 不是只有第三方订单，则还需要包含厂商订单。
        params["is_only_thirdparty"] = false
        params["platforms"] = listOf("orderpin")
    }

    // 可选参数
    if (!keyword.isNullOrBlank()) {
        params["keyword"] = keyword
    }

    if (!statusList.isNullOrEmpty()) {
        // This builder sends the list under status, whereas buildOrderQuery uses statuses.
        params["status"] = statusList
    }

    if (!deliveryMethod.isNullOrBlank()) {
        params["delivery_method"] = deliveryMethod
    }

    // 时间筛选
    if (order_at_start != null && order_at_start > 0) {
        params["order_at_start"] = order_at_start
    }

    if (order_at_end != null && order_at_end > 0) {
        params["order_at_end"] = order_at_end
    }

    return params
}

/**
 * 构建订单搜索查询参数
 */
fun OrderRepository.buildOrderSearchQuery(
    shopId: String,
    keyword: String? = null,
    payChannel: String? = null,
    paySubChannel: String? = null,
    staffId: String? = null,
    status: String? = null,
    statusList: List<String>? = null,
    tipsEnterStatus: String? = null,
    timeAtSort: String? = null,
    pageNum: Int = 1,
    pageSize: Int = 20,
    updateAtStart: Long?, // 更新时间开始
    updateAtEnd: Long?, // 更新时间结束
    edcType: String? = null
): Map<String, Any> {
    val params = mutableMapOf<String, Any>()

    // 基础参数
    params["shop_id"] = shopId
    params["page_num"] = pageNum
    params["page_size"] = pageSize

    // 可选参数
    if (!keyword.isNullOrBlank()) {
        params["keyword"] = keyword
    }

    if (!payChannel.isNullOrBlank()) {
        params["pay_channel"] = payChannel
    }

    if (!paySubChannel.isNullOrBlank()) {
        params["pay_sub_channel"] = paySubChannel
    }

    if (!staffId.isNullOrBlank()) {
        params["staff_id"] = staffId
    }

    if (!status.isNullOrBlank()) {
        params["status"] = status
    }

    statusList?.let {
        // Unlike the other list filters, statusList is sent whenever it is non-null, so an empty
        // list still adds status_list.
        params["status_list"] = it
    }

    if (!tipsEnterStatus.isNullOrBlank()) {
        params["tips_status"] = tipsEnterStatus
    }

    if (!timeAtSort.isNullOrBlank()) {
        params["time_at_sort"] = timeAtSort
    }

    // 时间筛选
    if (updateAtStart != null && updateAtStart > 0) {
        params["update_at_start"] = updateAtStart
    }

    if (updateAtEnd != null && updateAtEnd > 0) {
        params["update_at_end"] = updateAtEnd
    }

    //Set up filter for edc transaction type
    if (null != edcType) {
        // edcType is only null-checked, so a blank value is still sent as edc_type.
        params["edc_type"] = edcType
    }

    return params
}
