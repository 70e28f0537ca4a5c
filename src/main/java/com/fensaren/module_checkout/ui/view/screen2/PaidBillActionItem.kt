/*
 * Wraps a list of checkout result models so a lazy list item can hand it to showPointView.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.checkout.model.BillCheckoutResultShowModel

class PaidBillActionItem(
    private val list: List<BillCheckoutResultShowModel>
) {
    @Composable
    fun LazyItemScope.renderActionList() {
        showPointView(list)
    }

}
