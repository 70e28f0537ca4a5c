/*
 * Shows a modal weight-entry dialog over a dimmed full-screen mask, but only while the view model
 * reports pre-authorization as done. On first composition it copies the weight calculator's
 * display text, numeric value and decimal position into remembered state. The display row reads
 * the live calculator text on every recomposition, and WeightInputBottomView receives the same
 * view model. The close icon writes the copied values back into the calculator state and clears
 * refundInProgress, so closing puts back the values that were there when the dialog opened.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.fensaren.module_checkout.R
import com.fensaren.module_common.ext.clickWithDimEffect
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

import theme.AppColors
import theme.AppExtraColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun WeightInputDialog(
    viewModel: OrderBaseViewModel,
){
    // When this is false the function emits nothing, so the remembered copies below leave
    // composition and are taken again the next time the dialog appears.
    if (viewModel.isPreAuthDone){
        // remember has no key, so this copy is taken once per entry into composition and does not
        // follow later calculator edits; the close handler depends on that to restore the opening
        // text.
        val showText = remember { mutableStateOf(viewModel.weightCalculatorState.value.calculatorOutputModel.value.showText.value) }
        // Opening numeric value, kept unchanged while the dialog stays composed, for the same
        // restore on close.
        val calculatorValue = remember { mutableStateOf(viewModel.weightCalculatorState.value.calculatorOutputModel.value.calculatorValue.value) }
        // Opening decimal position, kept for the same restore, so the restored value and its
        // decimal state match what was on screen when the dialog opened.
        val decimalPosition = remember { mutableStateOf(viewModel.weightCalculatorState.value.calculatorOutputModel.value.decimalPosition.value) }
        // The empty click handler on the mask takes taps that miss the dialog, so they neither
        // reach the screen underneath nor close the dialog.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppExtraColors.dimMask())
                .clickWithDimEffect {
                    // Swallows clicks on the dimmed background
                },
            contentAlignment = Alignment.Center,
        ){
            Box(
                modifier = Modifier
                    .width(520.dp)
                    .height(508.dp)
                    .wrapContentHeight()
                    .clip(AppShapes.dialogShape())
                    .background(AppColors.dialogBackground())
                    ,
                contentAlignment = Alignment.Center,
            ){
                Column (
                    modifier = Modifier
                        .fillMaxWidth()
                    ,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ){
                    Row (
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(AppColors.headerBackground())
                            .height(72.dp)
                            .padding(horizontal = 20.dp)
                            ,
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ){
                        // Takes up space on the left to offset the close icon on the right, so the
                        // weighted title sits roughly in the middle of the header.
                        Spacer(modifier = Modifier.width(40.dp))
                        Text(
                            text = stringResource(R.string.common_weight),
                            modifier = Modifier.weight(1f),
                            textAlign = TextAlign.Center,
                            style = AppTypography.title().copy(color = Color.White)
                        )
                        Image(
                            painter = painterResource(R.drawable.ic_bill_dialog_cancel),
                            contentDescription = null,
                            modifier = Modifier
                                .size(24.dp)
                                .clickWithDimEffect {
                                    // Closing always clears this flag before the calculator values
                                    // are restored.
                                    viewModel.refundInProgress = false
                                    // Writes the opening text back into the shared calculator
                                    // state, which replaces any text entered while the dialog was
                                    // open.
                                    viewModel.weightCalculatorState.value.calculatorOutputModel.value.showText.value = showText.value
                                    // The restored value goes back into the same shared output
                                    // model as the text, so the value matches the restored
                                    // display.
                                    viewModel.weightCalculatorState.value.calculatorOutputModel.value.calculatorValue.value = calculatorValue.value
                                    viewModel.weightCalculatorState.value.calculatorOutputModel.value.decimalPosition.value = decimalPosition.value
                                }
                            ,
                        )
                    }
                    Column (
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                AppColors.contentBackground()
                            )
                            .padding(40.dp)
                        ,
                        verticalArrangement = Arrangement.spacedBy(20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ){
                        // Weight Input display View
                        Row (
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(60.dp)
                                .background(Color.White, shape = RoundedCornerShape(8.dp))
                                .padding(horizontal = 20.dp, vertical = 12.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ){
                            // This local name hides the remembered showText above. It reads the
                            // live calculator text, so the display updates while the remembered
                            // copy stays fixed.
                            val showText = viewModel.weightCalculatorState.value.calculatorOutputModel.value.showText.value
                            // An empty entry is shown as "0" so the field never looks blank. Typed
                            // text such as "1.5" is shown exactly as it stands.
                            Text(
                                text = showText.ifEmpty { "0" },
                                modifier = Modifier
                                    .weight(1f),
                                color = Color.Black,
                                textAlign = TextAlign.Center,
                                style = AppTypography.body(),
                            )
                            // The unit comes from the selected cart item's dish first, then from
                            // the selected dish, and is empty if neither has one. For example,
                            // with no cart item selected and a selected dish whose unit is "kg",
                            // "kg" is shown.
                            val weightUnit = viewModel.selectedCartItem?.dishModel?.weight_unit ?: viewModel.selectedDish.value?.weight_unit ?: ""
                            Text(
                                text = weightUnit,
                                modifier = Modifier
                                    .width(40.dp),
                                color = Color.Black,
                                style = AppTypography.body(),
                            )
                        }
                        // The lower part of the dialog is rendered by WeightInputBottomView, which
                        // gets the same view model whose calculator state the display row above
                        // reads.
                        WeightInputBottomView(
                            viewModel
                        )
                    }
                }
            }
        }
    }
}
