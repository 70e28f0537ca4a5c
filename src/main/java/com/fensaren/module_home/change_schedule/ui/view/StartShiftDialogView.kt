/*
 * Shows a confirm dialog for starting a shift, with the amount from the shift view model's
 * calculator output. The dialog is composed only while `isCashDrawerOpen()` returns true. The
 * cross and Cancel both dismiss it through `setClockInVisible(false)`. Confirm calls
 * `startShift()` first and then makes that same dismiss call.
 */
package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.MoneyFormatter
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors
import theme.AppTypography

@Composable
fun StartShiftDialogView() {
    // `viewModel()` returns the instance held by the nearest ViewModelStoreOwner, so this dialog
    // shares its state with any other composable under that owner that asks for `ShiftViewModel`.
    val viewModel: ShiftViewModel = viewModel()
    val context = LocalContext.current
    // Nothing is composed when this is false; inside the branch, `isVisible` gets the same call's
    // result, so it is true whenever the dialog is built.
    if (viewModel.isCashDrawerOpen()) {
        // The width is fixed at 395dp and the height is capped at 450dp, while the content column
        // pads itself by 40dp on every side.
        CommonCloseableDialog(
            Modifier
                .width(395.dp)
                .sizeIn(maxHeight = 450.dp),
            isVisible = viewModel.isCashDrawerOpen(),
            onClickCross = { viewModel.setClockInVisible(false) }
        ) {
            Column(
                modifier = Modifier
                    .padding(40.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val alertResId = R.string.shift_start_shift_dialog_title
                Text(
                    text = stringResource(id = alertResId),
                    style = AppTypography.titleStyle()
                        .copy(color = AppColors.titleColor()),
                    textAlign = TextAlign.Center
                )
                // This builds the currency sign, a space, then `showText`, with an empty string
                // replaced by 0. For example, "" shows as "sign 0" and "120.50" shows as "sign
                // 120.50".
                Text(
                    text = "${MoneyFormatter.getCurrencySign()} ${
                        viewModel.getCalculatorOutputState().value.showText.value.run {
                            if (isEmpty()) {
                                0
                            } else {
                                this
                            }
                        }
                    }",
                    modifier = Modifier.padding(top = 34.dp),
                    style = AppTypography.amountStyle()
                        .copy(color = AppColors.amountColor()),
                    textAlign = TextAlign.Center
                )
                // Each button takes weight 1f, so they split the row equally, and the 6dp end and
                // start paddings leave a 12dp gap between them. On confirm, `startShift()` runs
                // before the dialog is hidden.
                Row(
                    modifier = Modifier
                        .padding(top = 40.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    //cancel
                    OutlineButton(
                        text = stringResource(R.string.common_cancel),
                        onClick = {
                            viewModel.setClockInVisible(false)
                        },
                        modifier = Modifier
                            .padding(end = 6.dp)
                            .weight(1f)
                    )
                    //confirm
                    PrimaryButton(
                        text = stringResource(R.string.common_confirm),
                        onClick = {
                            viewModel.startShift()
                            viewModel.setClockInVisible(false)
                        },
                        modifier = Modifier
                            .padding(start = 6.dp)
                            .weight(1f)
                    )
                }
            }
        }
    }
}
