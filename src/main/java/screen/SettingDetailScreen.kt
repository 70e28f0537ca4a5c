package screen

import android.annotation.SuppressLint
import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.RadioButton
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.bluetooth.BluetoothHelper
import app.common.util.ToastHelper
import app.printer.dialog.KitchenNotesDialog
import app.printer.dialog.NotesTipDialog
import app.printer.dialog.SettingDeleteDialog
import com.blankj.utilcode.util.Utils
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.constant.SettingType
import com.fensaren.module_printer.printer.printer_setting.detail.model.KitchenReceiptModel
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import printer.ipinput.IpInputSection
import printer.ipinput.KitchenReceiptSettingItemView
import printer.tag.UsbDeviceUtils
import theme.AppColors2
import theme.AppTypography

/**
 * Screens of the printer settings module that the activities show.
 */
object DishSettingSpacers {

    /**
     * The receipt/kitchen printer settings page: connection, name, receipts and kitchen tickets
     * with their copies, the print options, then test print, save and delete.
     */
    @SuppressLint("MissingPermission")
    @Composable
    fun SettingDetailScreen() {
        val model = viewModel<SettingDetailViewModel>()
        val context = LocalContext.current
        val showDelete = remember { mutableStateOf(false) }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = stringResource(
                    if (model.settingType == SettingType.ADD_PRINTER) R.string.print_add_printer else R.string.print_printer_setting
                ),
                style = AppTypography.titleStyle().copy(color = AppColors2.textPrimary()),
            )
            SectionTitle(stringResource(R.string.printer_connect_type))
            when (model.connectionType) {
                "lan" -> {
                    Text(stringResource(R.string.printer_ip_address), style = AppTypography.bodyStyle())
                    IpInputSection()
                }
                "bluetooth" -> {
                    val devices = BluetoothHelper.getBondedDevices().orEmpty().toList()
                    devices.forEach { device ->
                        ChoiceRow(
                            label = "${device.name ?: ""} ${device.address}",
                            selected = model.bluetoothDevice.value?.address == device.address,
                        ) { model.bluetoothDevice.value = device }
                    }
                }
                "usb" -> {
                    val devices = model.usbDeviceFinder.findDevices(Utils.getApp()).orEmpty()
                    devices.forEach { device ->
                        ChoiceRow(
                            label = "${device.productName ?: device.deviceName} (${UsbDeviceUtils.getSerial(device)})",
                            selected = model.usbDevice.value?.deviceName == device.deviceName,
                        ) { model.usbDevice.value = device }
                    }
                }
            }
            OutlinedTextField(
                value = model.deviceName.value,
                onValueChange = { model.deviceName.value = it },
                label = { Text(stringResource(R.string.print_printer_name)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )

            SectionTitle(stringResource(R.string.print_order_receipt))
            model.orderReceiptList.forEach { receipt ->
                CountRow(receipt.orderReceipt.name, receipt.count)
            }

            SectionTitle(stringResource(R.string.print_kitchen_printer))
            val listSize = remember { mutableStateOf(0) }
            listSize.value = model.kitchenReceiptList.size
            model.kitchenReceiptList.forEachIndexed { index, kitchen ->
                KitchenReceiptSettingItemView(
                    index = index,
                    posOrderCount = kitchen.receiptPosOrder,
                    removeDishReceiptQuantity = kitchen.removeDishReceiptQuantity,
                    deliveryCount = kitchen.receiptDeliveryOrder,
                    switchValue = kitchen.showNote,
                    listSize = listSize,
                )
            }
            OutlinedButton(onClick = { model.kitchenReceiptList.add(KitchenReceiptModel()) }) {
                Text(stringResource(R.string.print_add_print_rule))
            }

            SwitchRow(stringResource(R.string.print_retry_failed_jobs), model.isRetry)
            SwitchRow(stringResource(R.string.print_other_device_orders), model.isPrintOtherDeviceOrder)
            SwitchRow(stringResource(R.string.print_not_merchant_orders), model.isPrintNotMerchantPlaceOrder)

            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedButton(onClick = { model.testPrint() }) {
                    Text(stringResource(R.string.print_test_print))
                }
                Button(onClick = {
                    model.saveSetting { saved ->
                        if (saved) {
                            ToastHelper.showSuccessRes(R.string.print_save_successfully)
                            (context as? Activity)?.finish()
                        } else {
                            ToastHelper.showErrorRes(R.string.check_your_ip)
                        }
                    }
                }) {
                    Text(stringResource(R.string.common_save))
                }
                if (model.settingType == SettingType.PRINTER_SETTINGS) {
                    OutlinedButton(onClick = { showDelete.value = true }) {
                        Text(stringResource(R.string.print_delete), color = AppColors2.danger())
                    }
                }
            }
        }
        SettingDeleteDialog(showDelete)
        KitchenNotesDialog(model.noteEditorState())
        NotesTipDialog(model.helpDialogState())
    }

    @Composable
    private fun SectionTitle(text: String) {
        Text(text, style = AppTypography.titleStyle().copy(color = AppColors2.textPrimary()))
    }

    @Composable
    private fun ChoiceRow(label: String, selected: Boolean, onClick: () -> Unit) {
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RadioButton(selected = selected, onClick = onClick)
            Text(label, style = AppTypography.bodyStyle())
        }
    }

    @Composable
    private fun CountRow(label: String, count: MutableState<Int>) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(label, modifier = Modifier.weight(1f), style = AppTypography.bodyStyle())
            OutlinedButton(onClick = { if (count.value > 0) count.value-- }) { Text("-") }
            Text("${count.value}", modifier = Modifier.padding(horizontal = 12.dp), style = AppTypography.bodyStyle())
            OutlinedButton(onClick = { if (count.value < 5) count.value++ }) { Text("+") }
        }
    }

    @Composable
    private fun SwitchRow(label: String, checked: MutableState<Boolean>) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(label, modifier = Modifier.weight(1f), style = AppTypography.bodyStyle())
            Spacer(Modifier.width(8.dp))
            Switch(checked = checked.value, onCheckedChange = { checked.value = it })
        }
    }
}
