/*
 * Renders a scaled three-column keypad from the fixed buttons list and reports every press through
 * a single onPressButton callback. Each entry's runtime type picks its look. Number models show
 * their text on white and report their keyboardNumber with that text. The two special models, 103
 * and 105, show a drawable in their own colors and report their number with null text. All sizes
 * are base values passed through getScaleValue. Only the VERTICAL layout draws anything.
 */
package app.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.button.CommonButton
import app.ui.theme.AppColors
import app.ui.theme.AppColors2
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_common.R
import com.fensaren.module_common.calculator.model.CalculatorNumberModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel
import com.fensaren.module_common.ui.screen2.components.KeyboardLayout

// Keypad keys in grid order, three per row.
internal val buttons = listOf(
    CalculatorNumberModel(text = "1", keyboardNumber = 1),
    CalculatorNumberModel(text = "2", keyboardNumber = 2),
    CalculatorNumberModel(text = "3", keyboardNumber = 3),
    CalculatorNumberModel(text = "4", keyboardNumber = 4),
    CalculatorNumberModel(text = "5", keyboardNumber = 5),
    CalculatorNumberModel(text = "6", keyboardNumber = 6),
    CalculatorNumberModel(text = "7", keyboardNumber = 7),
    CalculatorNumberModel(text = "8", keyboardNumber = 8),
    CalculatorNumberModel(text = "9", keyboardNumber = 9),
    CalculatorSpecialModel(
        keyboardNumber = 103,
        clickBackgroundColor = AppColors2.clearKeyPressedBackground(),
        painterId = R.drawable.ic_back_clear,
        backgroundColor = AppColors2.clearKeyBackground()
    ),
    CalculatorNumberModel(text = "0", keyboardNumber = 0),
    CalculatorSpecialModel(
        keyboardNumber = 105,
        clickBackgroundColor = AppColors.confirmKeyPressedBackground(),
        painterId = R.drawable.ic_checkout_complete,
        backgroundColor = AppColors2.confirmKeyBackground()
    )
)

/**
 * The layout parameter defaults to VERTICAL, so callers that omit it get the grid.
 */
@Composable
fun Screen2Keyboard(
    modifier: Modifier = Modifier,
    layout: KeyboardLayout = KeyboardLayout.VERTICAL,
    onPressButton: (keyboardNumber: Int, text: String?) -> Unit
) {
    // Only KeyboardLayout.VERTICAL is handled. With any other value this composable emits no UI,
    // and onPressButton is never called.
    if(layout == KeyboardLayout.VERTICAL) {
        // Three fixed columns over the twelve-entry list give four rows: 1-3, 4-6, 7-9, then key
        // 103, 0 and key 105. Spacing of 12 and key height of 60 are base values scaled by
        // getScaleValue.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(getScaleValue(12).dp),
            horizontalArrangement = Arrangement.spacedBy(getScaleValue(12).dp),
        ) {
            // Cells are built by index into the top-level buttons list with no stable key, so
            // cells are identified by position. Reordering the list moves keys in the grid.
            items(buttons.size) { index ->
                val keyboardItem = buttons[index]
                // The branch is chosen by runtime type. An entry that is neither model still takes
                // a grid cell but draws nothing in it.
                if (keyboardItem is CalculatorNumberModel) {
                    // Number keys use a scaled 24 sp, weight 500 label. A press reports the
                    // model's own number and text, so key "7" calls onPressButton(7, "7").
                    CommonButton(
                        backgroundColor = Color.White,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(getScaleValue(60).dp)
                            .clip(shape = RoundedCornerShape(getScaleValue(8).dp)),
                        text = keyboardItem.text,
                        textStyle = TextStyle(
                            color = AppColors2.textPrimary(),
                            fontSize = getScaleValue(24).sp,
                            fontWeight = FontWeight.W500
                        ),
                        clickBackgroundColor = AppColors2.keyPressedBackground(),
                        onClick = {
                            onPressButton(keyboardItem.keyboardNumber, keyboardItem.text)
                        }
                    )
                } else if (keyboardItem is CalculatorSpecialModel) {
                    // Special keys take both colors from the model and pass null as text, so
                    // callers can only tell them apart by number, as in onPressButton(105, null).
                    // isRipple is set explicitly only on these keys.
                    CommonButton(
                        backgroundColor = keyboardItem.backgroundColor,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(getScaleValue(60).dp)
                            .clip(shape = RoundedCornerShape(getScaleValue(8).dp)),
                        image = painterResource(id = keyboardItem.painterId),
                        clickBackgroundColor = keyboardItem.clickBackgroundColor,
                        isRipple = true,
                        onClick = {
                            onPressButton(keyboardItem.keyboardNumber, null)
                        }
                    )
                }
            }
        }
    }
}
