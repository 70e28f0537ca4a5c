package com.fensaren.module_home.change_schedule.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataSettingModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.project_common.model.FrequencyLimit
import com.fensaren.project_common.model.UpgradePopupModel
import kotlin.Pair
import app.shift.ShopSettingsStore
import app.common.util.ShopUtil
import app.common.util.UserPermissionUtil

class ShiftViewModel(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val orderRepository: OrderRepository,
    private val checkoutRepository: CheckoutRepository,
    private val barTabRepository: BarTabRepository
) : ViewModel(),
    DefaultLifecycleObserver {
    var autoBatchSettlement: AutoBatchSettlementSettingModel? = null
    private var attendanceStatus: AttendanceStatusModel? = null

    var upgradePopup: UpgradePopupModel? = null

    var hasLoadedShift = false
    var isDataLoaded = false

    var isRefreshing: MutableState<Boolean> = mutableStateOf(false)
    val showShiftDialog: MutableState<Boolean> = mutableStateOf(false)
    var isPaxSelectionShown by mutableStateOf(false)
    var isTransactionQueryActive by mutableStateOf(false)
    var loadingState: MutableState<LoadState?> = mutableStateOf(null)
    var isPendingDialogVisible by mutableStateOf(false)
    var isUploadEnabled by mutableStateOf(false)
    var isPaymentDeviceListExpanded by mutableStateOf(false)
    val uploadBusinessDataSetting: MutableState<UploadBusinessDataSettingModel?> = mutableStateOf(null)
    val pendingOrderCount: MutableState<Int> = mutableStateOf(0)
    val openBarTabCount: MutableState<Int> = mutableStateOf(0)
    val unsettledPaymentCount: MutableState<Int> = mutableStateOf(0)
    var isAutoBatchEnabled by mutableStateOf(false)
    var isDrawerOpen by mutableStateOf(false)
    var isQuitShiftActive by mutableStateOf(false)
    var isPendingQueryEnabled by mutableStateOf(false)
    val loadingProgress: MutableState<Pair<MutableState<Boolean>, MutableState<Int>>> =
        mutableStateOf(Pair(mutableStateOf(false), mutableStateOf(0)))
    val thirdPartyTerminals: SnapshotStateList<ThirdPartyTerminalItemModel> = mutableStateListOf()
    val showTerminalDialog: MutableState<Boolean> = mutableStateOf(false)
    val showPayDeviceDialog: MutableState<Boolean> = mutableStateOf(false)
    val showBatchResultDialog: MutableState<Boolean> = mutableStateOf(false)
    var isSettlementEnabled by mutableStateOf(false)
    var isShiftActive by mutableStateOf(false)
    var autoBatchSettlementSetting: MutableState<AutoBatchSettlementSettingModel?> = mutableStateOf(null)
    val showAttendanceDialog: MutableState<Boolean> = mutableStateOf(false)
    var isUpgradeDrawerOpen by mutableStateOf(false)
    var isHistoryVisible by mutableStateOf(false)

    // 0..3, derived from shift permission, ongoing shift and attendance status
    var attendanceMode by mutableStateOf(0)
    val showExitShiftDialog: MutableState<Boolean> = mutableStateOf(false)
    val showUploadDialog: MutableState<Boolean> = mutableStateOf(false)
    val showUpgradeDialog: MutableState<Boolean> = mutableStateOf(false)
    val payDevices: SnapshotStateList<PayDeviceListItemModel> = mutableStateListOf()
    var isCashDrawerOpen by mutableStateOf(false)

    fun setAllPayDevicesChecked(checked: Boolean) {
        payDevices.forEach { device ->
            device.isCheck.value = if (device.hasTransactions()) checked else false
        }
    }

    fun setDeviceChecked(deviceId: String, checked: Boolean) {
        // An unknown id changes nothing; only the first matching terminal is updated.
        thirdPartyTerminals.find { it.terminal_id == deviceId }?.isCheck?.value = checked
    }

    fun setAllTerminalsChecked(checked: Boolean) {
        thirdPartyTerminals.forEach { terminal ->
            terminal.isCheck.value = checked
        }
    }

    /**
     * Returns true when the popup should be suppressed. A missing or non-positive limit or window
     * never suppresses.
     */
    suspend fun checkFrequencyLimit(ruleId: String, frequencyLimit: FrequencyLimit?): Boolean {
        if (frequencyLimit == null) return false
        val maxCount = frequencyLimit.maxCount ?: return false
        val timeWindow =
            (frequencyLimit.timeWindow ?: 0L) * 1000L // convert seconds to milliseconds
        if (maxCount <= 0 || timeWindow <= 0L) return false

        // Timestamps are kept per rule id, so each rule is throttled separately.
        val groupKey = "version_upgrade_frequency_$ruleId"
        val storedTimestamps = getShowTimestamps(groupKey)
        val nowTime = System.currentTimeMillis()
        // The comparison is strict, so a timestamp exactly one window old no longer counts.
        val validTimestamps = storedTimestamps.filter { (nowTime - it) < timeWindow }

        // With maxCount 3, three shows inside the window suppress the next one.
        return validTimestamps.size >= maxCount
    }

    suspend fun checkVersionUpgrade() {
        val shopId = ShopUtil.getShopId(shopRepository)
        val distributorId = ShopUtil.getDistributorId(shopRepository)
        // The result is stored even when no popup ends up shown.
        upgradePopup = shopRepository.checkUpgradePopup(
            "tablet",
            shopId,
            distributorId
        )
        val tips = upgradePopup ?: return
        val rule = tips.rule ?: return
        val ruleId = rule.id ?: ""
        // Check frequency limit
        val isThrottled = if (rule.canClose == true) {
            checkFrequencyLimit(ruleId, rule.frequencyLimit)
        } else {
            false
        }

        // Only show popup if hit and not suppressed by frequency limit
        if (upgradePopup?.isHit == true && !isThrottled && ShopSettingsStore.isSyncing().not()) {
            setTipsShown(true)
        }
    }

    /**
     * Returns early and changes nothing when no user is signed in.
     */
    suspend fun checkShiftAndAttendance() {
        val currentUser = ShopSettingsStore.getCurrentUser().value ?: return
        var shiftPermissionOfNext = false
        var hasOnGoingShift = false
        val shiftPermission = UserPermissionUtil.checkPermission("shift_manage")
        var isAttendanceV1 = ShopSettingsStore.isAttendanceV1()
        var shiftPermissionOfAttendance = false
        //查询是否有当前班次
        val onGoingResult = changeScheduleRepository.getOnGoingShift(ShopUtil.getShopId(shopRepository))
        onGoingResult.onSuccess { onGoingModel->
            if(onGoingModel!=null){
                shiftPermissionOfNext = onGoingModel.shiftFeatureStatus=="activated" && shiftPermission
                // The read-only state is only written when the call returns a model; on failure or
                // null it keeps its old value.
                ShopSettingsStore.getReadOnlyState().value = shiftPermissionOfNext
                hasOnGoingShift = onGoingModel.haveOnGoingShift==true
            }
        }
        // A failed lookup leaves the flag false, so the shift-based modes are skipped.
        if(onGoingResult.isFailure)shiftPermissionOfNext = false

        if(isAttendanceV1) {
            //查询用户考勤状态
            val result = changeScheduleRepository.getAttendanceStatus(ShopUtil.getShopId(shopRepository), ShopUtil.getShopCode(shopRepository), currentUser.userId)
            result.onSuccess {
                attendanceStatus = it
                shiftPermissionOfAttendance = it.attendance_status=="at_work"
            }
            // If the attendance lookup fails, attendance counts as off, so a failed request never
            // produces the "not at work" modes 2 or 3.
            if(result.isFailure)isAttendanceV1 = false
        }
        // When neither feature applies, or a sync is running, attendanceMode keeps its previous
        // value rather than being reset.
        if((shiftPermissionOfNext || isAttendanceV1) && !ShopSettingsStore.isSyncing()){
            // Branch order matters because the earlier cases take precedence. With both shift
            // management and attendance active: 2 means no ongoing shift and not at work, 3 means
            // an ongoing shift but not at work, 1 means at work but no ongoing shift, and 0 means
            // both. Shift management alone gives 1 when no shift is ongoing. Attendance alone
            // gives 3 when not at work.
            val status = when {
                shiftPermissionOfNext && isAttendanceV1 -> when {
                    !hasOnGoingShift && !shiftPermissionOfAttendance -> 2//无班次无签到
                    hasOnGoingShift -> when {
                        !shiftPermissionOfAttendance -> 3//无签到
                        else -> 0//有班次有签到
                    }

                    else -> 1
                }

                shiftPermissionOfNext && !hasOnGoingShift -> 1
                isAttendanceV1 && !shiftPermissionOfAttendance -> 3//无签到
                else -> 0
            }
            attendanceMode = status

        }

    }

}
