/*
 * Adapts a key function of index and item to a key lookup by index alone.
 */
package com.fensaren.module_checkout.ui.view.screen2

class PaidBillItemKeyLambda(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
