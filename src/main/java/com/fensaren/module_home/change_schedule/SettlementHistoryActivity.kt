/*
 * Hosts the settlement history screen. It sets SettlementHistoryPage as the Compose content and
 * then calls initPage on a view model that belongs to this activity.
 */
package com.fensaren.module_home.change_schedule

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_home.change_schedule.ui.SettlementHistoryPage
import com.fensaren.module_home.change_schedule.view_model.SettlementHistoryViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/module_home/path_settlement_history_list")
class SettlementHistoryActivity : Hilt_SettlementHistoryActivity() {

    val settlementHistoryViewModel by viewModels<SettlementHistoryViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SettlementHistoryPage()
        }
        // This runs on every onCreate, including after rotation, even though the view model
        // instance survives the configuration change.
        settlementHistoryViewModel.initPage()
    }
}
