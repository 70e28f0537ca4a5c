package com.fensaren.orderpin.main.callerid

import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * The caller ID settings page (on/off, device brand, UDP port). The saved settings are loaded
 * when the page is created; saving them restarts the listener through "main_event_caller_id".
 */
@AndroidEntryPoint
class CallerIDSettingFragment : Hilt_CallerIDSettingFragment() {

    val viewModel: CallerIDViewModel by viewModels()

    override fun onInitialize() {
        viewModel.updateData {}
    }

    @Composable
    override fun Content() {
        CallerIDSetting()
    }
}
