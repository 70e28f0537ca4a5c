/*
 * Returns null as the content type for every index, after reading the item at that index.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.model.PaymentModel

class PaymentMethodItemType(private val items: List<PaymentModel>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }

}
