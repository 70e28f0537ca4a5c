package com.fensaren.data.table.model

import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.order.model.detail_v2.PreAuthListItemModel
import java.io.Serializable

/**
 * What the order page (CommonOrderActivity, route "/module_order/common_order", extra "params") is
 * opened for: a dine-in order at a table, a bar tab's order, a take-away / delivery order for a
 * customer, a manual or gift-card order.
 *
 * The callers name the same values in several ways; every name is a constructor parameter and
 * lands in one property: order type (orderType / serviceType / reception_type / type / order_type /
 * identity), table (tableId / table_id, tableNum / table_num, tableName / table_name), bar tab
 * (barTabId / tab_id, barTabName / tab_name / customerName, barTabPreAuthAmount / tab_budget /
 * preAuthAmount, barTabStatus / tab_status, pre_auth_list / barTabPreAuthList) and customer
 * (customerModel / customer / userInfo).
 */
class EmptyPlaceOrderParamsModel(
    orderType: String? = null,
    tableId: String? = null,
    tableNum: String? = null,
    tableName: String? = null,
    barTabId: String? = null,
    barTabName: String? = null,
    barTabPreAuthAmount: Long? = null,
    barTabStatus: String? = null,
    pre_auth_list: List<PreAuthListItemModel>? = null,
    customerModel: CustomerModel? = null,
    peopleDiningNumber: Int? = null,
    isManualOrder: Boolean = false,
    isGiftCard: Boolean = false,
    isForceUpdateData: Boolean = false,
    // the callers' other names for the same values
    serviceType: String? = null,
    reception_type: String? = null,
    type: String? = null,
    order_type: String? = null,
    identity: String? = null,
    table_id: String? = null,
    table_num: String? = null,
    table_name: String? = null,
    tab_id: String? = null,
    tab_name: String? = null,
    customerName: String? = null,
    tab_budget: Long? = null,
    preAuthAmount: Long? = null,
    tab_status: String? = null,
    barTabPreAuthList: List<PreAuthListItemModel>? = null,
    customer: CustomerModel? = null,
    userInfo: CustomerModel? = null,
) : Serializable {
    /** "in-store", "take_away", "self_delivery", "bar_tab" …; null means in-store. */
    var orderType: String? = orderType ?: serviceType ?: reception_type ?: type ?: order_type ?: identity
    var tableId: String? = tableId ?: table_id
    var tableNum: String? = tableNum ?: table_num
    var tableName: String? = tableName ?: table_name
    var barTabId: String? = barTabId ?: tab_id
    var barTabName: String? = barTabName ?: tab_name ?: customerName
    var barTabPreAuthAmount: Long? = barTabPreAuthAmount ?: tab_budget ?: preAuthAmount
    var barTabStatus: String? = barTabStatus ?: tab_status
    var pre_auth_list: List<PreAuthListItemModel>? = pre_auth_list ?: barTabPreAuthList
    var customerModel: CustomerModel? = customerModel ?: customer ?: userInfo
    /** Number of diners; asked for before a dine-in order when the shop requires a guest count. */
    var peopleDiningNumber: Int? = peopleDiningNumber
    var isManualOrder: Boolean = isManualOrder
    var isGiftCard: Boolean = isGiftCard
    var isForceUpdateData: Boolean = isForceUpdateData
}
