/*
 * Maps a list index to the non-null key of the bill at that index, using the supplied key
 * function.
 */
package com.fensaren.module_checkout.ui.view.screen2

import com.fensaren.module_checkout.model.BillOrderModel

class SplitBillItemKey(private val key: (BillOrderModel) -> Any, private val items: List<BillOrderModel>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return this.key.invoke(items.get(index))
    }

}
