/*
 * Renders one packing-fee row of a lazy list for splitting a bill. It takes the model at the given
 * index and shows the localized packing-fee label, the currency symbol and the fee. Changing the
 * checkbox runs a toggle action that flips the model's selection flag.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.SplitBillPackageFeeModel
import com.fensaren.module_common.ui.view.SelectableAmountRow
import currency.currencySymbol

private class SplitBillPackageFeeItem(
    private val items: List<SplitBillPackageFeeModel>
) {

    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val data = items[index]
        // Only shown when there is a packing fee to split
        if (data.packageFee.value > 0) {
            SelectableAmountRow(
                modifier = Modifier.fillMaxWidth(),
                leftText = stringResource(R.string.common_packing_fee),
                amountText = currencySymbol(),
                value = data.packageFee.value,
                middleLeftText = "",
                middleRightText = null,
                isChecked = data.isSelect.value,
                checkedChange = SplitBillPackageFeeToggleAction(data)
            )
        }
    }
}
