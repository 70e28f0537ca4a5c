/*
 * Shows a full-screen amount entry dialog with two read-only amount cards above an AmountInputView
 * keypad, all driven by one AmountInputViewModel passed in by the caller. The dialog seeds that
 * view model once when it enters composition. On each recomposition it reads the view model's
 * primary output to fill the cards. It forwards the keypad's done value to the caller only when
 * input is ready.
 */
package amountinput

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialogContent
import com.fensaren.module_checkout.R
import app.common.util.MoneyFormatter

/**
 * Card used for both figures; the weight of 1f makes the two cards in the dialog's Row split the
 * width equally after the 16dp gap.
 */
@Composable
fun RowScope.AmountShowView(
    title: String,
    amount: String,
){
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            color = theme.textPrimary,
            style = theme.titleSmall,
        )


        Spacer(modifier = Modifier.height(12.dp))
        // The box has a fixed 48dp height and fills the card width, so the value stays centred
        // whatever the length of the amount text.
        Box(
            modifier = Modifier
                .height(48.dp)
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = amount,
                color = theme.textPrimary,
                style = theme.bodyLarge,
            )
        }
    }
}

/**
 * The caller owns amountInputViewModel, and this composable resets and reconfigures it, so any
 * earlier input is lost when the dialog opens.
 */
@Composable
fun Screen2AmountInputDialog(
    title: String,
    defaultAmount: Long = 0L,
    tipAmount: Long = 0L,
    amountInputViewModel: AmountInputViewModel,
    maxAmount: Long? = null,
    onDoneClick: (Long) -> Unit,
    onDismiss: () -> Unit,
) {
    // The Unit key runs this block only once per entry into composition, so later changes to
    // defaultAmount or maxAmount while the dialog is shown are not applied. Reset must come first,
    // or leftover state would mix with the default value.
    LaunchedEffect(Unit) {
        amountInputViewModel.reset()
        amountInputViewModel.applyCalculatorValue(defaultAmount)
        amountInputViewModel.setMaxAmount(maxAmount)
    }

    // The empty click handler consumes taps on the backdrop so they do not reach the screen
    // underneath; tapping outside does not close the dialog here.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.background)
            .clickableNoIndication {
                // Swallows clicks on the backdrop
            },
        contentAlignment = Alignment.Center
    ) {
        // With no button arrangement and empty bottomContent, the keypad's done key is the only
        // way to confirm. Done is ignored while the active output text is empty or input is
        // pending.
        NewCommonDialogContent(
            title,
            onDismiss = onDismiss,
            closeButtonListener = onDismiss,
            titleContent = {
                Text(
                    text = title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp),
                    style = theme.dialogTitle.copy(color = theme.textPrimary),
                )
            },
            buttonArrangement = NewButtonArrangement.None,
            dimBackground = true,
            backgroundColor = Color.White,
            showDivider = true,
            bottomContent = {},
            contentColor = theme.dialogContentColor,
            content = {

                val secondaryAmount = amountInputViewModel.getPrimaryOutput().showText.value

                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // An empty primary output shows "0" rather than a blank card.
                    AmountShowView(
                        title = stringResource(R.string.tips_amount),
                        amount = secondaryAmount.ifEmpty { "0" }
                    )

                    // The total adds tipAmount to the primary output's amount. For example, a
                    // primary amount of 500 with a tipAmount of 200 shows MoneyFormatter's
                    // rendering of 700.
                    val totalAmount = amountInputViewModel.getPrimaryOutput().amount + tipAmount
                    AmountShowView(
                        title = stringResource(R.string.total),
                        amount = MoneyFormatter.format(totalAmount)
                    )
                }

                Spacer(modifier = Modifier.size(32.dp))

                AmountInputView(
                    amountInputViewModel = amountInputViewModel,
                    onDoneClick = {
                        if(amountInputViewModel.getActiveOutput().showText.value.isNotEmpty() && !amountInputViewModel.isPendingInput())
                        onDoneClick(it)
                    }
                )
            },
        )

    }


}
