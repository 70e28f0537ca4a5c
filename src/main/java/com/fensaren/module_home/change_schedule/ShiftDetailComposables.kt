/*
 * Holds a parameterless composable lambda that renders HistoryScreen wherever it is invoked.
 */
package com.fensaren.module_home.change_schedule

import androidx.compose.runtime.Composable
import settlementhistory.HistoryScreen

object ShiftDetailComposables {
    val content: @Composable () -> Unit = {
        HistoryScreen()
    }
}
