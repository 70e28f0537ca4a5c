/*
 * Fills a lazy list with up to three device entries from the view model and, if needed, one extra
 * item tied to the dialog flag.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.items
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

internal class ShiftRowLambda(
    private val shiftViewModel: ShiftViewModel,
    private val dialogState: androidx.compose.runtime.MutableState<Boolean>
) : Function1<androidx.compose.foundation.lazy.LazyListScope, Unit> {
    override fun invoke(lazyRow: androidx.compose.foundation.lazy.LazyListScope) {
        // Show at most three entries, followed by a trailing item bound to the dialog state
        val list = shiftViewModel.deviceList.take(3)
        lazyRow.items(list) { device ->
            ShiftDeviceItem(device)
        }
        // The extra item is added only above three devices: five devices give three entries plus
        // one, while exactly three give three entries.
        if (shiftViewModel.deviceList.size > 3) {
            lazyRow.item {
                ShiftDeviceMoreItem(dialogState)
            }
        }
    }
}
