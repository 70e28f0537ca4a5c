/*
 * Confirms the end of a shift as a no-argument callback: it resets two view-model fields on the
 * calling thread, then passes the shift's data to the get-off statistics model on a new IO
 * coroutine.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_home.change_schedule.getoff.GetOffStatViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ConfirmEndShiftAction(
    private val viewModel: ShiftViewModel,
    private val getOffStat: GetOffStatViewModel,
    private val shiftInfo: ShiftInfoItemModel?
) : Function0<Unit> {
    override fun invoke() {
        viewModel.isRecordOpen = false
        viewModel.retryAction = null

        CoroutineScope(Dispatchers.IO).launch {
            // A null shift or a missing cash summary yields 0L.
            val expectedCash = shiftInfo?.cashDrawerSummary?.expectedCash ?: 0L
            getOffStat.setExpectedCash(expectedCash)
            getOffStat.setShiftInfo(shiftInfo)
            getOffStat.refresh()
        }
    }
}
