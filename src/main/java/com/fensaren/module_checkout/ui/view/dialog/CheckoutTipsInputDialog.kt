/*
 * Shows the tip entry dialog only while the view model's tips flag is set. The dialog opens with
 * the current tip and the payable amount for the current bill and order. A chosen amount is saved
 * as a percent-type tip, labelled with its share of the payable. Confirming and dismissing both
 * clear the flag, which removes the dialog on the next composition.
 */
package com.fensaren.module_checkout.ui.view.dialog

import android.annotation.SuppressLint
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.amountinput.AmountInputDialog
import app.common.util.MoneyFormatter
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_checkout.model.getTipsAmount
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.currentOrder

/**
 * Tips Input Dialog
 */
@SuppressLint("DefaultLocale")
@Composable
fun CheckoutTipsInputDialog(billViewModel: BillViewModel) {
    // Nothing is composed while the flag is false, so the amounts below are only computed while
    // the dialog is showing.
    if (billViewModel.isTipsDialogShown()) {
        // Both amounts come from the same bill and order pair and are read again on every
        // recomposition.
        val tipLong = getTipsAmount(
            billViewModel.currentBill(),
            currentOrder(billViewModel)
        ).value
        val payableLong = getPayable(
            billViewModel.currentBill(),
            currentOrder(billViewModel)
        ).value
        // typeNam is 100 × value ÷ payable, formatted to two decimals with the default locale. For
        // example, 1500 out of 10000 gives "15.00". The flag is cleared only after the tip is
        // stored.
        AmountInputDialog(
            title = stringResource(R.string.tips_xiaofei),
            amount = tipLong,
            rate = 1_000_000L,
            amountList = MoneyFormatter.currencyList.map { it },
            payable = payableLong,
            onValueChange = { value ->
                billViewModel.setTipsAmount(
                    amount = value,
                    type = "percent",
                    typeNam = String.format("%.2f", (100 * value).toFloat() / payableLong)
                )
                billViewModel.setTipsDialogShown(false)
            },
            onDismiss = {
                billViewModel.setTipsDialogShown(false)
            }
        )
    }
}
