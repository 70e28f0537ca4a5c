/*
 * Renders one tip-percentage option in a lazy list. The percentage text at the index is scaled by
 * the money factor and passed to the bill view model, which computes the tip amount. The option is
 * labelled with the percentage and a percent sign, and shows the formatted amount. Clicking it
 * runs a select action that receives the same amount.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import decimal.BigDecimalUtils
import app.common.util.MoneyFormatter
import java.math.BigDecimal

private class TipsPercentageItem(
    private val items: List<String>,
    private val billViewModel: BillViewModel,
    private val calculatorViewModel: CalculatorViewModel
) {

    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val percentText = items[index]
        // BigDecimal(percentText) throws NumberFormatException for non-numeric text, and toLong
        // drops any fraction that remains after scaling.
        val amount = billViewModel.calculateAmount(
            type = "percent",
            value = BigDecimalUtils.multiply(
                BigDecimal(percentText),
                MoneyFormatter.moneyFactorBigDecimal()
            )
                .toLong()
                .toString()
        )
        TipOptionItem(
            fromName = "$percentText%",
            toAmount = MoneyFormatter.formatMoney(amount),
            isSelected = billViewModel.selectedTipPercentage().value == percentText,
            action = TipsPercentageSelectAction(
                billViewModel = billViewModel,
                text = percentText,
                calculatorViewModel = calculatorViewModel,
                amount = amount
            )
        )
    }
}
