/*
 * Fills a lazy row with the view model's selected devices, capped at three. When the list is
 * longer, a trailing more icon is added and receives the shared MutableState.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

class SettlementRowBuilder(
    private val model: ShiftViewModel,
    private val state: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyRow: LazyListScope) {
        populateRow(lazyRow)
    }

    fun populateRow(lazyRow: LazyListScope) {
        // At most three devices are shown; a trailing item stands for the rest.
        val list = model.selectedDevices.take(3)

        lazyRow.items(
            list.size) { index ->
            val device = list[index]
            itemView(index, device)
        }

        // Checks the full list, not the capped one. Five devices give three device items plus one
        // more icon, while exactly three give no icon.
        if(model.selectedDevices.size > 3) {
            lazyRow.item {
                val more = SettlementMoreIcon(state)
                more.drawMoreIcon(this@item)
            }

        }
    }
}
