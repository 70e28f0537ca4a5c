/*
 * Fills a horizontal lazy list with one single-line label for each of the first three terminals in
 * the view model. When more terminals exist, it appends a more icon that is built with the dialog
 * visibility state this builder holds.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

// ShiftSettlementRowBuilder: 构建水平列表（第三方终端信息）
class ShiftSettlementRowBuilder(
    private val viewModel: ShiftViewModel,
    private val dialogVisible: MutableState<Boolean>
) {

    fun populateRow(lazyRow: LazyListScope) {
        // 最多显示三个终端，超出时追加“更多”图标
        val terminalsToShow = viewModel.terminalItems.take(3)
        // take(3) returns the whole list when it has three or fewer items, so an empty list
        // produces no terminal entries.
        lazyRow.items(terminalsToShow) { model ->
            Row(
                modifier = Modifier.wrapContentWidth().padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // For example, name POS with id 7 gives "POS(7)", while a null or empty name shows
                // only the id.
                Text(
                    text = if (model.terminal_name?.isNotEmpty() == true)
                        model.terminal_name + "(" + model.terminal_id + ")"
                    else model.terminal_id,
                    fontSize = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
        // This checks the full list rather than the trimmed copy, so the icon appears only with
        // four or more terminals and never with exactly three.
        if (viewModel.terminalItems.size > 3) {
            // The icon is added as one extra item after the terminal labels.
            lazyRow.item { ShiftSettlementMoreIconItem(dialogVisible).drawMoreIcon() }
        }
    }

}
