/*
 * Draws a modal discount dialog over a dimmed full-screen backdrop and shows it only while
 * BillViewModel reports the discount as showing. Each composable pulls the same
 * CalculatorViewModel and BillViewModel from the current ViewModelStoreOwner, so every piece of
 * the dialog reads and writes shared state. CalculatorViewModel holds the input mode (amount or
 * percent) and the typed values. Each composition turns the active input into a formatted discount
 * preview and stores it in BillViewModel, where the percent layout reads it back. Closing the
 * dialog runs a reset sequence that puts the calculator and the bill discount back to their
 * starting state.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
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
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.MoneyFormatter
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import theme.AppAccentColors
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ext.BooleanUtils
import com.fensaren.data.checkout.fee.model.getDiscount
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.ui.view.calculatorKeyboardView
import com.fensaren.module_checkout.ui.view.discountDialogTypeSwitcher
import com.fensaren.module_checkout.ui.view.discountReasonView
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonVerticalSolidDivider

@Composable
fun DiscountDialogView() {
    // A missing owner fails fast with an exception, because viewModel(owner) needs a store to
    // scope the shared instances to.
    val owner = LocalViewModelStoreOwner.current
        ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    val calculatorViewModel: CalculatorViewModel = viewModel(owner)
    val viewModelProvider: BillViewModel = viewModel(owner)

    // Returning before any layout is emitted means the scrim and dialog leave the composition
    // entirely while the discount is not showing.
    if (!viewModelProvider.isDiscountShowing()) {
        return
    }

    // The full-screen box with 56% black acts as the scrim, and it centers the fixed-size dialog.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.56f)),
        contentAlignment = Alignment.Center,
    ) {
        // The dialog has a fixed 840 by 525 dp size, so its content must fit inside it and is
        // clipped to the dialog shape.
        Box(
            modifier = Modifier
                .width(840.dp)
                .height(525.dp)
                .clip(AppShapes.dialogShape())
                .background(AppColors.dialogBg())
                .clickableNoIndication {
                    // consume clicks on dialog content.
                },
            contentAlignment = Alignment.TopEnd
        ) {
            DiscountContentView()
        }
    }
}

@Composable
fun DiscountContentView() {
    // This resolves the same owner as DiscountDialogView, so viewModel returns the instances
    // already scoped there rather than new ones.
    val owner = LocalViewModelStoreOwner.current
        ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    val calculatorViewModel: CalculatorViewModel = viewModel(owner)
    val viewModelProvider: BillViewModel = viewModel(owner)

    Column(
        modifier = Modifier,
    ) {
        // The 72 dp header bar holds the title on the left and the close icon on the right.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(72.dp)
                .background(AppColors.surface())
                .padding(horizontal = 20.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                modifier = Modifier.align(Alignment.CenterStart),
                text = StringResUtils.getStringResource(R.string.dis_bill_discount),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White,
                textAlign = TextAlign.Left
            )
            Image(
                painter = painterResource(R.drawable.ic_bill_dialog_cancel),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .align(Alignment.CenterEnd)
                    .clickableNoIndication {
                        // The close icon does not just hide the dialog. It clears the calculator,
                        // mode and bill discount through resetDiscount.
                        cancelDiscount(calculatorViewModel, viewModelProvider)
                    }
            )
        }

        Row(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 0.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The left column is fixed at 400 dp and holds the method switcher and the reason
            // picker. The right column after the divider takes the remaining width.
            Column(
                modifier =
                    Modifier
                        .width(400.dp)
                        .padding(
                            start = 0.dp,
                            top = 20.dp,
                            end = 32.dp,
                            bottom = 20.dp,
                        ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    modifier = Modifier.padding(bottom = 12.dp),
                    text = stringResource(R.string.dis_select_methos),
                    color = Color.White,
                    style = AppTypography.bodyRegular()
                )
                discountDialogTypeSwitcher()

                Text(
                    modifier = Modifier.padding(top = 20.dp, bottom = 12.dp),
                    text = stringResource(R.string.dis_select_reason),
                    color = Color.White,
                    style = AppTypography.bodyRegular()
                )
                discountReasonView()
            }
            CommonVerticalSolidDivider(modifier = Modifier
                .fillMaxHeight()
                .width(1.dp))
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 20.dp,
                            top = 20.dp,
                            end = 0.dp,
                            bottom = 20.dp,
                        ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Recompute the discount preview from the active calculator input.
                val discountAmount = if (calculatorViewModel.getCalcMode() == 0) {
                    // Mode 0 is amount mode. An empty amount input skips calcDiscountAmount and
                    // shows "0", so the bill model is only asked to compute once there is
                    // something typed.
                    if (calculatorViewModel.getAmountModel().calculatorValue.value.isNotEmpty()) {
                        val res = viewModelProvider.calcDiscountAmount(
                            discountType = "amount",
                            model = calculatorViewModel.getAmountModel()
                        )
                        // The computed result goes through getDiscount and is then formatted as
                        // money, so the preview is a display string and not a number.
                        MoneyFormatter.formatMoney(getDiscount(res))
                    } else {
                        "0"
                    }
                } else {
                    // Any mode other than 0 is treated as percent, and the percent input feeds the
                    // same calculation with the "percent" type.
                    if (calculatorViewModel.getPercentModel().calculatorValue.value.isNotEmpty()) {
                        val res = viewModelProvider.calcDiscountAmount(
                            discountType = "percent",
                            model = calculatorViewModel.getPercentModel()
                        )
                        MoneyFormatter.formatMoney(getDiscount(res))
                    } else {
                        "0"
                    }
                }
                // This runs on every recomposition of this column. It must stay above the percent
                // layout, because the disabled amount box there reads this value back.
                viewModelProvider.getDiscountAmount().value = discountAmount

                // Amount mode shows one editable box. Percent mode shows the percentage box next
                // to a read-only box holding the derived amount.
                if (calculatorViewModel.getCalcMode() == 0) {
                    Text(
                        modifier = Modifier.padding(bottom = 6.dp),
                        text = stringResource(R.string.bill_amount),
                        style = AppTypography.bodyRegular().copy(color = Color.White)
                    )
                    InputBox(text = calculatorViewModel.getAmountModel().showText.value)
                } else {
                    Row(modifier = Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                modifier = Modifier.padding(bottom = 6.dp),
                                text = stringResource(R.string.bill_percentage),
                                style = AppTypography.bodyRegular().copy(color = Color.White)
                            )
                            // The hint "0.00%" appears whenever the percent text is empty or
                            // exactly "0", according to InputBox's rule.
                            InputBox(text = calculatorViewModel.getPercentModel().showText.value, hint = "0.00%")
                        }
                        Spacer(Modifier.width(16.dp))
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                modifier = Modifier.padding(bottom = 6.dp),
                                text = stringResource(R.string.bill_amount),
                                style = AppTypography.bodyRegular().copy(color = Color.White)
                            )
                            // This box displays the preview string written above, so in percent
                            // mode the user sees the money value their percentage produces.
                            InputBox(text = viewModelProvider.getDiscountAmount().value, enabled = false)
                        }
                    }
                }

                Row(
                    modifier = Modifier
                        .padding(start = 0.dp, top = 6.dp, end = 0.dp, bottom = 12.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The max discount label appends the formatted maxDiscount() value after the
                    // localized prefix and a colon.
                    Text(
                        text = stringResource(R.string.dis_max_discount) + ":" + MoneyFormatter.formatMoney(
                            viewModelProvider.maxDiscount()
                        ),
                        style = AppTypography.titleBold().copy(color = AppAccentColors.textPrimary())
                    )
                }
                // The keyboard receives both view models and isDiscount = true. On apply, only an
                // exact total of "0" raises the failure toast. Any other string, including "0.00",
                // produces no action in this callback.
                calculatorKeyboardView(
                    viewModelProvider,
                    calculatorViewModel,
                    isDiscount = true,
                    onApply = { total: String ->
                        if (total == "0") {
                            ToastHelper.showFailureIcon(
                                R.string.dis_discount_tip
                            )
                        }
                    }
                )
            }
        }
    }
}

@Composable
fun InputBox(text: String, hint: String? = "0.00", enabled: Boolean? = true) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .border(
                width = 2.dp,
                color = if (BooleanUtils.isTrue(enabled)) AppAccentColors.borderSelected() else Color.Transparent,
                shape = AppShapes.roundedShape()
            )
            .background(Color.White, AppShapes.roundedShape()),
        contentAlignment = Alignment.Center
    ) {
        // "0" counts as not writing. For example, text "0" shows the hint in the hint color, while
        // "12.5" shows "12.5" in the input color.
        val isWriting = text.isNotEmpty() && text != "0"
        Text(
            text = if (isWriting) text else hint.toString(),
            color = if (isWriting) AppAccentColors.inputColor() else AppColors.hintColor(),
            style = AppTypography.inputStyle()
        )
    }
}

/**
 * Cancelling has no behavior of its own and performs exactly the same reset as resetDiscount.
 */
fun cancelDiscount(calculatorViewModel: CalculatorViewModel, viewModelProvider: BillViewModel) {
    resetDiscount(calculatorViewModel, viewModelProvider)
}

/**
 * The calculator is cleared first, then the mode returns to 0 so the next opening starts in amount
 * mode. After that the bill discount is reset with null, and finally onRecommendClick is called
 * with an empty value.
 */
fun resetDiscount(calculatorViewModel: CalculatorViewModel, viewModelProvider: BillViewModel) {
    calculatorViewModel.resetCalculator(viewModelProvider)
    calculatorViewModel.setCalcMode(0)
    viewModelProvider.resetBillDiscount(null)
    calculatorViewModel.onRecommendClick(viewModelProvider, "")
}
