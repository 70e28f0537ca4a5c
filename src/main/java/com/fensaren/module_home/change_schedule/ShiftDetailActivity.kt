/*
 * Shows the shift detail screen. The screen's view models are obtained from the activity and its
 * Compose content is set. The shift detail is then initialized and queried, and the shift list is
 * loaded. ShiftViewModel is added as a lifecycle observer before any of these calls. Each true
 * emission of the app refresh flow triggers another detail query.
 */
package com.fensaren.module_home.change_schedule

import com.fensaren.module_common.ext.collectWithLifecycle

import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import appstate.AppStateHolder
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_home.change_schedule.shift_detail.view.TipsInputDialog
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import dagger.hilt.android.AndroidEntryPoint
import settlement.Content

@Route(path = "/module_home/shift_detail")
@AndroidEntryPoint
class ShiftDetailActivity : Hilt_ShiftDetailActivity() {
    val shiftViewModel by viewModels<ShiftViewModel>()
    val billViewModel by viewModels<BillViewModel>()
    private val calculatorViewModel by viewModels<CalculatorViewModel>()

    /**
     * ARouter fills this from the route extra named isAutoBatchSettlementError, and it stays false
     * if nothing is injected. It is passed straight into Content.
     */
    @JvmField
    @Autowired(name = "isAutoBatchSettlementError")
    var autoBatchSettlementError: Boolean = false

    /**
     * onCreate is marked as needing API level 26 (O) or higher.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(shiftViewModel)
        setContent {
            Content(autoBatchSettlementError)
            TipsInputDialog(billViewModel, calculatorViewModel)
        }
        calculatorViewModel.initInputEnabled()
        shiftViewModel.initShiftDetail()
        shiftViewModel.queryShiftDetail()
        shiftViewModel.loadShiftList(resetShiftList = true)

        // Re-query the shift detail whenever the app state flow emits true
        AppStateHolder.refreshFlow().collectWithLifecycle(this) {
            if (it) {
                shiftViewModel.queryShiftDetail()
            }
        }
    }

    /**
     * Both overrides only delegate to the superclass and add no behavior.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
