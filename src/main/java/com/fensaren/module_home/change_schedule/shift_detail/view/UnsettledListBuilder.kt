/*
 * Builds the lazy column of unsettled transactions from the view model, emitting one UnsettledItem
 * and one divider for each entry.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyListScope
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

/**
 * 显示未结算的订单列表
 */
class UnsettledListBuilder(
    private val viewModel: ShiftViewModel
) : (LazyListScope) -> Unit {
    override fun invoke(list: LazyListScope) = buildUnsettledItems(list)

    private fun buildUnsettledItems(lazyColumn: LazyListScope) {
        // The item count comes from unSettledTransactions.size, and each row then reads its own
        // transaction from that list by index.
        lazyColumn.items(viewModel.unSettledTransactions.size) { index ->
            val transaction = viewModel.unSettledTransactions[index]
            // The third argument is true only for the transaction whose device_id equals the
            // current value of statusText.
            UnsettledItem(
                index,
                transaction,
                viewModel.statusText.value == transaction.device_id
            )
            CommonDivider()
        }
    }

}
