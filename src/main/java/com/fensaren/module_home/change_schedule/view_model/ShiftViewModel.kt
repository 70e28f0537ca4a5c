package com.fensaren.module_home.change_schedule.view_model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.calculator.ui.CalculatorController
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import app.endpoints.ServerUrls
import app.util.DateFormatter
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.change_schedule.exception.ChangeScheduleHadCurrentShiftException
import com.fensaren.data.change_schedule.exception.ChangeScheduleShiftFeatureIsCloseException
import com.fensaren.module_home.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ShiftViewModel : ViewModel() {

    fun startChangeSchedule(workTime: Long?, loadingState: (() -> Unit)?) {
        viewModelScope.launch {
            // A null workTime falls back to the calculator's current output.
            val clockTime = workTime
                ?: CalculatorController.helpers.getOutputValue(calculatorOutputState.value)
            // Clocking in only applies when the attendance status is "off_work"; every other
            // status starts the shift alone.
            val isAttendanceOffWork = attendanceStatus?.attendance_status == "off_work"
            val attendanceRoleId = attendanceStatusRole?.id.orEmpty()
            // The punch payload is sent only with a non-empty role id; otherwise an empty map goes
            // out, but the off-work flag is still passed.
            val needAttendance = isAttendanceOffWork && attendanceRoleId.isNotEmpty()
            val shopId = ShopUtil.getShopId2(shopRepository)
            val data = if (needAttendance) {
                mapOf<String, Any>(
                    "punch_role_id" to attendanceRoleId,
                    "external" to mapOf(
                        "role_id" to attendanceRoleId,
                        "role_name" to (attendanceStatusRole?.name.orEmpty()),
                        "user_id" to (attendanceStatus?.external?.user_id.orEmpty()),
                        "user_name" to (attendanceStatus?.external?.user_name.orEmpty())
                    )
                )
            } else {
                emptyMap()
            }
            changeScheduleRepository.startChangeSchedule(
                shopId,
                clockTime,
                isAttendanceOffWork,
                data
            ).onSuccess {
                val punch = it?.punch
                if (isAttendanceOffWork && punch != null) {
                    if (punch.is_success == true) {
                        // Prefers the nickname, then the account, then an empty string.
                        setShiftDateText(attendanceStatus?.nickname ?: attendanceStatus?.account.orEmpty())
                        val punchTime = punch.punch_time
                        // A punch_time of zero or less leaves the time in the note empty.
                        val dateTime = if (punchTime > 0) {
                            DateFormatter.formatTime(
                                punchTime,
                                if (DateFormatter.is12Hour()) "hh:mm:ss a" else "HH:mm:ss"
                            )
                        } else {
                            ""
                        }
                        setShiftNote(StringUtils.getString(R.string.attendance_clock_in_at, dateTime))
                        clockInSuccessState.value = true
                    } else {
                        // clock-in failed: show the reason for known error codes
                        when (punch.error_code ?: 0) {
                            // Codes not listed here, including a null code (read as 0), show no
                            // toast.
                            15020 -> {
                                ToastHelper.showInfoRes(R.string.attendance_clock_conflicts_time)
                            }
                            15022 -> {
                                ToastHelper.showInfoRes(R.string.attendance_clock_no_role)
                            }
                            15023 -> {
                                ToastHelper.showInfoRes(R.string.attendance_clock_duplicate_clock)
                            }
                            15024 -> {
                                ToastHelper.showInfoRes(R.string.attendance_clock_pin_not_set)
                            }
                        }
                    }
                } else {
                    val msg = StringUtils.getString(R.string.shift_shift_started)
                    ToastHelper.showSuccessText(msg)
                }

                // These steps run whether or not the punch succeeded, so stale attendance status
                // and role are cleared before the next start.
                setPrintEnabled(true)
                setAttendanceStatus(null)
                setAttendanceStatusRole(null)
                reloadShiftState(false)
                // The loading callback runs only on success; the failure path never invokes it.
                loadingState?.invoke()
            }.onFailure {
                reloadShiftState(false)
                // Only an already-started shift keeps printing enabled and a closed feature
                // disables it; other errors leave the print state as it was.
                when (it) {
                    is ChangeScheduleHadCurrentShiftException -> {
                        setPrintEnabled(true)
                        ToastHelper.showErrorRes(R.string.shift_a_shift_already_started)
                    }
                    is ChangeScheduleShiftFeatureIsCloseException -> {
                        setPrintEnabled(false)
                        ToastHelper.showErrorRes(R.string.shift_a_shift_feature_not_activated)
                    }
                    else -> {
                        ToastHelper.showErrorRes(R.string.common_network_error_tips)
                    }
                }
            }
        }
    }

    fun toAttendanceRecord() {
        viewModelScope.launch {
            ToastManager.sendChangePageEvent(
                pageId = "web_page", url = ServerUrls.getWebUrl("attendance/attendance_manage/time_clock_record")
            )
        }
    }

    fun uploadFile(
        needUpload: Boolean,
        isNeedToast: Boolean,
        shiftId: String,
        mIncomingRecordsPageNo: String,
        isUploadSuccessDelete: Boolean
    ) {
        viewModelScope.launch {
            if (!needUpload) {
                uploadFileDirectly(mIncomingRecordsPageNo, shiftId, isUploadSuccessDelete, isNeedToast)
                return@launch
            }

            // The loading toast depends on isNeedToast, but the success and failure toasts below
            // are shown either way.
            if (isNeedToast) {
                ToastHelper.showLoading(R.string.end_upload)
            }

            var uploading = true
            changeScheduleRepository.businessDataUpload(mapOf(
                "id" to shiftId,
                "shop_id" to ShopUtil.getShopId2(shopRepository)
            )).onSuccess {
                uploading = false
                ToastHelper.showSuccessRes(R.string.end_upload_successful)
                onUploadFinished(isNeedToast)
            }.onFailure {
                uploading = false
                ToastHelper.showFailure(R.string.end_not_uploaded)
                onUploadFinished(isNeedToast)
            }

            // While toasts are wanted and the upload is still pending, the loading toast is shown
            // again every 1.5 seconds.
            while (isNeedToast && uploading) {
                ToastHelper.showLoading(R.string.end_upload)
                delay(1500)
            }
        }
    }
}
