/*
 * Renders one bill order card in a lazy list, taken from the list the instance was built with, and
 * follows it with a 20 dp horizontal gap.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.fensaren.module_checkout.model.BillOrderModel

class BillOrderItemContent(private val items: List<BillOrderModel>) :
    @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items or the lookup throws; the index itself is also passed on
        // to RenderBillOrderItem.
        RenderBillOrderItem(index = index, orderModel = items[index])
        Spacer(modifier = Modifier.width(20.dp))
    }
}
