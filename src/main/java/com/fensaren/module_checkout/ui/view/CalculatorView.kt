/*
 * Draws the checkout calculator in Jetpack Compose, in two layouts: a bordered 328dp panel and a
 * 3_0 variant with rounded, spaced keys. The key lists come from CalculatorViewModel. A digit pad
 * sits on the left and a column of special keys on the right. The mode queries on BillViewModel
 * decide which special-key list is shown. Each key keeps its own MutableInteractionSource, so it
 * can show its pressed colours. On a click it hands its keyboardNumber to the view model together
 * with BillViewModel, and the view model does the work from there.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel
import com.fensaren.module_common.ext.clickableWithInteraction
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Digit pad with a fixed width of 246dp that fills its parent's height. Each row of the list
 * returned by getNumberPad() gets an equal share of that height, and each key in a row takes a
 * width share from its own weight. Divider lines are drawn behind the keys instead of using
 * borders, so they take no layout space.
 */
@Composable
fun CalculatorNumberView(
    billViewModel: BillViewModel,
    calculatorViewModel: CalculatorViewModel,
    isPreview: Boolean = false
) {
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .width(246.dp)
    ) {
        val pad = calculatorViewModel.getNumberPad()
        pad.forEachIndexed { rowIndex, row ->
            Row(
                modifier = Modifier
                    .weight(1f)
                    .drawBehind {
                        // Only rows 1 to 3 draw a line along their top edge. Row 0 gets none
                        // because the outer bordered Row in CalculatorView already frames it. A
                        // fifth row, if the pad had one, would also get no top line.
                        if (rowIndex in 1..3) {
                            drawLine(
                                color = AppColors.divider(),// top line
                                start = Offset(0f, 0f),
                                end = Offset(size.width, 0f),
                                strokeWidth = 2f
                            )
                        }
                    }
            ) {
                // The remember calls inside this loop are positional. Each interaction source
                // belongs to the key's slot in the row, so if the pad's order changes, the pressed
                // state moves with the slot and not with the key.
                row.forEach { item ->
                    val interactionSource = remember { MutableInteractionSource() }
                    val isPressed by interactionSource.collectIsPressedAsState()
                    // Only the key labelled "1" rounds its top-left corner, and only "0" rounds
                    // its bottom-left corner. These match the outer rounded border. Every other
                    // key stays square.
                    val start = if (item.text == "1") 4.dp else 0.dp
                    val end = if (item.text == "0") 4.dp else 0.dp
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(item.weight)
                            .background(
                                color = if (isPressed) AppColors.pressed() else Color.White,
                                shape = RoundedCornerShape(
                                    topStart = start,
                                    topEnd = 0.dp,
                                    bottomStart = end,
                                    bottomEnd = 0.dp
                                )
                            )
                            .clickableWithInteraction(interactionSource) {
                                // In preview the keys still show pressed colours but send nothing.
                                // A click passes the literal 1 ahead of the key's number and
                                // label, while the special keys pass 2.
                                if (!isPreview) calculatorViewModel.dispatchDigitAction(
                                    1,
                                    billViewModel,
                                    item.keyboardNumber,
                                    item.text
                                )
                            }
                            .drawBehind {
                                // Every key draws its own right edge, including the last one in a
                                // row. That line forms the divider between the digit pad and the
                                // special column.
                                drawLine(
                                    color = AppColors.divider(),// right edge line
                                    start = Offset(size.width, 0f),
                                    end = Offset(size.width, size.height),
                                    strokeWidth = 2f
                                )
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // While pressed, the label turns white and the background turns to the
                        // pressed colour, so the text keeps its contrast.
                        Text(
                            text = item.text,
                            style = AppTypography.body(),
                            color = if (isPressed) Color.White else AppColors.keyText()
                        )
                    }
                }
            }
        }

    }

}

/**
 * Works like CalculatorNumberView, but every key is a separate rounded 8dp tile and there is 12dp
 * of space between tiles. The width comes from the caller's modifier, and CalculatorView3_0 passes
 * a 0.76 weight.
 */
@Composable
fun CalculatorNumberView3_0(
    billViewModel: BillViewModel,
    calculatorViewModel: CalculatorViewModel,
    isPreview: Boolean = false,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is chained first, so any weight or size it sets is applied before the
    // height is filled.
    Column(modifier = modifier.fillMaxHeight()) {
        val pad = calculatorViewModel.getNumberPad()
        pad.forEachIndexed { rowIndex, row ->
            Row(modifier = Modifier
                .fillMaxWidth()
                .weight(1f)) {
                row.forEach { item ->
                    val interactionSource = remember { MutableInteractionSource() }
                    val isPressed by interactionSource.collectIsPressedAsState()
                    Box(
                        modifier = Modifier
                            .weight(item.weight)
                            .fillMaxHeight()
                            .background(
                                color = if (isPressed) AppColors.pressed() else AppColors.keyBackground(),
                                shape = RoundedCornerShape(8.dp)
                            )
                            .clickableWithInteraction(interactionSource) {
                                // Like the classic pad, preview suppresses the action. This layout
                                // goes through dispatchKeyAction instead of dispatchDigitAction.
                                if (!isPreview) calculatorViewModel.dispatchKeyAction(
                                    1,
                                    billViewModel,
                                    item.keyboardNumber,
                                    item.text
                                )
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = item.text,
                            style = AppTypography.body(),
                            color = Color.White
                        )
                    }
                    // The spacer is added after every key, the last one included. So each row ends
                    // with a 12dp gap that separates it from the special column.
                    Spacer(modifier = Modifier.width(12.dp))
                }
            }
            // Vertical gaps go only between rows, never after the last one. For four rows that
            // gives three 12dp gaps. The size comes from a second call to getNumberPad(), so it
            // assumes that call returns a list of the same length as pad.
            if (rowIndex < calculatorViewModel.getNumberPad().size - 1) {
                Spacer(modifier = Modifier.height(12.dp))
            }
        }
    }
}

/**
 * Vertical column of special keys that fills whatever space its parent leaves. Each key's height
 * comes from item.weight, and its colours are read from the model, with separate pressed and
 * unpressed values.
 */
@Composable
fun CalculatorSpecialView(
    billViewModel: BillViewModel,
    calculatorViewModel: CalculatorViewModel,
    calculatorSpecialList: List<CalculatorSpecialModel>,
    itemPrice: Long = 0L,
    isSeatDialog:Boolean = false,
    longClickedCallback: ((String) -> Unit)?=null
) {
    Column(modifier = Modifier.fillMaxSize()) {
        calculatorSpecialList.forEachIndexed { index, item ->
            val interactionSource = remember { MutableInteractionSource() }
            val isPressed by interactionSource.collectIsPressedAsState()
            // Index 0 rounds its top-right corner and index 2 rounds its bottom-right corner. This
            // fits a list of three keys, because a longer list would leave the last key square and
            // round a key in the middle.
            val start = if (index == 0) 4.dp else 0.dp
            val end = if (index == 2) 4.dp else 0.dp
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(item.weight)
                    .background(
                        color = if (isPressed) item.clickBackgroundColor else item.backgroundColor,
                        shape = RoundedCornerShape(
                            topStart = 0.dp,
                            topEnd = start,
                            bottomStart = 0.dp,
                            bottomEnd = end
                        )
                    )
                    .clickableWithInteraction(interactionSource,label = "CalculatorSpecialView") {
                        // Unlike the digit pad, this click is not gated by preview. It sends 2
                        // with the key number, and it forwards the item price, the seat flag and
                        // the long-click callback to the view model.
                        calculatorViewModel.dispatchDigitAction(
                            2,
                            billViewModel,
                            item.keyboardNumber,
                            itemPrice = itemPrice,
                            isSeatDialog = isSeatDialog,
                            longClickedCallback = longClickedCallback
                        )
                    }
                    .drawBehind {
                        // Every key except the first draws a divider along its top edge, which
                        // gives n-1 separators for n keys.
                        if (index>0) {
                            drawLine(
                                color = AppColors.divider(),// top line
                                start = Offset(0f, 0f),
                                end = Offset(size.width, 0f),
                                strokeWidth = 2f
                            )
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                // A painterId of 0 means the key has no icon, and then its string resource is
                // shown. An item with neither set would fail when the resource is looked up.
                if (item.painterId != 0) {
                    Image(
                        painter = painterResource(id = item.painterId),
                        contentDescription = null
                    )
                } else {
                    Text(
                        text = stringResource(id = item.textId),
                        style = AppTypography.body(),
                        textAlign = TextAlign.Center,
                        color = if (isPressed) item.clickTextColor else item.textColor,
                    )
                }
            }
        }
    }
}

/**
 * Rounded 8dp tiles with 12dp gaps between them. The background colours here come from the theme,
 * not from the item, though the text colour still comes from the item.
 */
@Composable
fun CalculatorSpecialView3_0(
    billViewModel: BillViewModel,
    calculatorViewModel: CalculatorViewModel,
    calculatorSpecialList: List<CalculatorSpecialModel>,
    itemPrice: Long = 0L,
    isSeatDialog:Boolean = false,
    longClickedCallback: ((String) -> Unit)?=null,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier.fillMaxSize()) {
        calculatorSpecialList.forEachIndexed { index, item ->
            val interactionSource = remember { MutableInteractionSource() }
            val isPressed by interactionSource.collectIsPressedAsState()
            // Pressed beats everything else. Otherwise the keys whose textId is
            // seat_order_check_out or calculator_done get the highlight colour, and all other keys
            // get the standard special-key background.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(item.weight)
                    .background(
                        color = if (isPressed) AppColors.pressed() else if (item.textId == R.string.seat_order_check_out|| item.textId == R.string.calculator_done) AppColors.highlight() else AppColors2.specialKeyBackground(),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .clickableWithInteraction(interactionSource, intervalMillis = if(item.keyboardNumber==199)1500L else 0L) {
                        // An interval of 1500ms is passed to clickableWithInteraction only when
                        // keyboardNumber is 199. Every other key gets 0.
                        calculatorViewModel.dispatchKeyAction(
                            2,
                            billViewModel,
                            item.keyboardNumber,
                            itemPrice = itemPrice,
                            isSeatDialog = isSeatDialog,
                            longClickedCallback = longClickedCallback
                        )
                    },
                contentAlignment = Alignment.Center
            ) {
                if (item.painterId != 0) {
                    Image(
                        painter = painterResource(id = item.painterId),
                        contentDescription = null
                    )
                } else {
                    Text(
                        text = stringResource(id = item.textId),
                        style = AppTypography.body(),
                        textAlign = TextAlign.Center,
                        color = if (isPressed) item.clickTextColor else item.textColor,
                    )
                }
            }

            // As with the rows of the number pad, spacing goes only between keys. For example,
            // four keys get three 12dp gaps.
            if (index < calculatorSpecialList.size - 1) {
                Spacer(modifier = Modifier.height(12.dp))
            }
        }
    }
}

/**
 * Classic 328dp calculator. It has an optional row of recommendation chips, and below that a 200dp
 * bordered row that holds the 246dp digit pad and a special column filling the remaining 82dp.
 */
@Composable
fun CalculatorView(
    billViewModel: BillViewModel,
    calculatorViewModel: CalculatorViewModel,
    isPreview: Boolean = false,
    showOnlyOper:Boolean=false,
    itemPrice: Long = 0L,
    longClickedCallback: ((String) -> Unit)?=null
) {
    Column(modifier = Modifier.width(328.dp).background(Color.White)) {
        // The chip row appears only when recommendations are enabled, the view is not in preview,
        // and the list is not empty. If any of these is false, no padding is reserved for it.
        if(calculatorViewModel.isRecommendEnabled()&&!isPreview&&calculatorViewModel.getRecommendList().isNotEmpty()){
            Row(
                modifier = Modifier.padding(bottom = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Every chip has weight 1f, so the chips split the width equally. For example,
                // three chips each get a third of what is left after two 12dp gaps.
                calculatorViewModel.getRecommendList().forEach {
                    Box(
                        modifier=Modifier
                            .border(width = 1.dp, color = AppColors.divider(), shape = AppShapes.small())
                            .weight(1f).height(26.dp)
                            .clickableNoIndication {
                                // The chip's own string is passed back to applyRecommend, and that
                                // call is the only link between a chip and its value.
                                calculatorViewModel.applyRecommend(billViewModel,it)
                            }, contentAlignment = Alignment.Center){
                        Text(it)
                    }
                }
            }
        }
        Row(modifier = Modifier
            .border(width = 1.dp, color = AppColors.divider(), shape = AppShapes.small())
            .fillMaxWidth()
            .height(200.dp)){
            CalculatorNumberView(billViewModel, calculatorViewModel, isPreview)
            // If the amount or percent is locked, split payment is active, payment is disabled, or
            // showOnlyOper is set, the default special keys are shown. Otherwise the third set is
            // shown.
            if (billViewModel.isAmountLocked() || billViewModel.isPercentLocked() || billViewModel.isSplitPaymentMode() || billViewModel.isPaymentDisabled() ||showOnlyOper) {
                CalculatorSpecialView(
                    billViewModel,
                    calculatorViewModel,
                    calculatorViewModel.getSpecialKeysDefault(),
                    itemPrice,
                    isPreview,
                    longClickedCallback
                )
            } else {
                CalculatorSpecialView(
                    billViewModel,
                    calculatorViewModel,
                    calculatorViewModel.getSpecialKeysThird(),
                    itemPrice,
                    isPreview,
                    longClickedCallback
                )
            }
        }
    }
}

/**
 * Larger 3_0 calculator, 440dp wide by default. The digit pad takes 76% of the width and the
 * special column takes 24%, which with the default width is about 334dp and 106dp.
 */
@Composable
fun CalculatorView3_0(
    billViewModel: BillViewModel,
    calculatorViewModel: CalculatorViewModel,
    isPreview: Boolean = false,
    showOnlyOper:Boolean=false,
    showDefaultOper:Boolean=false,
    itemPrice: Long = 0L,
    longClickedCallback: ((String) -> Unit)?=null,
    customWidth:Dp=440.dp
) {
    Column(modifier = Modifier.width(customWidth)){
        // Weight 0.6 is the only weight in this Column, so the row still takes all of the height
        // that is left.
        Row(modifier = Modifier.fillMaxWidth().weight(.6f)) {
            CalculatorNumberView3_0(
                billViewModel,
                calculatorViewModel,
                isPreview,
                Modifier.weight(.76f)
            )
            // The checks are in order of precedence. Split mode, disabled payment or showOnlyOper
            // choose the default keys first. If both the amount is locked and split mode is on,
            // the default keys still win, because the first branch matches before the amount-lock
            // check.
            val ops=if(billViewModel.isSplitPaymentMode() || billViewModel.isPaymentDisabled() || showOnlyOper){
                calculatorViewModel.getSpecialKeysDefault()
            } else if (billViewModel.isPercentLocked() || billViewModel.isDiscountMode() || billViewModel.isAdditionalChargeMode() || billViewModel.isAmountLocked() || showDefaultOper) {
                // Percent lock, discount mode, additional-charge mode, amount lock or
                // showDefaultOper select the alternate set. In this variant that is where an
                // amount lock ends up, whereas the classic view shows the default keys for it.
                calculatorViewModel.getSpecialKeysAlt()
            } else {
                calculatorViewModel.getSpecialKeysThird()
            }
            // The 0.24 weight together with the pad's 0.76 fills the row. If the two weights were
            // changed, the spacer that ends each row of the pad would still be kept.
            CalculatorSpecialView3_0 (
                billViewModel,
                calculatorViewModel,
                ops,
                itemPrice,
                isPreview,
                longClickedCallback,
                Modifier.weight(.24f)
            )
        }
    }
}
