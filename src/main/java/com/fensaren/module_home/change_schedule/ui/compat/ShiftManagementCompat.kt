package com.fensaren.module_home.change_schedule.ui.compat

import androidx.compose.runtime.Composable
import app.navigation.bar.HomeNavigationView
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel

/*
 * The shift list page and the navigation bar under the parameter names the shift management
 * screen uses; both draw the real ones.
 */

@Composable
fun ShiftListPage(
    shiftItems: List<ShiftInfoItemModel>,
    selectedShiftItem: ShiftInfoItemModel?,
    onShiftClick: (ShiftInfoItemModel?) -> Unit = {},
    onRoleClick: () -> Unit = {},
) {
    com.fensaren.module_home.change_schedule.ui.ShiftListPage(
        shiftList = shiftItems,
        model = selectedShiftItem,
        onShiftClicked = onShiftClick,
        onClick = onRoleClick,
    )
}

/**
 * The home navigation bar as a sub page with a back button (showBackButton). The menu, help and
 * tips flags have no counterpart in the bar and are not drawn.
 */
@Composable
fun HomeNavigationView(
    toolbarTitle: String,
    showBackButton: Boolean = true,
    showMenuSurpass: Boolean = false,
    showHelp: Boolean = false,
    showTipsButton: Boolean = false,
    onBackButtonClick: () -> Unit = {},
) {
    HomeNavigationView(title = toolbarTitle, isSubPage = showBackButton, onBackClick = onBackButtonClick)
}

/**
 * The start-shift / clock-in prompt under the callback names of the shift screen: open the
 * attendance page, start the shift with a role, clock in with a role, or neither.
 */
@Composable
fun StartShiftAndClockDialog(
    onOpenAttendance: () -> Unit,
    onOpenAttendanceRole: (com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel) -> Unit,
    onClockIn: (com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel) -> Unit,
    onDidNotOperateAttendance: () -> Unit,
) {
    app.upgrade.dialog.StartShiftAndClockDialog(
        onShift = onOpenAttendance,
        onShiftAndClock = { role -> onOpenAttendanceRole(role ?: com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel()) },
        onClock = { role -> onClockIn(role ?: com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel()) },
        onCancel = onDidNotOperateAttendance,
    )
}

/** The signed-in user's attendance page. */
fun app.router.home.RouterHome.openAttendance() {
    openAttendance(app.shift.ShopSettingsStore.currentUser.value?.userId.orEmpty())
}

/** The start-shift page with the role to clock in with. */
fun app.router.home.RouterHome.openAttendanceRole(role: com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel?) {
    openEndShiftWithRole(com.blankj.utilcode.util.GsonUtils.toJson(role))
}
