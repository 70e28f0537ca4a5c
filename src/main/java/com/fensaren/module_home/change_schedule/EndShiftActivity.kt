/*
 * Shows the end-of-shift screen for one shift. onCreate first parses three JSON route strings into
 * a cash-counting config, the selected shift and an attendance role. It then seeds the two view
 * models and passes EndShiftPage a set of positional callbacks that turn user actions into view
 * model calls. The isEnd flag decides whether the amount action ends the shift or edits it, and
 * the close, print and start-with-cash actions finish the activity.
 */
package com.fensaren.module_home.change_schedule

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel
import com.fensaren.data.change_schedule.model.CashCounting
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_home.change_schedule.ui.EndShiftPage
import com.fensaren.module_home.change_schedule.view_model.ShiftManagementViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import dagger.hilt.android.AndroidEntryPoint
import extensions.orFalse

@AndroidEntryPoint
@Route(path = "/module_home/end_shift")
class EndShiftActivity : Hilt_EndShiftActivity() {

    /**
     * Both view models come from viewModels, so they belong to this activity and keep their state
     * across configuration changes.
     */
    val shiftManagementViewModel by viewModels<ShiftManagementViewModel>()
    val shiftViewModel by viewModels<ShiftViewModel>()

    @Autowired(name = "cashCountConfig")
    @JvmField
    var cashCountConfig: String? = null

    @Autowired(name = "shiftInfo")
    @JvmField
    var shiftInfo: String? = null

    @Autowired(name = "isEnd")
    @JvmField
    var isEnd: Boolean? = false

    @Autowired(name = "role")
    @JvmField
    var role: String = ""

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Parsing happens on every onCreate, so a recreated activity parses the same extras again.
        val cashCounting = GsonUtils.fromJson(cashCountConfig, CashCounting::class.java)
        val entity = GsonUtils.fromJson(shiftInfo, ShiftInfoItemModel::class.java)
        val room = GsonUtils.fromJson(role, AttendanceStatusRoleModel::class.java)
        // A null isEnd counts as false here and in the amount callback, so a missing flag means
        // edit mode with printing hidden.
        shiftManagementViewModel.showPrintState.value = isEnd.orFalse()
        shiftManagementViewModel.selectedShiftState.value = entity
        shiftViewModel.setAttendanceStatusRole(room)
        // The role is handed to shiftViewModel before initData runs.
        shiftViewModel.initData()
        setContent {
            // The callbacks are matched to EndShiftPage by position, so reordering them changes
            // which action runs; this first one only closes the screen.
            EndShiftPage(shiftManagementViewModel, cashCounting, {
                finish()
            }, {
                // When ending a shift, either end it right away or ask first; otherwise edit the amount
                if (isEnd.orFalse()) {
                    if (shiftManagementViewModel.isFeatureEnabled()) {
                        // A shift without a cash drawer summary is ended with an expected cash of
                        // 0L.
                        shiftManagementViewModel.endShift(it, entity.cashDrawerSummary?.expectedCash ?: 0L, entity.id)
                    } else {
                        shiftManagementViewModel.showEndShiftDialog(it)
                    }
                } else {
                    shiftManagementViewModel.showEditDialog(it)
                }
            }, {
                // This path ends the shift with the same arguments as the direct path.
                shiftManagementViewModel.endShift(it, entity.cashDrawerSummary?.expectedCash ?: 0L, entity.id)
            }, {
                // The activity closes only once the print call invokes its completion callback.
                shiftViewModel.printShiftDetail(entity.id, null) { finish() }
            }, {
                shiftManagementViewModel.openCashBox(this, true)
            }, {
                // The shift id comes from the edit state and is cast to Long?; the edit dialog is
                // hidden and the screen closes only inside the completion callback.
                shiftViewModel.startShiftWithCash(shiftManagementViewModel.editShiftId.value as Long?) {
                    shiftManagementViewModel.hideEditDialog()
                    finish()
                }
            })
        }
    }
}
