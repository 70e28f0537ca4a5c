/*
 * Shows a dialog asking the user to confirm switching between card and cash payment, and resets
 * the checkout when they confirm. Whether it is shown, and all the state it changes, live in
 * BillViewModel: the composable reads the view model on each composition and writes back only
 * through its setters. The message text depends on the view model's current payment method. Cancel
 * only clears the dialog flag. Confirm clears the payment data, the dialog flag and the processing
 * flag, switches Screen2 navigation to the confirmPrice page, and replaces the tip-selection view
 * model with a new one.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.ui.view.screen2.Screen2PageKeys
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CustomerTipSelectViewModel
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import theme.AccentColors
import theme.AppColors
import theme.AppTypography

@Composable
fun ChangePaymentMethodConfirmDialog(
    billViewModel: BillViewModel
) {
    // Whoever sets this flag to true opens the dialog, and every close handler below sets it back
    // to false.
    val show = billViewModel.isChangePaymentMethodDialogShown()
    val dialogWidth = 520.dp
    val iconSize = 60.dp
    val buttonHeight = 60.dp
    val buttonWidth = 210.dp
    val buttonSpacing = 24.dp

    // The built-in button row is disabled (None) and onButton1Click does nothing, so the dialog's
    // actions come from the custom buttons. onButton3Click clears the same flag that Cancel
    // clears.
    NewCommonDialog(
        show = show,
        title = stringResource(R.string.common_notice),
        horizontalPadding = 40,
        verticalPadding = 40,
        buttonArrangement = NewButtonArrangement.None,
        properties = DialogProperties(dismissOnClickOutside = false),
        hasFixedWidth = true,
        onButton1Click = {},
        onButton3Click = { billViewModel.setChangePaymentMethodDialogShown(false) },
        dialogWidth = dialogWidth,
        customContent = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    modifier = Modifier.size(iconSize),
                    painter = painterResource(id = R.drawable.ic_wan_tip),
                    contentDescription = null
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(
                        if (billViewModel.getPaymentMethod() == "card") {
                            R.string.cds_change_card_to_cash
                        } else {
                            R.string.cds_change_cash_to_card
                        }
                    ),
                    textAlign = TextAlign.Center,
                    style = AppTypography.body().copy(color = AppColors.textPrimary())
                )
                Spacer(modifier = Modifier.height(20.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(buttonSpacing),
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Cancel only hides the dialog; the payment method and any payment in progress
                    // are left unchanged.
                    Button(
                        modifier = Modifier
                            .width(buttonWidth)
                            .height(buttonHeight),
                        onClick = { billViewModel.setChangePaymentMethodDialogShown(false) },
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = AppColors.buttonSecondary(),
                            contentColor = Color.White
                        )
                    ) {
                        Text(text = stringResource(R.string.common_cancel))
                    }
                    // The current page is switched by assigning confirmPrice directly to the
                    // navigation's page state. Because the payment reference and result are
                    // cleared before that, the price page opens without the earlier attempt's
                    // outcome. Creating a new CustomerTipSelectViewModel discards any tip chosen
                    // earlier, so the customer picks again.
                    Button(
                        modifier = Modifier
                            .width(buttonWidth)
                            .height(buttonHeight),
                        onClick = {
                            // Reset the payment state and go back to the price confirmation page
                            billViewModel.setPaymentReference("")
                            billViewModel.setPaymentResult(null)
                            billViewModel.setChangePaymentMethodDialogShown(false)
                            billViewModel.setPaymentProcessing(false)
                            billViewModel.getScreen2Navigation().getCurrentPage().value =
                                Screen2PageKeys.confirmPrice
                            billViewModel.setCustomerTipSelectViewModel(CustomerTipSelectViewModel())
                        },
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = AccentColors.buttonPrimary(),
                            contentColor = Color.White
                        )
                    ) {
                        Text(text = stringResource(R.string.common_confirm))
                    }
                }
            }
        }
    )
}
