/*
 * Drives the attendance screens: a paged staff list, one staff member's status page, a four-digit
 * PIN pad and the punch-in or punch-out request. initAttendanceStaffList fetches the server time,
 * starts a ticking clock and builds the paging flow. initAttendanceStatusPage stores userId before
 * any status load, because loadAttendanceStatus reads it. The fourth PIN digit triggers
 * clockInOrOut with the ticking server time, and every punch result reloads the status. Two
 * coroutine jobs, the server clock and the shift counter, are cancelled and restarted on each
 * reload so only one of each runs at a time.
 */
package com.fensaren.module_home.attendance

import com.fensaren.data.change_schedule.repository.queryAttendanceStaffPagingData
import com.fensaren.data.change_schedule.repository.attendancePunchInOrOut
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.compose.LazyPagingItems

import attendanceevent.AttendanceEventFlow
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import app.util.DateFormatter
import eventbus.EventBusHolder
import app.shift.ShopSettingsStore

import com.fensaren.data.change_schedule.exception.ChangeScheduleClockConflictTimeException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockDuplicateException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockNoRoleException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockPINNotSetException
import com.fensaren.data.change_schedule.model.AttendanceStaffModel
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel
import com.fensaren.data.change_schedule.model.AttendanceTimeModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.order.exception.AssignToEmployeePermissionException
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * 打卡功能使用的ViewModel
 */
class AttendanceViewModel(
    private val shopRepository: ShopRepository,
    private val changeScheduleRepository: ChangeScheduleRepository
) : ViewModel() {

    /**
     * 数据修改中的状态，如果有调用服务器修改数据时置为true
     */
    val clockingInProgress = mutableStateOf(false)

    /**
     * 员工可打卡输入密码
     */
    val pinCodeState = mutableStateOf("")

    /**
     * 员工列表初加载状态
     */
    val staffListLoadState = mutableStateOf(LoadState.NoLoading)

    /**
     * 员工列表数据
     */
    var attendanceStaffFlow: Flow<PagingData<AttendanceStaffModel>>? = null
        private set

    /**
     * 获取服务器时间的数据
     */
    var attendanceTimeState = mutableStateOf<AttendanceTimeModel?>(null)
        private set

    /**
     * 员工列表搜索参数
     */
    private var listQueryParams: MutableMap<String, Any>? = null

    /**
     * 刷新列表用
     */
    var staffPagingItems: LazyPagingItems<AttendanceStaffModel>? = null

    // 打卡用户的状态信息
    val attendanceStatusState = mutableStateOf<AttendanceStatusModel?>(null)

    // 数据加载状态
    val statusLoadState = mutableStateOf(LoadState.NoLoading)

    /**
     * 打卡用户id
     */
    var userId = ""
        private set

    /**
     * 员工的身份
     */
    var role: AttendanceStatusRoleModel? = null

    /**
     * 员工的打卡在值班角色
     */
    var punchRole: AttendanceStatusRoleModel? = null

    /**
     * pin键盘显示参数
     */
    val pinInputVisible = mutableStateOf<Boolean>(false)

    /**
     * pin输入
     */
    val pinDigits = mutableStateListOf<String>()

    /**
     * 员工打卡失败
     */
    val clockErrorShown = mutableStateOf(false)

    /**
     * 员工打卡成功
     */
    val clockSuccessShown = mutableStateOf(false)

    /**
     * 打卡人名称
     */
    var clockerName = ""

    /**
     * 打卡事件
     */
    var clockMessage = ""

    /**
     * 服务器当前时间轮询时使用
     */
    private var serverTimeJob: Job? = null

    /**
     * 服务器当前时间
     */
    val serverTimeState = mutableStateOf(System.currentTimeMillis())

    /**
     * 轮询时使用
     */
    private var shiftDurationJob: Job? = null

    /**
     * 员工上班计时
     */
    val shiftDurationState = mutableStateOf(0L)

    /**
     * Paging is built and the load state set to Completed even when the time request fails; in
     * that case no clock job starts and serverTimeState keeps the device time taken at
     * construction.
     */
    fun initAttendanceStaffList() {
        viewModelScope.launch {
            val serverTimeResult = changeScheduleRepository.getAttendanceServerTime()
            if (serverTimeResult.isSuccess) {
                attendanceTimeState.value = serverTimeResult.getOrThrow()
                updateAttendanceCurrentTime(attendanceTimeState.value?.current_time)
            }
            // A Result is either success or failure, so this branch and the one above never both
            // run.
            if (serverTimeResult.exceptionOrNull() != null) {
                attendanceTimeState.value = null
            }
            initStaffPaging()
            staffListLoadState.value = LoadState.Completed
        }
    }

    /**
     * userId is assigned synchronously, before launching, so the status request sees the new id;
     * loadAttendanceStatus launches its own coroutine as well.
     */
    fun initAttendanceStatusPage(userId: String) {
        this.userId = userId
        viewModelScope.launch {
            loadAttendanceStatus()
        }
    }

    /**
     * Keeps at most four entries; when the fourth arrives, e.g. "1","2","3","4", the pad is hidden
     * and "1234" is submitted with the current serverTimeState value as the punch time.
     */
    fun inputPinDigit(code: String) {
        // 维护pin码
        if (pinDigits.size < 4) {
            pinDigits.add(code)
        }
        if (pinDigits.size == 4) {
            pinInputVisible.value = false
            clockInOrOut(
                pinCode = pinDigits.joinToString(""),
                punchTime = serverTimeState.value
            )
        }
    }

    /**
     * Does nothing on an empty list.
     */
    fun removeLastPinDigit() {
        if (pinDigits.isNotEmpty()) {
            pinDigits.removeLast()
        }
    }

    /**
     * Depends on the UI assigning staffPagingItems; while it is null nothing is refreshed.
     */
    fun refreshAttendanceList() {
        viewModelScope.launch {
            staffPagingItems?.refresh()
        }
    }

    /**
     * 员工列表刷新参数
     */
    fun refreshQueryParams(keyword: String? = null) {
        // The map already handed to the paging query in initStaffPaging is cleared and refilled in
        // place rather than replaced, so that same instance carries the new keyword; a null or
        // blank keyword drops the keyword key and the page goes back to 1.
        viewModelScope.launch {
            val newParams = buildQueryParams(keyword)
            // 清空原数据
            if (listQueryParams == null) {
                listQueryParams = buildQueryParams(keyword)
            }
            listQueryParams!!.clear()
            listQueryParams!!.putAll(newParams)
        }
    }

    /**
     * Ticks server time forward by device elapsed time. Example: server time 10_000_500 and 1_300
     * ms elapsed gives 10_001_800, then a 700 ms delay so the next tick lands at 2_000 ms elapsed.
     * The earlier job is cancelled first so two tickers never overwrite each other.
     */
    private fun updateAttendanceCurrentTime(serverCurrentTime: Long?) {
        val startTime = System.currentTimeMillis()

        serverTimeJob?.cancel()
        serverTimeJob = viewModelScope.launch {
            // 如果 serverCurrentTime 为 null，使用当前时间作为基准
            val baseTime = serverCurrentTime ?: System.currentTimeMillis()
            
            while (true) {
                val now = System.currentTimeMillis()
                val delta = now - startTime
                serverTimeState.value = baseTime + delta

                val delayMillis = 1000L - (delta % 1000L)
                delay(delayMillis)
            }
        }
    }

    /**
     * Counts whole seconds since this call, starting from 0. Start and now are both truncated to
     * seconds, so starting at 100.9 s and reading at 101.2 s already gives 1. The delay aligns to
     * device wall-clock second boundaries.
     */
    private fun updateAttendanceShiftDuration() {
        val startTime = System.currentTimeMillis() / 1000

        shiftDurationJob?.cancel()
        shiftDurationJob = viewModelScope.launch {
            val lastDuration = 0L
            while (true) {
                val nowMillis = System.currentTimeMillis()
                val nowTime = nowMillis / 1000
                val currentDuration = (nowTime - startTime) + lastDuration

                shiftDurationState.value = currentDuration

                // 等到下一整秒再更新
                val delayMillis = 1000L - (nowMillis % 1000L)
                delay(delayMillis)
            }
        }
    }

    /**
     * 根据当前员工的状态，点击该按钮将会触发上班（punchIn）或下班（punchOut）打卡事件
     * 打卡结束后会重新加载打卡状态
     */
    fun clockInOrOut(
        pinCode: String,
        punchTime: Long
    ) {
        // Builds the request from shop and supplier ids (empty when there is no current user), the
        // PIN, the punch time and an external map holding the status user and the selected role.
        viewModelScope.launch {
            clockingInProgress.value = true
            val params = mutableMapOf<String, Any>()
            params["shop_id"] = ShopSettingsStore.currentUser.value?.shopId ?: ""
            params["supplier_id"] = ShopSettingsStore.currentUser.value?.supplierId ?: ""
            params["pin_code"] = pinCode
            params["punch_time"] = punchTime
            val externalData = mutableMapOf<String, String>()
            attendanceStatusState.value?.let { user ->
                params["punch_staff_id"] = user.user_id ?: ""
                externalData["user_id"] = user.external?.user_id ?: ""
                externalData["user_name"] = user.external?.user_name ?: ""
            }
            role?.let { role ->
                externalData["role_id"] = role.id
                externalData["role_name"] = role.name
            }
            params["external"] = externalData
            // The direction comes only from allow_punch_in: a missing status or a false or null
            // flag sends a punch-out.
            val punchIn = attendanceStatusState.value?.allow_punch_in == true
            // 上班打卡时附带值班角色
            if (punchIn) {
                // punch_role_id is sent only on punch-in, and only when setOriginRole gave a role.
                punchRole?.let { role ->
                    params["punch_role_id"] = role.id
                }
            }
            val result = changeScheduleRepository.attendancePunchInOrOut(
                punchIn = punchIn,
                params = params
            )
            if (result.isSuccess) {
                val result = result.getOrThrow()
                // The reload runs in its own coroutine, so the busy flag and the success message
                // do not wait for it.
                viewModelScope.launch {
                    loadAttendanceStatus()
                }
                clockingInProgress.value = false

                // The display name falls back from nickname to account to an empty string.
                clockerName = attendanceStatusState.value?.nickname ?: attendanceStatusState.value?.account ?: ""
                // The punch time returned by the server is shown in 12-hour or 24-hour form to
                // match the device setting.
                val punchTimeText = DateFormatter.formatDate(result.punch_time, if (DateFormatter.is12HourFormat()) "hh:mm:ss a" else "HH:mm:ss")
                clockMessage =  if (punchIn) {
                    StringResUtils.formatStringResource(R.string.attendance_clock_in_at, punchTimeText)
                } else {
                    StringResUtils.formatStringResource(R.string.attendance_clock_out_at, punchTimeText)
                }
                clockSuccessShown.value = true
            }
            val error = result.exceptionOrNull()
            if (error != null) {
                // Known exceptions each show a toast; any other error sets clockErrorShown
                // instead. The status is reloaded either way, and the busy flag is cleared.
                when (error) {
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
                        clockErrorShown.value = true
                    }
                }
                viewModelScope.launch {
                    loadAttendanceStatus()
                }
                clockingInProgress.value = false
            }
        }
    }

    /**
     * 打卡完成后调用
     * 发出打卡完成事件
     */
    fun clockInOrOutDone() {
        // Reads the status as reloaded after the punch, if that load has finished. For off_work it
        // waits on EventBusHolder.awaitReady before emitting the done event.
        viewModelScope.launch {
            if (attendanceStatusState.value?.attendance_status == "off_work") {
                EventBusHolder.awaitReady()
            }
            AttendanceEventFlow.clockInOrOutDoneFlow().emit(true)
        }
    }

    /**
     * 初始化员工列表数据
     */
    fun initStaffPaging() {
        // A fresh params map is created here and later mutated by refreshQueryParams. When the
        // callback reports a count above zero, the shift counter starts so rows can add live
        // seconds through computeShiftDuration. cachedIn keeps loaded pages for the lifetime of
        // viewModelScope.
        listQueryParams = buildQueryParams("")
        attendanceStaffFlow = changeScheduleRepository.queryAttendanceStaffPagingData(
            params = listQueryParams!!
        ) { count ->
            if (count > 0) {
                updateAttendanceShiftDuration()
            }
        }.cachedIn(viewModelScope)
    }

    /**
     * Adds the live counter to a duration the row already has. Example: 3600 plus 15 ticked
     * seconds gives 3615; a zero or negative input gives 0 rather than a ticking value.
     */
    fun computeShiftDuration(shiftDuration: Long): Long {
        return if (shiftDuration > 0) shiftDurationState.value + shiftDuration else 0L
    }

    /**
     * 员工列表接口查询参数数据
     */
    fun buildQueryParams(keyword: String?, pageNum: Int = 1, pageSize: Int = 20): MutableMap<String, Any> {
        // Defaults to page 1 with 20 rows; a missing current user yields empty shop and supplier
        // ids.
        val params = mutableMapOf<String, Any>()
        val shopId = ShopSettingsStore.currentUser.value?.shopId ?: ""
        val supplierId = ShopSettingsStore.currentUser.value?.supplierId ?: ""
        params["shop_id"] = shopId
        params["supplier_id"] = supplierId
        params["page_num"] = pageNum
        params["page_size"] = pageSize
        if (!keyword.isNullOrBlank()) {
            params["keyword"] = keyword
        }
        return params
    }

    /**
     * 加载打卡状态
     */
    fun loadAttendanceStatus() {
        // Unlike clockInOrOut, the ids come through ShopUtil and shopRepository. On success the
        // state is stored, an event is emitted and the server clock restarts from the returned
        // time. The shift counter runs only for at_work and is otherwise cancelled and zeroed. On
        // failure only the load state changes, so the previous status stays visible.
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val supplierId = ShopUtil.getShopSupplierId(shopRepository)
            val result = changeScheduleRepository.getAttendanceStatus(shopId, supplierId, userId)
            if (result.isSuccess) {
                val result = result.getOrThrow()
                statusLoadState.value = LoadState.Completed
                attendanceStatusState.value = result
                AttendanceEventFlow.attendanceStatusFlow().emit(true)
                updateAttendanceCurrentTime(result.current_time)
                if (result.attendance_status == "at_work") {
                    updateAttendanceShiftDuration()
                } else {
                    shiftDurationJob?.cancel()
                    shiftDurationState.value = 0L
                }
            } else {
                statusLoadState.value = LoadState.Error
            }
        }
    }

    /** After a shop or PIN-user switch: list filters of the current shop again. */
    fun reset() {
        // Only rewrites the query map and does not refresh the list; refreshAttendanceList does
        // that.
        refreshQueryParams(null)
    }

    /**
     * The public var role already generates a JVM setter named setRole with the same parameter
     * type, so this function needs a different JVM name to avoid a signature clash.
     */
    @JvmName("setRoleFn")
    fun setRole(role: AttendanceStatusRoleModel?) {
        this.role = role
    }

    /** The role the punch is made with (the shop's own role list). */
    fun setOriginRole(role: AttendanceStatusRoleModel?) {
        punchRole = role
    }
}
