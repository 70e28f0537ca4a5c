/*
 * Passes shop, shift and the nullable items list unchanged to the schedule repository's cloud
 * shift-detail print.
 */
package com.fensaren.module_webview.view_model

internal suspend fun printShiftReportSuspend(
    model: CommonWebViewViewModel,
    shopId: String,
    shiftId: String,
    items: List<String>?
) = model.changeScheduleRepository.cloudPrintShiftDetail(shopId, shiftId, items)
