package com.fensaren.module_webview.view_model

import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.order.repository.CloudPrinterRepository

/*
 * Repository calls of the web pages' print requests under the names this package uses.
 */

/** The dishes sold in a shift settlement ([isSyncOperation]: the pending one). */
internal suspend fun ChangeScheduleRepository.getShiftSoldDishes(
    shopId: String,
    shiftSettlementId: String,
    isSyncOperation: Boolean,
) = shiftSettlementSoldDishesList(shopId, shiftSettlementId, isSyncOperation)

/** Cloud-prints a shift's detail; no report types means the backend's default set. */
internal suspend fun ChangeScheduleRepository.cloudPrintShiftDetail(
    shopId: String,
    shiftId: String,
    reportType: List<String>?,
) = cloudPrintShiftDetail(shopId, shiftId, reportType.orEmpty())

/** Cloud-prints the report of [sn] for the period and report types. */
internal suspend fun CloudPrinterRepository.cloudPrintReport(
    sn: String,
    startTime: Long,
    endTime: Long,
    language: String,
    filters: List<String>,
    isSync: Boolean,
): Result<Boolean> = syncReportPrintRecordFailed(sn, startTime, endTime, filters)
