package calculator

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.calculator.CalculatorLayouts
import app.calculator.ui.CalculatorController
import app.calculator.ui.CalculatorPanel
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel

/** The plain amount keypad (CalculatorPanel) under the names the shift dialogs call it by. */
@Composable
fun CalculatorView(
    output: CalculatorOutputModel,
    controller: CalculatorController,
    specialRightKeys: List<CalculatorSpecialModel> = CalculatorLayouts.specialKeysStart,
    modifier: Modifier = Modifier,
) = CalculatorPanel(out = output, calculatorController = controller, iconSpecialKeys = specialRightKeys, modifier = modifier)
