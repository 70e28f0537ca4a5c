/*
 * Shows an amount input dialog for reloading a gift card with a custom amount, preset to 50000
 * with the allowed range as its hint. A confirmed amount inside that range goes to the shared
 * GiftCardViewModel, first through setProcessing(false) and then confirm. Any other amount only
 * shows a toast with the full range text, and the dialog's dismiss goes to onDismissRequest.
 */
package com.fensaren.module_crm.gift_card.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import app.amountinput.AmountInputDialog
import app.common.util.MoneyFormatter
import com.fensaren.module_common.R
import com.fensaren.module_crm.gift_card.GiftCardViewModel
import com.fensaren.module_crm.gift_card.*

@Composable
fun GiftCardReloadCustomAmountView(
    onDismissRequest: () -> Unit
) {
    val giftCardViewModel = viewModel<GiftCardViewModel>()
    val rangeDescription = "${MoneyFormatter.formatMoney(500)}~${MoneyFormatter.formatMoney(50000)}"
    val rangeDescriptionFull = stringResource(
        R.string.gift_card_reload_range,
        MoneyFormatter.formatMoney(500),
        MoneyFormatter.formatMoney(50000)
    )
    AmountInputDialog(
        true,
        NAME = stringResource(id = R.string.bill_number_custom_amount),
        DEFAULT_AMOUNT = 50000,
        AMOUNT_OPTIONS = MoneyFormatter.amountOptions().map { it },
        AUTO_FOCUS = true,
        FUNCTION_CONFIRM = { cents ->
            // Amounts outside the allowed range show it instead of reloading.
            if (cents > 0 && cents >= 500 && cents <= 50000) {
                // Both bounds are inclusive: 500 and 50000 reload, while 499 or 50001 go to the
                // toast branch.
                giftCardViewModel.setProcessing(false)
                giftCardViewModel.confirm(cents)
            } else {
                giftCardViewModel.showToast(rangeDescriptionFull)
            }
        },
        FUNCTION_DISMISS = onDismissRequest,
        STRING_HINT = rangeDescription
    )
}
