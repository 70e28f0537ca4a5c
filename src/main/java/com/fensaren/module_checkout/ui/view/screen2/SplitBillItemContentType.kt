/*
 * Adapts a per-bill content type function to the index-based form a lazy list expects, using the
 * bill at that index.
 */
package com.fensaren.module_checkout.ui.view.screen2

import com.fensaren.module_checkout.model.BillOrderModel

class SplitBillItemContentType(private val contentType: (BillOrderModel) -> Any?, private val items: List<BillOrderModel>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}
