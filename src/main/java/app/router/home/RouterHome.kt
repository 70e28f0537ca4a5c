/*
 * Opens home-module screens and fetches its fragments through ArouterNavigator route paths,
 * passing arguments as string and boolean extras. Model objects are turned into JSON with
 * GsonUtils before going into a route, so the receiving screen has to parse them back. The
 * end-shift route is reached two ways: openEndShift with an explicit cash-count config and shift
 * and isEnd true, or openEndShiftWithRole, which reads cash counting from ShopSettingsStore and
 * sends isEnd false. toStartShiftOrManagement picks between shift management and that second path.
 */
package app.router.home

import androidx.fragment.app.Fragment
import app.router.ArouterNavigator
import app.shift.ShopSettingsStore
import com.fensaren.module_common.ext.BooleanUtils
import app.common.util.UserPermissionUtil
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel
import com.fensaren.data.change_schedule.model.CashCounting
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel

object RouterHome {

    /**
     * @param userId 用户id
     */
    fun openAttendance(userId: String) {
        ArouterNavigator.build("/module_home/path_attendance")
            .withString("userId", userId)
            .navigation()
    }

    fun openAttendanceList() {
        ArouterNavigator.build("/module_home/path_attendance_list").navigation()
    }

    /**
     * 获取AttendanceListFragment
     */
    fun attendanceListFragment() =
        ArouterNavigator.getFragment("/module_home/path_attendance_list_fragment") as Fragment

    /**
     * 批结设置
     */
    fun openAutoBatchSettlement() {
        ArouterNavigator.build("/module_home/path_auto_batch_settlement").navigation()
    }

    /**
     * 日结设置
     */
    fun openDailySettlement() {
        ArouterNavigator.build("/module_home/daily_settlement").navigation()
    }

    /**
     * 清点现金收尾
     * @param shiftInfo / [ShiftInfoItemModel]
     * @param cashCountConfig / [CashCounting]
     */
    fun openEndShift(cashCountConfig: CashCounting, shiftInfo: ShiftInfoItemModel) {
        // Both models go in as JSON strings; isEnd true is what tells this route apart from the
        // openEndShiftWithRole call on the same path.
        ArouterNavigator.build("/module_home/end_shift")
            .withString("cashCountConfig", GsonUtils.toJson(cashCountConfig))
            .withString("shiftInfo", GsonUtils.toJson(shiftInfo))
            .withBoolean("isEnd", true)
            .navigation()
    }

    /**
     * The cast throws ClassCastException if the route yields something other than a Fragment;
     * createHomeFragment just delegates here.
     */
    fun newHomePageFragment() =
        ArouterNavigator.getFragment("/module_home/new_home_page") as Fragment

    /** The main screen's home page (HomeFragment). */
    fun createHomeFragment(): Fragment = newHomePageFragment()

    fun openSettlementHistoryList() {
        ArouterNavigator.build("/module_home/path_settlement_history_list").navigation()
    }

    /**
     * A call with no arguments or one positional Boolean resolves to this overload, because it
     * needs no defaulted parameter, so needAutoScroll is never sent from here.
     */
    fun openShiftDetail(
        isAutoBatchSettlementError: Boolean = false
    ) {
        ArouterNavigator.build("/module_home/shift_detail")
            .withBoolean("isAutoBatchSettlementError", isAutoBatchSettlementError)
            .navigation()
    }

    /** This object, as some callers name it. */
    val instance: RouterHome
        get() = this

    /**
     * Opens the shift detail; with [needAutoScroll] it scrolls to the auto batch settlement (the
     * settlement error banner's "deal with it now").
     */
    fun openShiftDetail(needAutoScroll: Boolean, isAutoBatchSettlementError: Boolean = needAutoScroll) {
        // isAutoBatchSettlementError defaults to needAutoScroll, so openShiftDetail(needAutoScroll
        // = true) sends both flags as true.
        ArouterNavigator.build("/module_home/shift_detail")
            .withBoolean("isAutoBatchSettlementError", isAutoBatchSettlementError)
            .withBoolean("needAutoScroll", needAutoScroll)
            .navigation()
    }

    fun openShiftManagement(
        model: AttendanceStatusRoleModel?
    ) {
        // apply keeps the same builder, and the role extra is only added when model is non-null.
        ArouterNavigator.build("/module_home/shift_management").apply {
            model?.let {
                withString("role", GsonUtils.toJson(it))
            }
        }.navigation()
    }

    /**
     * @param role / [AttendanceStatusRoleModel] 的 JSON
     */
    fun openEndShiftWithRole(
        role: String? = null
    ) {

        // If the shift settings or their cash counting are not loaded, a default CashCounting is
        // sent instead.
        val cashCountConfig =
            ShopSettingsStore.getShiftSettings().value?.cashRegisterCounting ?: CashCounting(null, "", false)
        ArouterNavigator.build("/module_home/end_shift")
            .withString("cashCountConfig", GsonUtils.toJson(cashCountConfig))
            .withString("role", role)
            .withBoolean("isEnd", false)
            .navigation()
    }

    // 无查看进行中班次权限且没有当前班次时进入清点现金页面，否则进入班次管理
    suspend fun toStartShiftOrManagement(
        role: AttendanceStatusRoleModel? = null,
        haveCurrentShift: Boolean? = false
    ) {
        val havePermission =
            UserPermissionUtil.checkPermission("view_ongoing_shifts")
        // Example: without the permission and with haveCurrentShift false, the user goes to the
        // end-shift screen with isEnd false; either condition being true opens shift management.
        if (havePermission || BooleanUtils.isTrue(haveCurrentShift)) {
            openShiftManagement(role)
        } else {
            // role is turned into JSON here because openEndShiftWithRole takes the string form,
            // while openShiftManagement takes the model.
            openEndShiftWithRole(GsonUtils.toJson(role))
        }
    }
}
