/*
 * Shows a dialog for typing an amount on an on-screen keypad, with the typed text held in an
 * AmountInputViewModel. On first composition the view model is cleared, seeded with the initial
 * value and given the cap. The display box then shows the typed text in black, or, while that text
 * is empty, the placeholder or the formatted solid value in grey. The optional quick-amount row
 * and the keyboard share this view model, and the keyboard's done callback hands a Long to
 * onDoneClick.
 */
package app.amountinput

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import app.common.util.MoneyFormatter
import com.fensaren.module_common.ext.isTrue
import app.theme.AppColors
import app.theme.AppTypography

@Composable
fun AmountInputDialog(
    isVisible : Boolean = false,
    title: String = stringResource(id = R.string.common_amount),
    initialValue: Long? = null,
    maxAmount: Long? = null,
    suggestions: List<String>? = null,
    selectedAmount: Long? = null,
    showCurrencySign: Boolean = false,
    placeholder: String? = null,
    onDoneClick: (Long) -> Unit,
    onDismiss: () -> Unit,
) {
    // viewModel() returns the instance kept by the nearest ViewModelStoreOwner, so a dialog
    // reopened under the same owner gets the earlier state, which is why the effect below resets
    // it.
    val inputViewModel: AmountInputViewModel = viewModel()
    // Keyed on Unit, this runs once each time the dialog enters composition, so later changes to
    // initialValue or maxAmount are not reapplied.
    LaunchedEffect(Unit) {
        inputViewModel.resetInput()
        inputViewModel.applyCalculatorValue(initialValue)
        inputViewModel.setMaxAmount(maxAmount)
    }

    // Outside taps are ignored, and both the dismiss request and the close button route to
    // onDismiss.
    NewCommonDialog(
        provideCornerShape = true,
        isVisible = isVisible,
        title = title,
        buttonsArrangement = NewButtonArrangement.None,
        dialogProps = DialogProperties(
            dismissOnClickOutside = false,
        ),
        showCloseButton = true,
        onDismissRequest = { onDismiss() },
        onButtonClose = { onDismiss() }
    ) {
        // main content goes here
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .background(Color.White, shape = RoundedCornerShape(8.dp))
                .padding(horizontal = 20.dp, vertical = 12.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // With empty text and a null placeholder, the grey line shows MoneyFormatter's
            // rendering of activeOutput.solid.
            val value = inputViewModel.activeOutput.showText.value
            Text(
                text = if (value.isEmpty())
                    placeholder ?: MoneyFormatter.formatMoney(inputViewModel.activeOutput.solid)
                else value.toString(),
                modifier = Modifier.fillMaxWidth(),
                color = if (value.isNotEmpty()) AppColors.BLACK else AppColors.GREY,
                textAlign = TextAlign.Center,
                style = AppTypography.body,
            )
            // The sign aligns CenterStart, so it sits at the left while the amount text stays
            // centred across the full width.
            if (showCurrencySign) {
                Text(
                    text =  MoneyFormatter.currencySign,
                    color = AppColors.BLACK,
                    style = AppTypography.body,
                )
            }
        }
        Spacer(modifier = Modifier.size(20.dp))

        // Chips appear only when suggestions is non-empty and selectedAmount is non-null, and the
        // `!!` below depends on this check.
        if(suggestions?.isNotEmpty().isTrue()) {
            selectedAmount?.let {
                QuickAmounts(
                    selected = it,
                    values = suggestions!! ,
                    viewModel = inputViewModel
                )
            }
        }

        // The keyboard edits the same view model, so its keys change the text shown above.
        AmountKeyboard(
            viewModel = inputViewModel,
            onDoneClick = { onDoneClick(it) }
        )
    }
}
