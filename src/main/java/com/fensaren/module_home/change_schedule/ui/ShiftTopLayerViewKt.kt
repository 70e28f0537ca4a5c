/*
 * Composes the overlay of shift dialogs and the top bar from ShiftViewModel state. Blocks guarded
 * by a view-model flag appear only while that flag is set, and most of their callbacks write back
 * to the view model, so the next recomposition removes or changes them. The other dialogs are
 * composed on every pass, so any showing or hiding is decided inside them.
 */
package com.fensaren.module_home.change_schedule.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewModelScope
import com.fensaren.module_home.change_schedule.ui.compat.StartShiftAndClockDialog
import com.fensaren.module_home.change_schedule.ui.compat.openAttendance
import com.fensaren.module_home.change_schedule.ui.compat.openAttendanceRole
import com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel
import com.fensaren.module_common.ui.view.CommonDialog
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.shift_detail.view.UploadConfirmDialog
import com.fensaren.module_home.change_schedule.ui.view.AllCurrentShiftDialogView
import com.fensaren.module_home.change_schedule.ui.view.CurrentShiftDialogView
import com.fensaren.module_home.change_schedule.ui.view.LoadingIndicators
import com.fensaren.module_home.change_schedule.ui.view.PrintTypeDialog
import com.fensaren.module_home.change_schedule.ui.view.ShiftInfoCard
import com.fensaren.module_home.change_schedule.ui.view.StartShiftDialogView
import com.fensaren.module_home.change_schedule.ui.view.TipsCheckoutDialog
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import app.composables.GetOffStatDialog
import dialog.AmountInputDisplay
import dialog.DispatchingDialog
import kotlinx.coroutines.launch
import printer.BrotherPrintHelper
import app.router.home.RouterHome
import topbar.TopBar

@Composable
fun ShiftTopLayerView(shiftViewModel: ShiftViewModel) {
    if (shiftViewModel.unrecordCount > 0) {
        // Every callback first resets the attendance mode to 0. The role callbacks store the
        // chosen role before they navigate or clock in. "Did not operate" clears both status and
        // role.
        StartShiftAndClockDialog(onOpenAttendance = {
            shiftViewModel.setAttendanceMode(0)
            shiftViewModel.viewModelScope.launch {
                RouterHome.openAttendance()
            }
        }, onOpenAttendanceRole = { attendanceStatusRoleModel: AttendanceStatusRoleModel ->
            shiftViewModel.setAttendanceMode(0)
            shiftViewModel.setAttendanceStatusRole(attendanceStatusRoleModel)
            shiftViewModel.viewModelScope.launch {
                RouterHome.openAttendanceRole(attendanceStatusRoleModel)
            }
        }, onClockIn = { attendanceStatusRoleModel: AttendanceStatusRoleModel ->
            shiftViewModel.setAttendanceMode(0)
            shiftViewModel.setAttendanceStatusRole(attendanceStatusRoleModel)
            shiftViewModel.clockIn()
        }, onDidNotOperateAttendance = {
            shiftViewModel.setAttendanceMode(0)
            shiftViewModel.setAttendanceStatus(null)
            shiftViewModel.setAttendanceStatusRole(null)
        })
    }

    // dispatching is read as state here. The dismiss callback sets it to false, which drops the
    // dialog on the next recomposition.
    if (shiftViewModel.dispatching.value) {
        DispatchingDialog(onDismiss = {
            shiftViewModel.dispatching.value = false
        })
    }

    // The amount display gets the shift's start and end times. onCompleted clears loadingState,
    // which hides it again.
    if (shiftViewModel.loadingState.value) {
        AmountInputDisplay(startTime = shiftViewModel.startTime, endTime = shiftViewModel.endTime, onCompleted = {
            shiftViewModel.loadingState.value = false
        })
    }

    // This dialog stays up until isRemindEnabled is cleared, for example by the TopBar callback
    // below.
    if (shiftViewModel.isRemindEnabled) {
        AllCurrentShiftDialogView()
    }

    if (shiftViewModel.isGateOpen) {
        CurrentShiftDialogView()
    }

    // These composables take no arguments, so their visibility is not controlled here.
    StartShiftDialogView()
    TipsCheckoutDialog()
    ShiftInfoCard()

    GetOffStatDialog()

    LoadingIndicators()

    BrotherPrintHelper()

    UploadConfirmDialog()

    // showDialog repeats the same paxEnabled flag that guards this block.
    if (shiftViewModel.paxEnabled) {
        // Confirm resets the submitted state and runs onCompleted only if it is non-null. Dismiss
        // and cancel both only call setUploadEnabled(false).
        CommonDialog(
            showDialog = shiftViewModel.paxEnabled,
            title = stringResource(R.string.shift_want_end_the_shift),
            message = stringResource(R.string.shift_ending_shift),
            cancelButtonText = stringResource(R.string.shift_not_over_yet),
            onConfirm = {
                shiftViewModel.setSubmitted(false)
                shiftViewModel.onCompleted?.invoke()
            },
            onDismiss = {
                shiftViewModel.setUploadEnabled(false)
            },
            onCancel = {
                shiftViewModel.setUploadEnabled(false)
            },
        )
    }

    // settlementInProgress is passed through as-is for PrintTypeDialog to use.
    PrintTypeDialog(shiftViewModel.settlementInProgress)

    // The trailing lambda turns the remind flag off, which removes AllCurrentShiftDialogView
    // above.
    TopBar(shiftViewModel.isBatchCloseRunning) {
        shiftViewModel.setRemindEnabled(false)
    }
}
