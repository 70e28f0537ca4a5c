/*
 * Mutable holder for order, shop and email strings defaulting to empty, plus three nullable
 * optional fields; the getters return the fields as stored.
 */
package com.fensaren.module_checkout.view_model

data class OrderSendEmailReceiptModel(
    var order_id: String = "",
    var shop_id: String = "",
    var email: String = "",
    var customer_name: String? = null,
    var extend_id: String? = null,
    var paper_type: String? = null
) {
    fun getCustomerName(): String? = customer_name
    fun getOrderId(): String = order_id
    fun getShopId(): String = shop_id
    fun getExtendId(): String? = extend_id
    fun getPaperType(): String? = paper_type
}
