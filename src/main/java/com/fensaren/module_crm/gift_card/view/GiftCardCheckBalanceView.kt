/*
 * Shows a gift card's balance and card number in a dialog, using the card detail held by
 * GiftCardViewModel. GiftCardCheckBalanceView reads cardDetail and the gift card settings from the
 * view model. It builds the dialog body from the two smaller composables below, which take plain
 * values and keep no state. A reload button appears only when the reload setting is open, and the
 * OK button only calls the caller's dismiss callback.
 */
package com.fensaren.module_crm.gift_card.view

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_crm.R
import com.fensaren.module_crm.gift_card.GiftCardViewModel
import extensions.isTrue
import app.util.PhoneFormatter
import app.common.util.MoneyFormatter
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import app.ui.button.CommonButton
import com.fensaren.module_crm.gift_card.*

@Composable
fun GiftCardCheckBalanceView(
    onDismissRequest: () -> Unit
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this dialog
    // sees the card detail set by any other composable under the same owner.
    val viewModel: GiftCardViewModel = viewModel()
    val activity = LocalContext.current as Activity

    // showDialog is fixed to true, so the caller controls visibility by composing or removing this
    // view. Because dismissOnClickOutside is false, tapping outside the dialog does not call
    // onDismissRequest.
    NewCommonDialog(
        showDialog = true,
        showCloseIcon = true,
        onDismissRequest = onDismissRequest,
        title = stringResource(R.string.gift_card_check_balance),
        buttonArrangement = NewButtonArrangement.None,
        properties = DialogProperties(
            dismissOnClickOutside = false,
        ),
        fullWidth = true
    ) {
        // While cardDetail is null, the content lambda emits nothing, leaving a dialog with only
        // its title and close icon.
        viewModel.cardDetail?.let { cardDetail ->
            val amount = cardDetail.balance ?: 0L
            // A missing balance is treated as 0, so it shows in the error colour, as does any
            // negative value. Only a strictly positive amount, such as 1, gets the success colour.
            val textColor = if (amount > 0L) AppColors.success() else AppColors.error()

            Column {
                GiftCardDetailBalanceView(
                    textColor,
                    stringResource(R.string.gift_card_balance),
                    amount
                )

                Spacer(modifier = Modifier.height(24.dp))

                GiftCardDetailCardNumberView(cardDetail)

                Spacer(modifier = Modifier.height(40.dp))

                // A null setting, reload setting or is_open all collapse to null here. The button
                // shows only when isTrue() accepts the resulting value.
                val isReloadOpen = viewModel.getGiftCardSetting()?.card_reload_setting?.is_open
                if (isReloadOpen.isTrue()) {
                    // The click passes the card detail currently shown to reloadCard and leaves
                    // the dialog open.
                    CommonButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(60.dp)
                            .clip(AppShapes.medium()),
                        text = stringResource(R.string.gift_card_reload),
                        textStyle = AppTypography.bodyLarge().copy(color = AppColors.textPrimary()),
                        backgroundColor = AppColors.primary(),
                        onClick = {
                            viewModel.reloadCard(cardDetail)
                        }
                    )

                    // This spacer sits inside the branch, so when reload is hidden the OK button
                    // follows the card number after only the 40dp gap.
                    Spacer(modifier = Modifier.height(16.dp))
                }

                CommonButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                        .clip(AppShapes.medium()),
                    text = stringResource(R.string.common_ok),
                    textStyle = AppTypography.bodyLarge().copy(color = AppColors.textPrimary()),
                    backgroundColor = AppColors.accent(),
                    onClick = {
                        onDismissRequest.invoke()
                    }
                )
            }
        }
    }
}

/**
 * Draws the title and the formatted amount centred in a rounded surface box, both in the given
 * colour. The raw Long is handed unchanged to MoneyFormatter.formatMoney, which decides how it is
 * rendered.
 */
@Composable
fun GiftCardDetailBalanceView(
    color: Color,
    title: String,
    balance: Long,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppColors.surface(), AppShapes.medium())
            .padding(vertical = 20.dp, horizontal = 16.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(text = title, style = AppTypography.titleMedium().copy(color = color))
            Text(
                text = MoneyFormatter.formatMoney(balance),
                style = AppTypography.bodySmall().copy(color = color)
            )
        }
    }
}

/**
 * Lays out the card number label on the left and the number on the right of one full-width row. A
 * null card_number is formatted as an empty string.
 */
@Composable
fun GiftCardDetailCardNumberView(giftCardDetail: GiftCardDetailModel) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            text = stringResource(R.string.gift_card_card_number),
            style = AppTypography.bodyLarge().copy(color = AppColors.textPrimary())
        )

        // weight(1f) gives this box all the width left after the label and the 12dp gap, so
        // CenterEnd pins the number to the row's right edge.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.CenterEnd
        ) {
            Text(
                text = PhoneFormatter.formatWithSpaces(giftCardDetail.card_number ?: ""),
                style = AppTypography.bodyLarge().copy(color = AppColors.textPrimary())
            )
        }
    }
}
