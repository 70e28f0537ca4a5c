package com.fensaren.orderpin.main.fragments

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.viewModels
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.store_manage.payment.model.PaymentMethodModel
import com.fensaren.orderpin.main.store_manage.payment.model.getName
import com.fensaren.orderpin.main.store_manage.payment.model.getPaymentMethodDescription
import com.fensaren.orderpin.main.view_model.PaymentTerminalViewModel
import dagger.hilt.android.AndroidEntryPoint
import terminal.PaymentTerminalScreen
import theme.AppColors2
import theme.AppTypography

/**
 * The payment integration settings page: the shop's payment methods as the backend configures
 * them (name, what the integration does, whether it is on), and below them this device's payment
 * terminal. The list is loaded again each time the page is shown.
 */
@AndroidEntryPoint
class PaymentIntegrationFragment : Hilt_PaymentIntegrationFragment() {

    private val viewModel: PaymentTerminalViewModel by viewModels()

    override fun onViewReady() {
        viewModel.loadPaymentMethods()
        viewModel.initPage()
    }

    override fun onRefresh() {
        viewModel.loadPaymentMethods()
        viewModel.initPage()
    }

    @Composable
    override fun Content() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.pageBackground())
                .padding(24.dp),
        ) {
            Text(text = stringResource(R.string.payment_integration), style = AppTypography.title)
            LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f).padding(top = 16.dp)) {
                items(viewModel.paymentMethods) { method -> PaymentMethodRow(method) }
            }
            Spacer(modifier = Modifier.height(16.dp))
            Column(modifier = Modifier.fillMaxWidth().weight(1f)) {
                PaymentTerminalScreen()
            }
        }
    }

    /** One payment method; the switch shows whether it is on (it is set in the back office). */
    @Composable
    private fun PaymentMethodRow(method: PaymentMethodModel) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = method.getName())
                val description = method.getPaymentMethodDescription()
                if (description.isNotEmpty()) {
                    Text(text = description)
                }
            }
            Switch(checked = method.is_open.value, onCheckedChange = null, enabled = false)
        }
        Divider()
    }
}
