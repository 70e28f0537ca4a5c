package com.fensaren.module_home.attendance.ui

import androidx.compose.runtime.Composable

/**
 * AttendanceContentRoleSelectView with the names the shift/clock-in prompt uses (called with named
 * arguments; the order differs from the original's only so the two signatures differ).
 */
@Composable
internal fun AttendanceContentRoleSelectView(selectedIndex: Int, items: List<String>, onIndexChange: (Int) -> Unit) {
    AttendanceContentRoleSelectView(roles = items, selectIndex = selectedIndex, onClick = onIndexChange)
}
