package app.calculator

import androidx.compose.ui.graphics.Color
import com.fensaren.module_common.R
import com.fensaren.module_common.calculator.model.CalculatorNumberModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel
import theme.AppColors

/**
 * Key layouts of the plain amount keypad (CalculatorPanel): digits in rows, and the right-hand column of
 * backspace (103), clear (104) and OK (105), the codes CalculatorController.onActionKey handles.
 */
object CalculatorLayouts {

    val numberRows: List<List<CalculatorNumberModel>>
        get() = listOf(
            listOf(CalculatorNumberModel("1", 1), CalculatorNumberModel("2", 2), CalculatorNumberModel("3", 3)),
            listOf(CalculatorNumberModel("4", 4), CalculatorNumberModel("5", 5), CalculatorNumberModel("6", 6)),
            listOf(CalculatorNumberModel("7", 7), CalculatorNumberModel("8", 8), CalculatorNumberModel("9", 9)),
            listOf(CalculatorNumberModel("0", 0), CalculatorNumberModel("00", 100)),
        )

    /** Backspace and clear as icons, OK as the highlighted double-height key. */
    fun getIconSpecialKeys(): List<CalculatorSpecialModel> = listOf(
        CalculatorSpecialModel(103, painterId = R.drawable.ic_back_clear),
        CalculatorSpecialModel(104, painterId = R.drawable.ic_clear_to_zero),
        okKey(),
    )

    /** The start-shift keypad's column: backspace icon, clear text, OK. */
    val specialKeysStart: List<CalculatorSpecialModel>
        get() = listOf(
            CalculatorSpecialModel(103, painterId = R.drawable.ic_calculator_delete),
            CalculatorSpecialModel(104, textId = R.string.bill_discount_clear),
            okKey(),
        )

    private fun okKey() = CalculatorSpecialModel(
        105,
        backgroundColor = AppColors.primaryColor(),
        textColor = Color.White,
        textId = R.string.calculator_done,
        weight = 2f,
    )
}
