package widget

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.fensaren.orderpin.R

/**
 * The outcome a web page's print request ends with when no printer could take it (no Bluetooth
 * printer and the cloud printer missing or offline): [state] turns true, this tells the cashier,
 * and closing it sets [state] back to false.
 */
@Composable
fun FunctionContext(state: MutableState<Boolean>) {
    if (!state.value) return
    AlertDialog(
        onDismissRequest = { state.value = false },
        text = { Text(text = stringResource(R.string.print_no_available_printer)) },
        confirmButton = {
            TextButton(onClick = { state.value = false }) {
                Text(text = stringResource(R.string.common_confirm))
            }
        },
    )
}
