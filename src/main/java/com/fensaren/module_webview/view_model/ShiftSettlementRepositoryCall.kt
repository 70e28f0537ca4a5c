/*
 * On each invoke, gets the change-schedule repository from the view model and passes sn, printerSn
 * and printFlag to cloudPrintShiftSettlement, returning its Result as is.
 */
package com.fensaren.module_webview.view_model

import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository

internal class ShiftSettlementRepositoryCall(
    private val model: CommonWebViewViewModel,
    private val sn: String,
    private val printerSn: String,
    private val printFlag: Boolean
) {
    suspend fun invoke(): Result<Boolean> {
        val repository: ChangeScheduleRepository = model.changeScheduleRepositoryOf()
        return repository.cloudPrintShiftSettlement(sn, printerSn, printFlag)
    }
}
