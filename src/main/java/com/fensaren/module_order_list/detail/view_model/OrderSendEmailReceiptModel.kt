/*
 * Carries five receipt fields for an order, with hand-written toString, hashCode and equals that
 * cover all five properties. order_id and shop_id default to empty strings and can never be null,
 * while the other three default to null. Two instances are equal exactly when all five values
 * match, and equal instances always get the same hash code.
 */
package com.fensaren.module_order_list.detail.view_model

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class OrderSendEmailReceiptModel(
    val order_id: String = "",
    val shop_id: String = "",
    val customer_name: String? = null,
    val extend_id: String? = null,
    val paper_type: String? = null
) {
    /**
     * Returns a string representation of the object.
     */
    override fun toString(): String {
        // A null optional property prints as the text null, for example customer_name=null.
        return buildString {
            append("OrderSendEmailReceiptModel(order_id=")
            append(this@OrderSendEmailReceiptModel.order_id)
            append(", shop_id=")
            append(this@OrderSendEmailReceiptModel.shop_id)
            append(", customer_name=")
            append(this@OrderSendEmailReceiptModel.customer_name)
            append(", extend_id=")
            append(this@OrderSendEmailReceiptModel.extend_id)
            append(", paper_type=")
            append(this@OrderSendEmailReceiptModel.paper_type)
            append(')')
        }
    }

    /**
     * Returns a hash code value of the object.
     */
    override fun hashCode(): Int {
        // Starts from order_id and folds in each later property with a multiplier of 31, so the
        // property order affects the result and overflow simply wraps.
        var result = this@OrderSendEmailReceiptModel.order_id.hashCode()
        result = 31 * result + this@OrderSendEmailReceiptModel.shop_id.hashCode()
        // A null optional property adds 0. With all three null the result is 31⁴·hash(order_id) +
        // 31³·hash(shop_id).
        result =
            31 * result + (this@OrderSendEmailReceiptModel.customer_name?.hashCode() ?: 0)
        result = 31 * result + (this@OrderSendEmailReceiptModel.extend_id?.hashCode() ?: 0)
        return 31 * result + (this@OrderSendEmailReceiptModel.paper_type?.hashCode() ?: 0)
    }

    /**
     * Returns true if the [other] value is equal to this object.
     */
    override operator fun equals(other: Any?): Boolean {
        // The same instance is equal without comparing fields.
        if (this === other) return true
        // Null and any other type are never equal.
        if (other !is OrderSendEmailReceiptModel) return false
        // String != compares contents, and for the optional fields null matches only null.
        if (this.order_id != other.order_id) return false
        if (this.shop_id != other.shop_id) return false
        if (this.customer_name != other.customer_name) return false
        if (this.extend_id != other.extend_id) return false
        return this.paper_type == other.paper_type
    }
}
