package com.fensaren.orderpin.main.drarador

import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import dagger.hilt.android.AndroidEntryPoint

/** The electronic scale settings page; its ports and saved setting are loaded when the view is ready. */
@AndroidEntryPoint
class ElectronicScaleSettingFragment : Hilt_ElectronicScaleSettingFragment() {

    val viewModel: ElectronicScaleSettingViewModel by viewModels()

    override fun onViewReady() {
        viewModel.init(requireActivity())
    }

    @Composable
    override fun Content() {
        ElectronicScaleSettingView(viewModel)
    }
}
