package com.fensaren.data.order.model.detail_v4.ext

import com.fensaren.data.order.model.detail_v2.BillTransactionModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.OrderQuantityModel
import com.fensaren.data.order.model.detail_v2.SubOrderDishesModel
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.order.model.detail_v4.OrderDetailV4

fun OrderDetailV4?.isBarTabOrder(): Boolean = !this?.bar_tab_id.isNullOrBlank()

fun OrderDetailV4?.isGiftCardOrder(): Boolean = this?.is_gift_card == true

/** Some of the order was paid through an online (third-party) payment that is refunded online. */
fun OrderDetailV4?.containsPaymentMethods4OnlineRefunds(): Boolean =
    !this?.third_party_payment_info_list.isNullOrEmpty()

/** Every payment transaction of every bill of the order. */
fun OrderDetailV4.flatTransactionList(): List<BillTransactionModel>? =
    bill_list?.flatMap { it.transaction_list.orEmpty() }

/** The order in the older detail shape, for the screens that still take it. */
fun OrderDetailV4.transferToV3(): OrderDetailModel = OrderDetailModel(
    orderId = order_id,
    orderType = type.orEmpty(),
    status = status.orEmpty(),
    origin = origin.orEmpty(),
    pickUpCode = pick_up_code,
    create_at = create_at,
    table = table,
    flag = flag,
    quantity = OrderQuantityModel(number_of_diners = number_of_diners),
    fare = fare,
    payment = payment,
    bar_tab_id = bar_tab_id,
    bar_tab_info = bar_tab_info,
    is_gift_card = is_gift_card,
    billList = bill_list,
    third_party_payment_info_list = third_party_payment_info_list,
    hisSubOrders = sub_order_list?.map {
        SubOrderModel(
            id = it.id,
            parent_order_id = order_id,
            remark = it.remark,
            create_at = it.create_at,
            dishesItems = SubOrderDishesModel(items = it.dishes_items, total = it.dishes_items.size),
        )
    },
)
