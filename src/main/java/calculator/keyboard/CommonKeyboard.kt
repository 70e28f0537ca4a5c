/*
 * Defines the calculator key set and draws it as a three-column grid of rounded 60dp buttons,
 * reporting each press as a key number plus optional text. CommonKeyboard walks the shared
 * keyboardItems list by index and picks a button style by item type. Number keys always send their
 * label text, while special keys send null text and can be disabled through the caller's list.
 */
package calculator.keyboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.fensaren.module_common.R
import com.fensaren.module_common.calculator.model.CalculatorNumberModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel
import com.fensaren.module_common.ui.ui_3_0.keyboard.KeyboardLayout

import app.ui.button.CommonButton

import theme.AppColors
import theme.AppTypography
import theme.ThemeColors

/**
 * Order here is grid order: twelve entries in three columns give four rows, with digits 1 to 9 on
 * top and delete, 0 and done on the last row. Elements are typed Any, so only
 * CalculatorNumberModel and CalculatorSpecialModel items are drawn; any other type matches no
 * branch of the when below and leaves an empty cell.
 */
val keyboardItems: List<Any> = listOf(
    CalculatorNumberModel("1", 1),
    CalculatorNumberModel("2", 2),
    CalculatorNumberModel("3", 3),
    CalculatorNumberModel("4", 4),
    CalculatorNumberModel("5", 5),
    CalculatorNumberModel("6", 6),
    CalculatorNumberModel("7", 7),
    CalculatorNumberModel("8", 8),
    CalculatorNumberModel("9", 9),
    CalculatorSpecialModel(keyboardNumber = 103, backgroundColor = AppColors.deleteKeyBackground(), clickBackgroundColor = AppColors.deleteKeyPressedBackground(), painterId = R.drawable.ic_back_clear),
    CalculatorNumberModel("0", 8),
    CalculatorSpecialModel(keyboardNumber = 105, backgroundColor = ThemeColors.doneKeyBackground(), clickBackgroundColor = AppColors.doneKeyPressedBackground(), painterId = R.drawable.ic_checkout_complete),
)

@Composable
fun CommonKeyboard(
    modifier: Modifier = Modifier,
    layout: KeyboardLayout = KeyboardLayout.VERTICAL,
    list: List<Int> = emptyList(),
    onPressButton: (keyboardNumber: Int, text: String?) -> Unit
) {
    // Only the VERTICAL layout draws anything; for any other layout value this composable emits no
    // content.
    if (layout == KeyboardLayout.VERTICAL) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            items(keyboardItems.size) {
                when (val item = keyboardItems[it]) {
                    is CalculatorNumberModel -> {
                        // Number keys share one colour scheme and are never disabled by list; the
                        // callback receives the model's number and label.
                        CommonButton(
                            btnBg = AppColors.numberKeyBackground(),
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(60.dp)
                                .clip(RoundedCornerShape(8.dp)),
                            text = item.text,
                            textStyle = AppTypography.numberKeyTextStyle().copy(color = Color.White),
                            clickBackgroundColor = AppColors.numberKeyPressedBackground(),
                            onClick = {
                                onPressButton(item.keyboardNumber, item.text)
                            },
                        )
                    }

                    is CalculatorSpecialModel -> {
                        // Special keys take their colours and icon from the model and pass null as
                        // text. They are disabled when their key number is in list, so listOf(105)
                        // disables done while delete stays active.
                        CommonButton(
                            btnBg = item.backgroundColor,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(60.dp)
                                .clip(RoundedCornerShape(8.dp)),
                            painter = painterResource(item.painterId),
                            clickBackgroundColor = item.clickBackgroundColor,
                            onClick = {
                                onPressButton(item.keyboardNumber, null)
                            },
                            enabled = !list.contains(item.keyboardNumber),
                        )
                    }
                }
            }
        }
    }
}
