/*
 * Shows this device's payment terminal settings from PaymentTerminalViewModel. Under a title it
 * shows either a no-terminal note with an add button, or the terminal's details, a status row for
 * cloud terminals and an edit button. Both buttons open the same add/edit route with no arguments.
 * Reading the view model's state values during composition makes the page redraw when they change,
 * and any current ToastManager message appears at the bottom.
 */
package terminal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.ui.ToastManager
import com.alibaba.android.arouter.launcher.ARouter
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.view_model.PaymentTerminalViewModel
import theme.AppColors2
import theme.AppTypography

/** Route of the page that adds, edits or deletes this device's payment terminal. */
const val ADD_PAYMENT_TERMINAL_PATH = "/module_app/add_payment_terminal"

/**
 * The payment terminal page (PaymentTerminalFragment's content): the terminal this device uses —
 * its name, brand, connection and address, and for a cloud terminal whether it is online — or a
 * note that none is set. The button opens the add/edit page. The view model is the fragment's own.
 */
@Composable
fun PaymentTerminalScreen() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recompositions
    // reuse the same one.
    val viewModel = viewModel<PaymentTerminalViewModel>()
    // A null config means no terminal is set and selects the first branch.
    val config = viewModel.configState.value
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors2.pageBackground())
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        Text(text = stringResource(R.string.payment_terminal_basic_info), style = AppTypography.title)
        Spacer(modifier = Modifier.height(16.dp))
        if (config == null) {
            Text(text = stringResource(R.string.payment_terminal_no_terminal))
            Spacer(modifier = Modifier.height(16.dp))
            Button(onClick = { openAddPaymentTerminal() }) {
                Text(text = stringResource(R.string.payment_terminal_add))
            }
        } else {
            TerminalInfo(config)
            // The connection status row appears only for a cloud terminal.
            if (viewModel.isCloudTerminal.value) {
                Spacer(modifier = Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // No selected device, or one whose isConnect is not true, counts as
                    // disconnected.
                    val connected = viewModel.selectedDevice.value?.isConnect == true
                    InfoRow(
                        label = stringResource(R.string.payment_terminal_status),
                        value = stringResource(
                            if (connected) R.string.payment_terminal_connected else R.string.payment_terminal_disconnected
                        ),
                    )
                    Spacer(modifier = Modifier.width(16.dp))
                    // Refresh asks the view model to update the device status with showLoading on.
                    Button(onClick = { viewModel.updateDeviceStatus(showLoading = true) }) {
                        Text(text = stringResource(R.string.payment_terminal_refresh_status))
                    }
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            Button(onClick = { openAddPaymentTerminal() }) {
                Text(text = stringResource(R.string.payment_terminal_settings_edit))
            }
        }
        // A blank message shows nothing.
        if (ToastManager.messageText.value.isNotBlank()) {
            Spacer(modifier = Modifier.height(16.dp))
            Text(text = ToastManager.messageText.value)
        }
    }
}

@Composable
private fun TerminalInfo(config: PaymentTerminalConfigModel) {
    // An empty name falls back to the connection type.
    InfoRow(stringResource(R.string.payment_terminal_name), config.name.ifEmpty { config.connectType })
    InfoRow(
        stringResource(R.string.payment_terminal_manufacturer),
        (config.brandInfo ?: config.deviceBrand)?.brandName ?: config.connectType,
    )
    // With no connect method there is no row; the serial number below follows the same rule.
    config.connectMethod?.let { InfoRow(stringResource(R.string.payment_terminal_connect_method), it) }
    // The port is appended after a colon only when it is not empty; otherwise the address is the
    // ip alone.
    val address = if (config.port.isEmpty()) config.ip else "${config.ip}:${config.port}"
    InfoRow(stringResource(R.string.payment_terminal_address), address)
    config.sn?.let { InfoRow(stringResource(R.string.payment_terminal_sn), it) }
}

@Composable
private fun InfoRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        // The fixed 200dp label column makes every value start at the same x.
        Text(text = label, modifier = Modifier.width(200.dp))
        Text(text = value)
    }
}

private fun openAddPaymentTerminal() {
    // Opens the add/edit terminal page through ARouter with no extras; both the add and the edit
    // buttons call it.
    ARouter.getInstance().build(ADD_PAYMENT_TERMINAL_PATH).navigation()
}
