/*
 * Shows the checkout dialog for the card held by GiftCardViewModel and compares its balance with
 * the request's checkout amount. Two flags come from that comparison: whether the card pays only
 * part of the amount, and whether the dialog may offer to go on. Together they choose the
 * description, the button layout and the balance heading. The buttons call the view model's
 * confirm or the caller's dismiss callback.
 */
package com.fensaren.module_crm.gift_card.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_crm.R
import com.fensaren.module_crm.gift_card.GiftCardViewModel
import theme.AppColors
import com.fensaren.module_crm.gift_card.*

@Composable
fun checkoutView(
    onDismissRequest: () -> Unit
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this dialog
    // reads the same state as other composables under that owner.
    val giftCardViewModel: GiftCardViewModel = viewModel()
    // With no card detail loaded, nothing is drawn.
    val cardDetail = giftCardViewModel.cardDetail ?: return
    // A null balance or a null checkout amount counts as 0.
    val balance = cardDetail.balance ?: 0L
    val checkoutAmount = giftCardViewModel.giftCardRequest.checkoutAmount ?: 0L
    val balanceColor = when {
        balance <= 0 -> AppColors.warning()
        balance < checkoutAmount -> AppColors.warning()
        else -> AppColors.success()
    }
    // The card covers only part of the amount
    val isMixPayment = balance > 0 && balance < checkoutAmount

    // For example, balance 30 and amount 100 make a mixed payment, so the result is false only
    // when the request disallows mixing. Balance 0 and amount 100 make no mixed payment, so the
    // result is false. Balance 150 gives true. Balance 0 with amount 0 also gives true, even
    // though the heading colour is the warning colour.
    val isSufficient = !(balance < checkoutAmount && (!isMixPayment || !giftCardViewModel.giftCardRequest.isAllowMixPayment))

    NewCommonDialog(
        show = true,
        isCanceled = true,
        title = stringResource(R.string.gift_card_check_balance),
        desText = if (isMixPayment) {
            stringResource(R.string.gift_card_mix_payment)
        } else {
            stringResource(R.string.bill_number_checkout)
        },
        buttonArrangement = if (isSufficient) {
            if (isMixPayment) {
                NewButtonArrangement.Horizontal
            } else {
                NewButtonArrangement.Single
            }
        } else {
            NewButtonArrangement.SingleCancel
        },
        properties = DialogProperties(dismissOnClickOutside = false),
        isLeftEnabled = true,
        onLeftClickListener = {
            giftCardViewModel.confirm(isMixPayment,balance >= checkoutAmount)
        },
        onCancelClickListener = {
            onDismissRequest()
        },
        onRightClickListener = {
            giftCardViewModel.confirm(isMixPayment)
        },
        content = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                GiftCardDetailBalanceView(
                    balanceTitleColor = balanceColor,
                    balanceTitle = stringResource(if (balance <= 0 || isMixPayment) R.string.gift_card_insufficient_balance else R.string.gift_card_balance),
                    balance = balance
                )
                Spacer(Modifier.height(24.dp))
                GiftCardDetailCardNumberView(cardDetail)
                Spacer(Modifier.height(40.dp))
            }
        }
    )
}
