/*
 * Holds process-wide shop state in one object: the current user and three settings models as
 * MutableStateFlows that callers write and observe, plus loading and read-only flags. Derived
 * booleans read the flows' current values on every access and fall back to false through orFalse
 * when a model or field is null. reset clears every flow. The function-style accessors at the end
 * return this same state under getter-style names.
 */
package app.shift

import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.shop.model.AttendanceSettingModel
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.checkPermission
import com.fensaren.data.user.model.isCompanyAccountAndShopOwner
import ext.orFalse
import kotlinx.coroutines.flow.MutableStateFlow

object ShopSettingsStore {
    var currentUser: MutableStateFlow<User?> = MutableStateFlow(null)
    var shopOperateSettings: MutableStateFlow<ShopOperateSettingModel?> = MutableStateFlow(null)
    var shiftSettings: MutableStateFlow<ShiftSettingModel?> = MutableStateFlow(null)
    var attendanceSettings: MutableStateFlow<AttendanceSettingModel?> = MutableStateFlow(null)
    var loadingState: MutableStateFlow<Boolean> = MutableStateFlow(false)
    var readOnlyState: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Plain fields, not flows: changes to syncing, settingsLoaded and guest cannot be observed,
     * and reset leaves them as they are.
     */
    var syncing: Boolean = false
    var settingsLoaded: Boolean = false
    /**
     * Fixed at true; nothing here changes it.
     */
    val isAvailable: Boolean
        get() = true
    var guest: Boolean = false
    val isAllEmployeesSameShift: Boolean
        get() = shiftSettings.value?.is_all_employees_use_same_shift.orFalse()
    /**
     * True when enable is true or attendance_version is v1; for example, enable false with version
     * v1 still gives true.
     */
    val isAttendanceEnabled: Boolean
        get() = attendanceSettings.value?.enable.orFalse() || isAttendanceV1
    val isAttendanceV1
        get() = attendanceSettings.value?.attendance_version == "v1"
    val isBillEnabled: Boolean
        get() = shopOperateSettings.value?.feature_setting?.bill.orFalse()
    val isHideSensitiveInfo: Boolean
        get() = shiftSettings.value?.is_hide_sensitive_info.orFalse()
    val isRegularSettlementOpen
        get() = shiftSettings.value?.regular_settlement_setting?.is_open.orFalse()

    fun reset() {
        loadingState.value = false
        readOnlyState.value = false
        currentUser.value = null
        shiftSettings.value = null
        attendanceSettings.value = null
        shopOperateSettings.value = null
    }

    /**
     * True if the user holds all_ongoing_order_view or is the given user. With no current user and
     * a null userId, null == null makes this true.
     */
    fun hasOrderViewPermission(userId: String?): Boolean = currentUser.value?.checkPermission("all_ongoing_order_view").orFalse() || currentUser.value?.userId == userId

    /**
     * Same shape as hasOrderViewPermission, but the broad check is company-account shop ownership.
     */
    fun hasUserAccess(userId: String?): Boolean = currentUser.value?.isCompanyAccountAndShopOwner().orFalse() || currentUser.value?.userId == userId

    // Getter-style names the callers use for the state above.

    val instance: ShopSettingsStore
        get() = this

    /**
     * The var currentUser already compiles to a JVM getCurrentUser(), so this function needs
     * another JVM name to avoid a signature clash; the same holds for the two below.
     */
    @JvmName("getCurrentUserFn")
    fun getCurrentUser(): MutableStateFlow<User?> = currentUser

    @JvmName("getShiftSettingsFn")
    fun getShiftSettings(): MutableStateFlow<ShiftSettingModel?> = shiftSettings

    @JvmName("getReadOnlyStateFn")
    fun getReadOnlyState(): MutableStateFlow<Boolean> = readOnlyState

    fun isSyncing(): Boolean = syncing

    fun isSettingsLoaded(): Boolean = settingsLoaded

    fun isGuest(): Boolean = guest

    /**
     * The isAvailable property compiles to isAvailable() on the JVM, so this function is renamed;
     * isAttendanceV1 and isAllEmployeesSameShift below follow the same rule.
     */
    @JvmName("isAvailableFn")
    fun isAvailable(): Boolean = isAvailable

    @JvmName("isAttendanceV1Fn")
    fun isAttendanceV1(): Boolean = isAttendanceV1

    @JvmName("isAllEmployeesSameShiftFn")
    fun isAllEmployeesSameShift(): Boolean = isAllEmployeesSameShift
}
