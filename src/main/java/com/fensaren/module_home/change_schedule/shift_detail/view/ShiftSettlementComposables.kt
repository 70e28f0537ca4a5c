/*
 * Exposes shiftSettlementListTopView as a composable lambda, created once for use as slot content.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.runtime.Composable

internal object ShiftSettlementComposables {
    val listContentLambda: @Composable () -> Unit = {
        shiftSettlementListTopView()
    }
}
