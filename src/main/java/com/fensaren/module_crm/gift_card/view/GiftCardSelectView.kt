/*
 * Shows a modal dialog that offers three ways to choose a gift card: scan a physical card, handle
 * an e-gift card, or type a card number by hand. The dialog holds no state of its own. Its title
 * comes from vm.pageTitle, and every button only forwards the tap to GiftCardViewModel. None of
 * the button handlers call onDismissRequest, so the dialog stays open until the caller removes it
 * or the user closes it.
 */
package com.fensaren.module_crm.gift_card.view

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ui.button.CommonButton
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_crm.gift_card.GiftCardViewModel
import com.fensaren.module_crm.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import com.fensaren.module_crm.gift_card.*

@Composable
fun GiftCardSelectView(
    onDismissRequest: () -> Unit,
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this dialog
    // shares state with any other composable under that owner that also asks for
    // GiftCardViewModel.
    val vm: GiftCardViewModel = viewModel()
    // The host must supply an Activity as LocalContext; if it supplies any other Context, this
    // cast throws ClassCastException.
    val activity = LocalContext.current as Activity

    // Because dismissOnClickOutside is false, tapping outside does nothing. The close icon and
    // other dismiss requests both go to the same onDismissRequest callback.
    // NewButtonArrangement.None means the dialog has no footer buttons.
    NewCommonDialog(
        true,
        true,
        dialogTitle = vm.pageTitle,
        dialogArrangement = NewButtonArrangement.None,
        properties = DialogProperties(
            dismissOnClickOutside = false
        ),
        showCloseIcon = true,
        onDismissRequest = onDismissRequest,
        onClickClose = onDismissRequest,
        content = {
            Column(
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Both buttons have weight 1, so they split the row evenly after the 20dp gap. For
                // example, a 600dp row gives each button 290dp.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The scan needs the Activity, which is why the context was cast above.
                    CommonButton(
                        modifier = Modifier.Companion
                            .weight(1.0f)
                            .height(200.dp)
                            .clip(AppShapes.button()),
                        backgroundColor = AppColors.buttonBackground(),
                        text = stringResource(R.string.gift_card_physical_gift_card),
                        textStyle = AppTypography.button().copy(color = AppColors.buttonContent()),
                        onClick = {
                            vm.startScan(activity)
                        }
                    )
                    CommonButton(
                        modifier = Modifier.Companion
                            .weight(1.0f)
                            .height(200.dp)
                            .clip(AppShapes.button()),
                        backgroundColor = AppColors.buttonBackground(),
                        text = stringResource(R.string.gift_card_e_gift_card),
                        textStyle = AppTypography.button().copy(color = AppColors.buttonContent()),
                        onClick = {
                            if (vm.isSaleType()) {
                                // In sale mode, a new card number is generated instead of scanning
                                // an existing card.
                                vm.genGiftCardNewCardNumber()
                            } else {
                                // In every other mode, the existing e-gift card is read by
                                // scanning with the Activity.
                                vm.startScanEGiftCard(activity)
                            }
                        }
                    )
                }

                // This button spans the full width and is shorter than the two above it. It hands
                // manual entry over to the view model's input page.
                CommonButton(
                    modifier = Modifier.Companion
                        .fillMaxWidth()
                        .height(60.dp)
                        .clip(AppShapes.button()),
                    backgroundColor = AppColors.buttonBackground(),
                    text = stringResource(R.string.gift_card_key_in_card_number),
                    textStyle = AppTypography.button().copy(color = AppColors.buttonContent()),
                    onClick = {
                        vm.showInputPage()
                    }
                )
            }
        }
    )
}
