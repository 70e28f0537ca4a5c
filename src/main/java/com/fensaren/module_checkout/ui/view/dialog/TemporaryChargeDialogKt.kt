/*
 * Shows a modal temporary-charge panel over a dimmed backdrop while BillViewModel reports the
 * dialog as shown. Inside the panel, the user picks entry by amount or by percentage, picks a
 * reason, and types on a calculator. Every composable here gets its CalculatorViewModel and
 * BillViewModel through viewModel(), so within one ViewModelStoreOwner they share the same
 * instances and the same state. The switcher, calculator and close icon write to that state, and
 * the input boxes read it back. In percentage mode, an effect turns the entered percentage into a
 * formatted amount.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.MoneyFormatter
import app.common.util.StringResUtils
import com.fensaren.data.checkout.fee.model.getDiscount
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.ui.view.TemporaryChargeReasonView
import com.fensaren.module_checkout.ui.view.calculatorView
import com.fensaren.module_checkout.ui.view.discountDialogTypeSwitcherItem
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonVerticalSolidDivider
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * Builds a title bar with a close icon, then a fixed 400 dp left column holding the switcher and
 * reason view, and a right column holding the input boxes above the calculator. The right column's
 * layout is chosen on every recomposition from calcMode.
 */
@Composable
private fun TemporaryChargeContentView() {
    val dialogCalculatorViewModel: CalculatorViewModel = viewModel()
    val viewModel: BillViewModel = viewModel()

    // Holds the formatted amount shown beside the percentage. It lives only in this composable,
    // not in a view model, so it starts again at "0" whenever the content re-enters composition.
    val percentText = remember { mutableStateOf("0") }

    // Amount derived from the entered percentage
    LaunchedEffect(key1 = dialogCalculatorViewModel.sliceTwoModel.calculatorValue.value) {
        // The effect restarts each time the percentage string changes. An empty string
        // short-circuits to "0" without calling calcDiscountAmount. Typing "1" and then "15" runs
        // two recalculations, and the last one wins.
        percentText.value = if (dialogCalculatorViewModel.sliceTwoModel.calculatorValue.value.isNotEmpty()) {
            // The amount comes from BillViewModel using the percent rule and the percentage slice.
            // getDiscount then extracts the value that MoneyFormatter turns into display text.
            val dis = viewModel.calcDiscountAmount(
                type = "percent",
                calculatorModel = dialogCalculatorViewModel.sliceTwoModel
            )
            MoneyFormatter.formatMoney(getDiscount(dis))
        } else {
            "0"
        }
    }

    Column {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(72.dp)
                .background(AppColors.dialogTitleBackground())
                .padding(horizontal = 20.dp)
        ) {
            Text(
                text = StringResUtils.getStringResource(R.string.common_temporary_charge),
                modifier = Modifier.align(Alignment.CenterStart),
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Left
            )
            Image(
                painterResource(R.drawable.ic_bill_dialog_cancel),
                null,
                modifier = Modifier
                    .size(24.dp)
                    .align(Alignment.CenterEnd)
                    .clickableNoIndication {
                        // The close icon only resets calculator state here; it hides nothing
                        // itself.
                        resetCalculatorState(dialogCalculatorViewModel, viewModel)
                    }
            )
        }
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    20.dp,
                    0.dp,
                    20.dp,
                    0.dp
                )
        ) {
            Column(
                modifier = Modifier
                    .width(400.dp)
                    .padding(
                        top = 20.dp,
                        end = 32.dp,
                        bottom = 20.dp
                    )

            ) {
                Text(
                    stringResource(R.string.dis_select_methos),
                    modifier = Modifier.padding(bottom = 12.dp),
                    color = Color.White,
                    style = AppTypography.dialogLabelStyle()
                )
                TemporaryChargeDialogTypeSwitcher()
                Text(
                    stringResource(R.string.dis_select_reason),
                    modifier = Modifier.padding(top = 20.dp, bottom = 12.dp),
                    color = Color.White,
                    style = AppTypography.dialogLabelStyle()
                )
                TemporaryChargeReasonView()
            }
            CommonVerticalSolidDivider(
                Modifier
                    .fillMaxHeight()
                    .width(1.dp)
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, top = 20.dp, bottom = 20.dp)
            ) {
                // Mode 0 matches the "by amount" switcher item and shows a single amount box fed
                // by sliceOneModel. Any other value falls to the percentage layout, which reads
                // sliceTwoModel.
                if (dialogCalculatorViewModel.calcMode == 0) {
                    Text(
                        text = stringResource(R.string.bill_amount),
                        modifier = Modifier.padding(bottom = 6.dp),
                        style = AppTypography.dialogLabelStyle().copy(color = Color.White)
                    )
                    InputBox(content = dialogCalculatorViewModel.sliceOneModel.showText.value)
                } else {
                    Row {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = stringResource(R.string.bill_percentage),
                                modifier = Modifier.padding(bottom = 6.dp),
                                style = AppTypography.dialogLabelStyle().copy(color = Color.White)
                            )
                            // The placeholder shows while the percentage slice has nothing to
                            // display.
                            InputBox(
                                content = dialogCalculatorViewModel.sliceTwoModel.showText.value,
                                placeholder = "0.00%"
                            )
                        }
                        Spacer(modifier = Modifier.width(16.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = stringResource(R.string.bill_amount),
                                modifier = Modifier.padding(bottom = 6.dp),
                                style = AppTypography.dialogLabelStyle().copy(color = Color.White)
                            )
                            // This box is read-only because its text is the derived percentText,
                            // not calculator input.
                            InputBox(content = percentText.value, editable = false)
                        }
                    }
                }
                Spacer(modifier = Modifier.height(20.dp))
                // The calculator gets both view models and is flagged as a dialog, so its key
                // presses update the same slice models whose showText values the boxes above
                // display.
                calculatorView(viewModel, dialogCalculatorViewModel, isDialog = true)
            }
        }
    }
}

/**
 * Renders nothing unless BillViewModel reports the temporary-charge dialog as shown. When shown,
 * it draws a translucent black full-screen backdrop with a fixed 840 by 525 dp panel centred on
 * it.
 */
@Composable
internal fun TemporaryChargeDialog() {

    val dialogCalculatorViewModel: CalculatorViewModel = viewModel()
    val viewModel: BillViewModel = viewModel()

    // The effect is keyed on the visibility flag, so it runs again each time the flag flips. Only
    // the change to true does work, setting the selected mode, the calculator type and the
    // payment-select flag in that order.
    LaunchedEffect(key1 = viewModel.isShowTemporaryChargeDialog()) {
        if (viewModel.isShowTemporaryChargeDialog()) {
            dialogCalculatorViewModel.setSelectedMode(1)
            dialogCalculatorViewModel.switchCalculatorType("default_discount_amount")
            dialogCalculatorViewModel.setInPaymentSelect(false)
        }
    }

    if (viewModel.isShowTemporaryChargeDialog()) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.56f)),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier
                    .width(840.dp)
                    .height(525.dp)
                    .clip(AppShapes.dialogShape())
                    .background(AppColors.dialogBackground())
                    .clickableNoIndication {
                        // Swallows clicks so they do not reach the dimmed background
                    },
                contentAlignment = Alignment.TopEnd,
            ) {
                // The content is composed only while the dialog is visible, so its remembered
                // percentText is rebuilt on each opening.
                TemporaryChargeContentView()
            }
        }
    }
}

/**
 * Lays out two switcher items whose selected state is read from calcMode. Tapping an item sets the
 * mode, calls onRecommendClick with an empty string and switches the calculator type to match.
 */
@Composable
private fun TemporaryChargeDialogTypeSwitcher() {

    val dialogCalculatorViewModel: CalculatorViewModel = viewModel()
    val viewModel: BillViewModel = viewModel()

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            discountDialogTypeSwitcherItem(
                stringResource(R.string.checkout_by_amount),
                dialogCalculatorViewModel.calcMode == 0,
            ) {
                dialogCalculatorViewModel.setCalcMode(0)
                // Only the amount branch clears the bill's discount text; the percentage branch
                // leaves it as it is.
                viewModel.updateDiscountText("")
                dialogCalculatorViewModel.onRecommendClick(viewModel, "")
                dialogCalculatorViewModel.switchCalculatorType("default_discount_amount")
            }
            discountDialogTypeSwitcherItem(
                stringResource(R.string.checkout_by_percentage),
                dialogCalculatorViewModel.calcMode == 1
            ) {
                dialogCalculatorViewModel.setCalcMode(1)
                dialogCalculatorViewModel.onRecommendClick(viewModel, "")
                dialogCalculatorViewModel.switchCalculatorType("default_discount_percentage")
            }
        }
    }
}

/**
 * Resets the calculator for the charge, forces mode 0 so the "by amount" layout and item show
 * next, and calls onRecommendClick with an empty string, in that order.
 */
private fun resetCalculatorState(dialogCalculatorViewModel: CalculatorViewModel, viewModel: BillViewModel) {
    dialogCalculatorViewModel.resetForCharge(viewModel)
    dialogCalculatorViewModel.setCalcMode(0)
    dialogCalculatorViewModel.onRecommendClick(viewModel, "")
}
