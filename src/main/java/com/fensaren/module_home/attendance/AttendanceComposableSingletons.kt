/*
 * Holds one composable lambda, built once when the object is first used, that draws AttendancePage
 * and then AttendanceUi.
 */
package com.fensaren.module_home.attendance

import androidx.compose.runtime.Composable
import com.fensaren.module_home.attendance.ui.AttendancePage
import com.fensaren.module_home.attendance.ui.AttendanceUi

internal object AttendanceComposableSingletons {
    val composableLambda: @Composable (() -> Unit) = {
        AttendancePage()
        AttendanceUi()
    }
}
