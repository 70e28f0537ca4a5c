/*
 * Adapts a key function of index and payment model into an index-only key lookup, reading the
 * model from items.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.model.PaymentModel

class PaymentMethodItemKey(
    private val key: Function2<Int, PaymentModel, Any>,
    private val items: List<PaymentModel>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }

}
