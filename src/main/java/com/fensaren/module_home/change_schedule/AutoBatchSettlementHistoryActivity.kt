package com.fensaren.module_home.change_schedule

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import app.changeschedule.singletons.ServerSettlementHistoryView
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_home.change_schedule.view_model.AutoBatchSettlementHistoryViewModel
import dagger.hilt.android.AndroidEntryPoint

/** History of the terminals' batch settlements (automatic and by hand) kept by the server. */
@AndroidEntryPoint
@Route(path = "/module_home/path_auto_batch_settlement")
class AutoBatchSettlementHistoryActivity : Hilt_AutoBatchSettlementHistoryActivity() {

    private val viewModel by viewModels<AutoBatchSettlementHistoryViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate of the view model starts loading (initPayDeviceType).
        lifecycle.addObserver(viewModel)
        setContent {
            ServerSettlementHistoryView()
        }
    }
}
