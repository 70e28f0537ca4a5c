/*
 * Draws a dialog with three full-width buttons built from label-to-action pairs. Each button calls
 * backToPrintButtons before its own action, so the close request always comes first and the chosen
 * print second.
 */
package printer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.button.CommonButton
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_order_list.R

/**
 * The print choices of a delivery order: the receipt, the preparation ticket or the item tags.
 * Each choice, back and a dismiss close it through [backToPrintButtons].
 */
@Composable
fun PrinterView(
    showPrintButtons: () -> Unit,
    printOrder: () -> Unit,
    printTagButton: () -> Unit,
    backToPrintButtons: () -> Unit,
) {
    // show is fixed to true, so this dialog never hides itself: it shows for as long as the caller
    // composes it.
    NewCommonDialog(
        show = true,
        title = stringResource(R.string.print_receipt),
        arrangement = NewButtonArrangement.None,
        showCloseIcon = true,
        onDismissRequest = backToPrintButtons,
        content = {
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // The order of the pairs is the top-to-bottom order of the buttons. For example,
                // tapping the second button calls backToPrintButtons and then printOrder.
                listOf(
                    stringResource(R.string.print_receipt) to showPrintButtons,
                    stringResource(R.string.print_preparation_ticket) to printOrder,
                    stringResource(R.string.print_item_tags) to printTagButton,
                ).forEach { (text, action) ->
                    CommonButton(
                        modifier = Modifier.fillMaxWidth().height(56.dp),
                        text = text,
                        onClick = {
                            backToPrintButtons()
                            action()
                        },
                    )
                }
            }
        },
    )
}
