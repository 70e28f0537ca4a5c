/*
 * Fills a dropdown column with one 40 dp DropdownMenuItem per entry of the view model's
 * deviceList. Each item is labelled through ServerTerminalItemText and clicks through a
 * ServerTerminalSelectAction that records the device and sets the state to false.
 */
package com.fensaren.orderpin.main.ui.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.orderpin.main.view_model.AddPaymentTerminalViewModel

@Composable
internal fun ColumnScope.ServerTerminalSpinnerContent(
    model: AddPaymentTerminalViewModel,
    state: MutableState<Boolean>
) {
    // An empty deviceList renders no items, and a new select action holding its item is built for
    // every entry on each recomposition.
    for ((index, item) in model.deviceList.withIndex()) {
        DropdownMenuItem(
            modifier = Modifier
                .height(40.dp),
            onClick = ServerTerminalSelectAction(
                model = model,
                device = item,
                state = state
            ),
            content = { ServerTerminalItemText(item) }
        )
    }
}
