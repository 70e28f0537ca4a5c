/*
 * Lays out the amount keypad as a 240 dp bordered row with two columns: digit rows from
 * CalculatorLayouts.numberRows, and the action keys passed in. Every key is a KeypadKey that
 * tracks its own press state and swaps its background and text colour while it is held. A digit
 * tap calls onKeyboardInput with the key's number and text, and an action tap calls onActionKey
 * with the key's code. Both pass the same out model, which the controller edits.
 */
package app.calculator.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.calculator.CalculatorLayouts
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel
import com.fensaren.module_common.ext.clickableWithInteraction
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * The plain amount keypad: digit keys go to [calculatorController].onKeyboardInput, the keys of
 * [iconSpecialKeys] (right-hand column) to onActionKey, both editing [out].
 */
@Composable
fun CalculatorPanel(
    out: CalculatorOutputModel,
    calculatorController: CalculatorController,
    iconSpecialKeys: List<CalculatorSpecialModel> = CalculatorLayouts.getIconSpecialKeys(),
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(240.dp)
            .border(width = 1.dp, color = AppColors.divider(), shape = AppShapes.small()),
        horizontalArrangement = Arrangement.spacedBy(1.dp),
    ) {
        // With weights 3 and 1, the digit column takes three quarters of the width and the action
        // column one quarter.
        Column(modifier = Modifier.weight(3f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(1.dp)) {
            // Each digit row gets an equal share of the height. The last row holds only "0" and
            // "00", and their weights decide how wide each one is.
            CalculatorLayouts.numberRows.forEach { row ->
                Row(modifier = Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(1.dp)) {
                    // The key's number and its text are passed together, so "00" reaches the
                    // controller as 100 with the text "00".
                    row.forEach { key ->
                        KeypadKey(
                            modifier = Modifier.weight(key.weight),
                            background = Color.White,
                            pressedBackground = AppColors.pressed(),
                            onClick = { calculatorController.onKeyboardInput(out, key.keyboardNumber, key.text) },
                        ) { pressed ->
                            Text(
                                text = key.text,
                                style = AppTypography.body(),
                                color = if (pressed) Color.White else AppColors.keyText(),
                            )
                        }
                    }
                }
            }
        }
        Column(modifier = Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(1.dp)) {
            // Each action key's height follows its weight. The OK key from CalculatorLayouts has
            // weight 2.
            iconSpecialKeys.forEach { key ->
                KeypadKey(
                    modifier = Modifier.weight(key.weight),
                    background = key.backgroundColor,
                    pressedBackground = key.clickBackgroundColor,
                    onClick = { calculatorController.onActionKey(out, key.keyboardNumber) },
                ) { pressed ->
                    if (key.painterId != 0) {
                        // An icon takes precedence over text: a key with a non-zero painterId
                        // shows only its image, and a key with neither id set shows nothing.
                        Image(painter = painterResource(id = key.painterId), contentDescription = null)
                    } else if (key.textId != 0) {
                        // While the key is held, the text uses clickTextColor in place of
                        // textColor.
                        Text(
                            text = stringResource(id = key.textId),
                            style = AppTypography.body(),
                            color = if (pressed) key.clickTextColor else key.textColor,
                        )
                    }
                }
            }
        }
    }
}

/**
 * One keypad cell: it fills the size its modifier gives and draws a rounded background that
 * switches to pressedBackground while pressed. It also passes the pressed flag to its content, so
 * text can change colour in step with the background.
 */
@Composable
private fun KeypadKey(
    modifier: Modifier,
    background: Color,
    pressedBackground: Color,
    onClick: () -> Unit,
    content: @Composable (pressed: Boolean) -> Unit,
) {
    // remember keeps one interaction source across recompositions; a new source on each
    // recomposition would lose the press state.
    val interactionSource = remember { MutableInteractionSource() }
    // True while a press is in progress; each change recomposes the key.
    val isPressed by interactionSource.collectIsPressedAsState()
    // The clickable reports its presses to this same interaction source, which is what isPressed
    // collects from.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(color = if (isPressed) pressedBackground else background, shape = RoundedCornerShape(4.dp))
            .clickableWithInteraction(interactionSource, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The content receives the same pressed flag that picks the background.
        content(isPressed)
    }
}
