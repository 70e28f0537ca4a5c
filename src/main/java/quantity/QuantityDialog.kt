package quantity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ui.view.NewCommonDialog
import theme.AppTypography

/**
 * Asks for a number (the number of diners of a table): minus / plus buttons around the number,
 * confirm hands it on. Shown while it is composed. The table's label is the title.
 * Callers name the start value [value] or [peopleDiningNumber] and the label [label] or [tableNum].
 */
@Composable
fun QuantityDialog(
    value: Int? = null,
    label: String? = null,
    peopleDiningNumber: Int? = null,
    tableNum: String? = null,
    min: Int = 1,
    max: Int = 999,
    onConfirm: (Int) -> Unit,
    onCancel: () -> Unit,
) {
    val count = remember { mutableIntStateOf((value ?: peopleDiningNumber ?: min).coerceIn(min, max)) }
    NewCommonDialog(
        show = true,
        title = label ?: tableNum ?: "",
        onFirst = { onConfirm(count.intValue) },
        onCancel = onCancel,
        onDismissRequest = onCancel,
        content = {
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OutlinedButton(
                    enabled = count.intValue > min,
                    onClick = { count.intValue = (count.intValue - 1).coerceAtLeast(min) },
                ) { Text("-") }
                Text(
                    text = count.intValue.toString(),
                    modifier = Modifier.width(96.dp),
                    textAlign = TextAlign.Center,
                    style = AppTypography.titleLarge(),
                )
                OutlinedButton(
                    enabled = count.intValue < max,
                    onClick = { count.intValue = (count.intValue + 1).coerceAtMost(max) },
                ) { Text("+") }
            }
        },
    )
}
