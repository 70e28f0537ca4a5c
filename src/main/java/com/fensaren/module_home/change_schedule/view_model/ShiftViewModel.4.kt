package com.fensaren.module_home.change_schedule.view_model

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockConflictTimeException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockDuplicateException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockNoRoleException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockPINNotSetException
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel
import com.fensaren.data.change_schedule.model.SettleItem
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataSettingModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.exception.AssignToEmployeePermissionException
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.getoff.GetOffStatViewModel
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.net.CommonApiException
import app.util.DateFormatter
import ext.isTrue
import kotlinx.coroutines.launch
import app.shift.ShopSettingsStore
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import java.util.Locale

class ShiftViewModel : ViewModel(), DefaultLifecycleObserver {
    // Attendance status for clock in
    private var attendanceStatus: AttendanceStatusModel? = null
    private var attendanceStatusRole: AttendanceStatusRoleModel? = null
    private var retryAction: (() -> Unit)? = null
    private var updateServiceOnInitialize: Boolean = false
    private var hasLoadedShift: Boolean = false
    private val userRepository: UserRepository
    private val changeScheduleRepository: ChangeScheduleRepository
    private val orderRepository: OrderRepository
    private val checkoutRepository: CheckoutRepository
    private val barTabRepository: BarTabRepository
    private val gateOpen: MutableState<Boolean>
    private val isDialogOpen: MutableState<Boolean>
    private val shiftSettlement: MutableState<ShiftSettlementModel>
    private val isAutoSettleOn: MutableState<Boolean>
    private var idList: List<String>
    private val isLoadingShifts: MutableState<Boolean>
    private var labelList: List<String>
    private val isDownloading: MutableState<Boolean>
    private val eventChannel: Lazy<*>
    private val isSyncing: MutableState<Boolean>
    private val uploadSetting: MutableState<UploadBusinessDataSettingModel>
    private val countState: MutableState<Int>
    private val isAutoPrintEnabled: MutableState<Boolean>
    private val isCashierMode: MutableState<String>
    private val isDeleteVisible: MutableState<Boolean>
    private val isSyncStatus: MutableState<Boolean>
    private val isClockInVisible: MutableState<Boolean>
    private val autoClose: MutableState<Boolean>
    private val terminalListState: MutableState<Boolean>
    private var currentShiftState: MutableState<ShiftInfoItemModel>
    private val messageState: MutableState<String>
    private val isCheckingAllPayDevices: MutableState<Boolean>
    private val isBatchRunning: MutableState<Boolean>
    private val isBatchDone: MutableState<Boolean>
    private var loadState3: MutableState<LoadState>
    private val clockInSuccess: MutableState<Boolean>
    private val abnormalSettleState: MutableState<Int>
    private val isTerminalConnectedByUser: MutableState<Boolean>
    private val isExecutingPayment: MutableState<Boolean>
    private var currency: String
    private val durationState: MutableState<Long>
    private val isPaxSelectionShown: MutableState<Boolean>

    /**
     * Sends a punch-in with the current user's shop and supplier ids, plus the attendance user and
     * role when known. Missing ids are sent as empty strings rather than left out.
     */
    fun clockIn() {
        viewModelScope.launch {
            ToastHelper.showLoading()
            val params = mutableMapOf<String, Any>()
            val shopId = ShopSettingsStore.getCurrentUser().value?.shopId ?: ""
            params["shop_id"] = shopId //门店ID
            val supplierId = ShopSettingsStore.getCurrentUser().value?.supplierId ?: ""
            params["supplier_id"] = supplierId // 供应商ID
            // 构建 external 对象
            val externalMap = mutableMapOf<String, Any>()
            // With no attendance status, punch_staff_id is never set and external gets no user
            // fields. The request still goes out with only shop and supplier.
            getAttendanceStatus()?.let { status ->
                params["punch_staff_id"] = status.user_id ?: ""  //标记员工id
                externalMap["user_id"] = status.external?.user_id ?: ""
                externalMap["user_name"] = status.external?.user_name ?: ""
            }
            // 如果有 role 信息，添加到 external 中
            getAttendanceStatusRole()?.let { role ->
                externalMap["role_id"] = role.id
                externalMap["role_name"] = role.name
                params["punch_role_id"] = role.id   // 标记员工角色ID
            }
            params["external"] = externalMap

            val result = changeScheduleRepository.attendancePunchInOrOut(true, params)
            result.onSuccess { res ->
                ToastHelper.cancelToast()
                // The display name prefers the nickname, then the account, and falls back to an
                // empty string.
                val name = getAttendanceStatus()?.nickname ?: getAttendanceStatus()?.account ?: ""
                setClockTextName(name)
                // 格式化打卡时间，根据系统的12/24小时制设置
                val pattern = if (DateFormatter.isTwelveHourFormat()) {
                    "hh:mm:ss a" // 12小时制 + AM/PM
                } else {
                    "HH:mm:ss" // 24小时制
                }
                val formattedTime = DateFormatter.formatTime(res.punch_time, pattern)
                setClockInText(StringUtils.getString(R.string.attendance_clock_in_at, formattedTime))
                getClockInSuccessState().value = true
            }.onFailure {
                // Known clock errors replace the loading toast with a specific message and leave
                // the error state untouched. Only unrecognised failures flip the clock-in error
                // state.
                when (it) {
                    is AssignToEmployeePermissionException -> {
                        ToastHelper.showInfoRes(R.string.pin_code_invalid)
                    }

                    is ChangeScheduleClockNoRoleException -> {
                        ToastHelper.showInfoRes(R.string.attendance_clock_no_role)

                    }
                    is ChangeScheduleClockConflictTimeException -> {
                        ToastHelper.showInfoRes(R.string.attendance_clock_conflicts_time)

                    }
                    is ChangeScheduleClockDuplicateException -> {
                        ToastHelper.showInfoRes(R.string.attendance_clock_duplicate_clock)
                    }

                    is ChangeScheduleClockPINNotSetException -> {
                        ToastHelper.showInfoRes(R.string.attendance_clock_pin_not_set)
                    }

                    else -> {
                        ToastHelper.cancelToast()
                        getClockInErrorState().value = true
                    }
                }
            }
        }
    }

    fun getSettleVisibleState(): MutableState<Boolean> = isBatchRunning

    fun isShiftActive2(): Boolean = isDownloading.value

    fun setClockInVisible(value: Boolean) {
        isClockInVisible.value = value
    }

    fun settleDeJaVooTransactions() {
        viewModelScope.launch {
            // The shift-open flag brackets only the repository call. It is cleared before either
            // result branch runs.
            setShiftOpen(true)
            val shopId = ShopUtil.getShopId2(shopRepository)
            val result = changeScheduleRepository.updateDeJaVooTransactionSettle(
                shopId,
                shiftIdsOf(),
                false
            )

            setShiftOpen(false)
            result.onSuccess { settleItems ->
                val hasAbnormal =
                    settleItems?.any { it.settleStatus == "abnormal" }
                if (hasAbnormal.isTrue()) {
                    // The settle list is replaced only when at least one item is abnormal.
                    // Otherwise it keeps its earlier contents.
                    getSettleItems().clear()
                    settleItems?.let { getSettleItems().addAll(it) }
                    getSettleVisibleState().value = true
                } else {
                    ToastHelper.showFailure()
                }
                // Data is refreshed on both success and failure.
                refreshData()
            }.onFailure { err ->
                getSettleVisibleState().value = true
                getSettleItems().clear()
                err.takeIf { it is CommonApiException }?.let {
                    getSettleItems().add(SettleItem((it as CommonApiException).msg))
                }
                refreshData()
            }
        }
    }

    fun getUploadVisibleState(): MutableState<Boolean> = isBatchDone

    fun isLoadingShifts(): Boolean = isLoadingShifts.value

    //切换 record 弹窗状态
    fun setRecordOpen(status: Boolean) {
        terminalListState.value = status
    }

    fun downloadFile(context: Context, url: String) {
        viewModelScope.launch {
            performDownload(context)
        }
    }

    fun getUnrecordCount(): Int = abnormalSettleState.value

    fun isSettleInitiated(): Boolean = isAutoPrintEnabled.value

    fun setTipsShown(value: Boolean) {
        isSyncing.value = value
    }

    fun launchGetOffStat(
        getOffStatViewModel: GetOffStatViewModel,
        selectedShift: ShiftInfoItemModel,
        forcePrint: Boolean,
    ) {
        viewModelScope.launch {
            endCurrentShiftAction(forcePrint, this@ShiftViewModel, selectedShift, getOffStatViewModel)
        }
    }

    // The cached value is a comma-separated list of timestamps
    suspend fun getShowTimestamps(key: String): List<Long> {
        // Entries that do not parse as Long are dropped, so "100,abc,200" yields [100, 200].
        val stored = CacheStore.readString(Utils.getApp(), key, "")
        if (stored.isEmpty()) return emptyList()
        return stored.split(",")
            .mapNotNull { it.toLongOrNull() }
    }

    fun getCurrentText(): String = isCashierMode.value

    fun setPinRequired(value: Boolean) {
        isPaxSelectionShown.value = value
    }

    fun getDuration(): Long = durationState.value

    // Falls back to true when the language cannot be read
    fun isHebrewLanguage(): Boolean {
        return try {
            // The language explicitly applied in the app wins over the app context language. "iw"
            // is the legacy ISO code Java's Locale reports for Hebrew.
            if (LanguageUtils.isAppliedLanguage()) {
                LanguageUtils.getAppliedLanguage().language.lowercase(Locale.getDefault()).startsWith("iw")
            } else {
                LanguageUtils.getAppContextLanguage().language.lowercase(Locale.getDefault()).startsWith("iw")
            }
        } catch (e: Exception) {
            true
        }
    }

    fun setShiftActive2(value: Boolean) {
        isDownloading.value = value
    }

    fun endCurrentShiftConfirm(getOffStatViewModel: GetOffStatViewModel) {
        viewModelScope.launch {
            val selectedShift = getSelectedShift()

            // The retry action is stored before branching, so the unrecorded-orders dialog can
            // resume the confirmation later.
            setRetryAction(
                ConfirmEndShiftAction(this@ShiftViewModel, getOffStatViewModel, selectedShift)
            )
            // A null tips object or null count counts as zero. The record dialog opens only when
            // the feature is enabled and at least one order is unrecorded.
            if (MoneyFormatter.getEnabled() && (selectedShift?.tips?.un_record_orders
                    ?: 0L) > 0L
            ) {
                setSubmitted(false)
                setRecordOpen(true)
            } else {
                setSubmitted(false)
                // Without unrecorded orders, the stored completion callback runs directly. Nothing
                // happens if none is set.
                getOnCompleted()?.invoke()
            }
        }
    }

    fun getGetOffSelectionState(): MutableState<Int> = countState

    fun openUnknownAppSourcesSettings(context: Context) {
        try {
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                data = Uri.parse("package:${context.packageName}")
                // NEW_TASK is required when the context is not an Activity, for example the
                // application context.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Devices without this settings screen throw here. That is why the call is wrapped and
            // falls back to a toast.
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e("ShiftViewModel", "无法打开安装权限设置页面", e)
            ToastHelper.showInfoRes(R.string.failed_to_open_settings)
        }
    }

    fun setLoadingShifts(isLoading: Boolean) {
        isLoadingShifts.value = isLoading
    }
}
