/*
 * Passes shop, shift and the show-all flag unchanged to the schedule repository's sold-dishes list
 * call and returns its result.
 */
package com.fensaren.module_webview.view_model

internal suspend fun printShiftSoldDishesSuspend(
    model: CommonWebViewViewModel,
    shopId: String,
    shiftId: String,
    showAllData: Boolean
) = model.changeScheduleRepository.shiftSettlementSoldDishesList(shopId, shiftId, showAllData)
