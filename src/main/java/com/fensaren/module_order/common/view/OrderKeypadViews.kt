/*
 * Draws the order keypad as rows of keys taken from viewModelCalculator.rows. Each tap goes back
 * to onKeyboardInput on that same view model, together with the order view model and onSubmit.
 * Number keys and special keys differ only in the first argument (1 or 2), the text passed and how
 * the key face is drawn. The keypad keeps no state of its own, and NumericKeypad is the same
 * keypad under another name.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.calculator.model.CalculatorNumberModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_order.common.view_model.OrderCalculatorViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * The order screen's keypad (OrderCalculatorViewModel.rows): digits go to the calculator the view
 * model has open (quantity, weight or price), delete / clear edit it and enter hands the value to
 * [onSubmit] (as the scaled whole number, e.g. "1200" for 12.00).
 */
@Composable
fun Keypad(viewModel: OrderBaseViewModel, viewModelCalculator: OrderCalculatorViewModel, onSubmit: (String) -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Rows and keys are drawn in list order, so the layout follows viewModelCalculator.rows
        // exactly; an empty list gives an empty padded column.
        viewModelCalculator.rows.forEach { row ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each key's width comes from Modifier.weight inside the Row, so keys weighted 1,
                // 1 and 2 split the space left after spacing into a quarter, a quarter and a half.
                row.forEach { key ->
                    when (key) {
                        is CalculatorNumberModel -> KeypadKey(Modifier.weight(key.weight), AppColors.background(), {
                            // The key's own text is sent with its keyboardNumber, so the digit
                            // shown is the digit passed on.
                            viewModelCalculator.onKeyboardInput(1, viewModel, key.keyboardNumber, key.text, onSubmit)
                        }) { Text(key.text, style = AppTypography.title()) }
                        is CalculatorSpecialModel -> KeypadKey(Modifier.weight(key.weight), key.backgroundColor, {
                            viewModelCalculator.onKeyboardInput(2, viewModel, key.keyboardNumber, "", onSubmit)
                        }) {
                            // A text label wins over an icon, and a special key with both ids 0
                            // draws an empty but still tappable box.
                            if (key.textId != 0) {
                                Text(stringResource(key.textId), style = AppTypography.title().copy(color = key.textColor))
                            } else if (key.painterId != 0) {
                                Image(painter = painterResource(key.painterId), contentDescription = null)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** The keypad of the quantity input. */
@Composable
fun NumericKeypad(viewModel: OrderBaseViewModel, calculatorViewModel: OrderCalculatorViewModel, onSubmit: (String) -> Unit) =
    Keypad(viewModel, calculatorViewModel, onSubmit)

/**
 * The passed modifier comes first, so the row's weight fixes the width; after it come a fixed 56dp
 * height, a small-shape background and the click handler.
 */
@Composable
private fun KeypadKey(
    modifier: Modifier,
    background: androidx.compose.ui.graphics.Color,
    onClick: () -> Unit,
    content: @Composable () -> Unit = {},
) {
    Box(
        modifier = modifier
            .height(56.dp)
            .background(background, AppShapes.small())
            .clickableNoIndication { onClick() },
        contentAlignment = Alignment.Center,
    ) { content() }
}
