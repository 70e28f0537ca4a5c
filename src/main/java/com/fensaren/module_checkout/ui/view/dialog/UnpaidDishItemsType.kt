/*
 * Gives a content type for each index; the run block yields null, so every index maps to null.
 */
package com.fensaren.module_checkout.ui.view.dialog

class UnpaidDishItemsType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return items[index]?.run { null }
    }
}
