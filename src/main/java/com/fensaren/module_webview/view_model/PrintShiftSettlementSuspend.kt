/*
 * Passes shop, shift and the show-all flag unchanged to the schedule repository's settlement
 * detail call and returns its result.
 */
package com.fensaren.module_webview.view_model

internal suspend fun printShiftSettlementSuspend(
    model: CommonWebViewViewModel,
    shopId: String,
    shiftId: String,
    showAllData: Boolean
) = model.changeScheduleRepository.getShiftSettlementDetail(shopId, shiftId, showAllData)
