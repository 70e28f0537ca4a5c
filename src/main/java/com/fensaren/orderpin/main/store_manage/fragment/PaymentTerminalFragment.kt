/*
 * Shows the payment terminal Compose screen and loads its page data through the view model,
 * reloading it whenever one of three global events arrives on the toast manager's event flow.
 */
package com.fensaren.orderpin.main.store_manage.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.orderpin.main.view_model.PaymentTerminalViewModel
import app.common.ui.ToastManager
import kotlinx.coroutines.launch

@Route(path = "/module_app/payment_terminal")
class PaymentTerminalFragment : Hilt_PaymentTerminalFragment() {

    val viewModel by viewModels<PaymentTerminalViewModel>()

    override fun lazyInit() {
        viewModel.initPage()
        // Reload whenever the shop, PIN code setting or payment device changes
        lifecycleScope.launch {
            // The collector runs in the fragment's lifecycleScope, not the view's, so it keeps
            // listening until the fragment itself is destroyed; events with any other name are
            // ignored.
            ToastManager.eventFlow.collect { event ->
                if (event.event == "main_event_refresh_shop" ||
                    event.event == "main_event_pin_code_switch" ||
                    event.event == "main_event_refresh_pax_device"
                ) {
                    viewModel.initPage()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ComposeView(requireContext()).apply {
        // The UI is a plain ComposeView whose content is the shared lambda in
        // PaymentTerminalComposables.
        setContent(PaymentTerminalComposables.composable)
    }

    override fun onResume() {
        super.onResume()
    }
}
