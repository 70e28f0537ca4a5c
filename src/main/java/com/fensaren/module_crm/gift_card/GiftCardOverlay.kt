/*
 * Shows a modal notice over the gift card pages while the view model's frozen or unactivated flag
 * is set. It renders nothing while both flags are false. Dismissing the notice or tapping OK
 * clears both flags, which hides it again.
 */
package com.fensaren.module_crm.gift_card

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.MoneyFormatter
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_crm.R
import theme.AppColors2
import theme.AppTypography

/**
 * Drawn over the gift card pages: tells the cashier that the card looked up is frozen or not
 * activated yet (the lookup then stays on the select page); OK clears the notice.
 */
@Composable
fun GiftCardOverlay() {
    // The view model comes from the nearest ViewModelStoreOwner, so these are the same flags the
    // gift card lookup sets.
    val viewModel: GiftCardViewModel = viewModel()
    val frozen = viewModel.getFrozenState()
    val unactivated = viewModel.getUnactivatedState()
    // Returning early means no dialog is composed at all when both flags are false; visible = true
    // below is correct only because of this check.
    if (!frozen.value && !unactivated.value) return
    // Both flags are cleared together, so a card that is both frozen and unactivated needs only
    // one dismissal.
    val close = {
        frozen.value = false
        unactivated.value = false
    }
    CommonCloseableDialog(
        modifier = Modifier.width(480.dp),
        visible = true,
        onDismissRequest = close,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // When both flags are set, the frozen message wins.
            Text(
                text = stringResource(if (frozen.value) R.string.gift_card_cds_gift_card_frozen else R.string.gift_card_not_activated),
                style = AppTypography.title().copy(color = AppColors2.text()),
                textAlign = TextAlign.Center,
            )
            // The card number and balance line appears only when a card detail is loaded; a
            // missing card number is shown as empty text.
            viewModel.getCardDetail()?.let { card ->
                Text(
                    text = "${card.card_number ?: ""}  ${stringResource(R.string.gift_card_balance)}: ${MoneyFormatter.formatMoney(card.balance)}",
                    style = AppTypography.body().copy(color = AppColors2.secondaryText()),
                )
            }
            PrimaryButton(modifier = Modifier.width(140.dp), text = stringResource(R.string.common_ok)) { close() }
        }
    }
}
