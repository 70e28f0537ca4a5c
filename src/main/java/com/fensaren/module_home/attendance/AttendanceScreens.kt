package com.fensaren.module_home.attendance

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import com.fensaren.module_home.attendance.ui.AttendanceListPage
import com.fensaren.module_home.attendance.ui.AttendanceUi

/** The module's Material theme around a screen. */
@Composable
fun HomeTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}

/** Clock-in/out screen of AttendanceActivity: the status page and its dialogs. */
@Composable
fun AttendanceStatusScreen() {
    AttendanceComposableSingletons.composableLambda()
}

/** Staff list screen of AttendanceListActivity: the list and the attendance dialogs. */
@Composable
fun ListScreen() {
    AttendanceListPage()
    AttendanceUi()
}
