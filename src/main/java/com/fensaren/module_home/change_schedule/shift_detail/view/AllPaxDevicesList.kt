/*
 * Adds one row per terminal from the view model to a lazy list, with the terminal's label on the
 * left and its IP on the right. The class implements Function1<LazyListScope, Unit>, so it can be
 * passed where a LazyListScope content block is expected, and invoke simply delegates to
 * populateList.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors
import theme.AppTypography

class AllPaxDevicesList(private val viewModel: ShiftViewModel) :
    Function1<LazyListScope, Unit> {

    override fun invoke(lazyListScope: LazyListScope) {
        populateList(lazyListScope)
    }

    fun populateList(lazyListScope: LazyListScope) {
        with(lazyListScope) {
            // The terminal list is read once each time the list content is built, and every item
            // lambda indexes into this same list, so the count and the rows stay in step.
            val terminals = viewModel.getTerminalItems()
            // A null key makes Compose identify rows by position, and returning null as the
            // content type puts every row in one shared type for reuse.
            items(
                count = terminals.size,
                key = null,
                contentType = { _ -> null }
            ) { index ->
                val terminal = terminals[index]
                // SpaceBetween pushes the label to the start of the row and the IP to the end.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 6.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Show "name(id)" when the terminal has a non-empty name, otherwise just the id
                    Text(
                        text = if (terminal.terminal_name?.length?.let { it > 0 } == true)
                            terminal.terminal_name + "(${terminal.terminal_id})"
                        else
                            terminal.terminal_id,
                        style = AppTypography.itemTextStyle().copy(color = AppColors.textColor())
                    )

                    Text(
                        text = terminal.ip,
                        style = AppTypography.itemTextStyle().copy(color = AppColors.textColor())
                    )
                }
            }
        }
    }
}
