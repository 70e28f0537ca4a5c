package com.fensaren.data.order.model.detail_v4.ext

import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.table.model.GiftCardInfoModel

/**
 * The gift cards the order sold: dish lines of its sub-orders (or, when none are listed, of its
 * bills) whose gift card's operate_type is "sales".
 */
fun OrderDetailV4.getGiftCardModels(): List<GiftCardInfoModel> {
    val fromSubOrders = sub_order_list.orEmpty().flatMap { it.dishes_items }.mapNotNull { it.gift_card_info }
    val cards = fromSubOrders.ifEmpty {
        bill_list.orEmpty().flatMap { it.dishes_list.orEmpty() }.mapNotNull { it.gift_card_info }
    }
    return cards.filter { it.operate_type == "sales" }.distinctBy { it.card_number.ifEmpty { it.toString() } }
}

/**
 * Whether the order detail offers "send card number": a paid (or partly refunded) order that
 * sold gift cards, whose numbers can be sent to the customer.
 */
fun OrderDetailV4.showSendCardNumber(): Boolean =
    (status == "PAID" || status == "REFUNDED") && getGiftCardModels().isNotEmpty()
