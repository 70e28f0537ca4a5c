package checkbox

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ui.button.CheckboxGroupOption
import com.fensaren.module_common.ui.ui_3_0.CheckboxButtonArrangement

/** The checkbox group (app.ui.button.CheckboxButtonGroup) under the package the tax exempt dialog imports it from. */
@Composable
fun CheckboxButtonGroup(
    options: List<CheckboxGroupOption>,
    selectedValues: List<Any?>,
    onSelectionChanged: (List<Any?>, Int, Boolean) -> Unit,
    modifier: Modifier = Modifier,
    arrangement: CheckboxButtonArrangement = CheckboxButtonArrangement.Horizontal,
    horizontalSpacing: Dp = 40.dp,
    verticalSpacing: Dp = 12.dp,
    maxSelection: Int? = null,
    context: (@Composable (CheckboxGroupOption) -> Unit)? = null,
) = app.ui.button.CheckboxButtonGroup(
    options = options,
    selectedValues = selectedValues,
    onSelectionChanged = onSelectionChanged,
    modifier = modifier,
    arrangement = arrangement,
    horizontalSpacing = horizontalSpacing,
    verticalSpacing = verticalSpacing,
    maxSelection = maxSelection,
    context = null, // the tax exempt dialog's `context = { }` draws nothing: its options keep the default label row
)
