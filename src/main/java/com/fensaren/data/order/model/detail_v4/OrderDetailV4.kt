/*
 * Plain mutable data classes for an order in the detail_v4 shape. They reuse detail_v2 models for
 * the fare, payment, table, flags, bar tab and bills, and add their own sub-order, address,
 * invoice and cancel types. Every property has a default, so each class can be built with no
 * arguments. Only fare and a sub-order's dishes_items are non-null, defaulting to an empty
 * OrderDetailFareModel and an empty list. transferToV3 copies most of these fields into an
 * OrderDetailModel, turning each OrderDetailV4SubOrder into a SubOrderModel.
 */
package com.fensaren.data.order.model.detail_v4

import com.fensaren.data.order.model.detail_v2.BarTabInfoModel
import com.fensaren.data.order.model.detail_v2.BillCustomerModel
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.model.detail_v2.OrderDetailFareModel
import com.fensaren.data.order.model.detail_v2.OrderFlagModel
import com.fensaren.data.order.model.detail_v2.OrderPaymentModel
import com.fensaren.data.order.model.detail_v2.OrderTableModel
import com.fensaren.data.order.model.detail_v2.ThirdPartyPaymentInfoList

/**
 * The fourth version of the order detail, used by the order history: the order with its bills
 * listed in bill_list and its sub-orders in sub_order_list, plus the four status fields.
 */
data class OrderDetailV4(
    var order_id: String = "",
    var type: String? = null,
    var status: String? = null,
    var orderStatus: String? = null,
    var mealPrepareStatus: String? = null,
    var paidStatus: String? = null,
    var fulfillmentStatus: String? = null,
    var origin: String? = null,
    var order_by: String? = null,
    var pick_up_code: String? = null,
    var create_at: Long? = null,
    var reminder_due_date: Long? = null,
    var number_of_diners: Int? = null,
    var is_gift_card: Boolean? = null,
    var bar_tab_id: String? = null,
    var bar_tab_info: BarTabInfoModel? = null,
    var table: OrderTableModel? = null,
    var flag: OrderFlagModel? = null,
    var fare: OrderDetailFareModel = OrderDetailFareModel(),
    var payment: OrderPaymentModel? = null,
    var customer: BillCustomerModel? = null,
    var address: OrderDetailV4Address? = null,
    var invoice_info: OrderDetailV4InvoiceInfo? = null,
    var cancel_info: OrderDetailV4CancelInfo? = null,
    var third_party_payment_info_list: List<ThirdPartyPaymentInfoList>? = null,
    var bill_list: List<OrderDetailBillModel>? = null,
    var sub_order_list: List<OrderDetailV4SubOrder>? = null,
)

/**
 * One sub-order of the order. transferToV3 sets its parent_order_id from the enclosing order_id
 * and takes dishes_items.size as the dish total, so a sub-order with no dish lines gets a total of
 * 0.
 */
data class OrderDetailV4SubOrder(
    var id: String = "",
    var type: String? = null,
    var remark: String? = null,
    var create_at: Long? = null,
    var dishes_items: List<DishesItem> = emptyList(),
)

/**
 * Name, phone and address text of the order, any of which may be null; transferToV3 does not copy
 * this into the older shape.
 */
data class OrderDetailV4Address(
    var name: String? = null,
    var phone: String? = null,
    var address: String? = null,
)

/**
 * Invoice status and number. Like the address and cancel info, transferToV3 leaves it out of the
 * OrderDetailModel it builds.
 */
data class OrderDetailV4InvoiceInfo(
    var status: String? = null,
    var invoice_number: String? = null,
)

/**
 * Who cancelled the order, why and when; all three are nullable, so an uncancelled order can leave
 * them null.
 */
data class OrderDetailV4CancelInfo(
    var reason: String? = null,
    var cancel_by: String? = null,
    var cancel_at: Long? = null,
)

/** The reply of an order operation (accept, ready, complete ...): the order's new status. */
data class OrderOperationModel(
    var order_id: String? = null,
    var status: String? = null,
    var orderStatus: String? = null,
    var mealPrepareStatus: String? = null,
    var paidStatus: String? = null,
    var fulfillmentStatus: String? = null,
)
