/*
 * Renders one additional-cost row of a lazy list for splitting a bill. It takes the model at the
 * given index and shows its name, the currency symbol and its amount in a selectable row. Changing
 * the checkbox runs a toggle action that flips that model's selection flag.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.fensaren.module_checkout.model.AdditionalCostModel
import com.fensaren.module_common.ui.view.SelectableAmountRow
import currency.currencySymbol

private class SplitBillAdditionalCostItem(
    private val items: List<AdditionalCostModel>
) {

    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // items[index] throws for an index outside the list.
        val data = items[index]
        SelectableAmountRow(
            modifier = Modifier.fillMaxWidth(),
            leftText = data.name.value,
            amountText = currencySymbol(),
            value = data.amount.value,
            middleLeftText = "",
            middleRightText = null,
            isChecked = data.isSelect.value,
            checkedChange = SplitBillAdditionalCostToggleAction(data)
        )
    }
}
