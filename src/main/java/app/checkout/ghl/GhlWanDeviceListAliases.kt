package app.checkout.ghl

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.module_common.ui.view.LoadingView

/**
 * The GHL terminal list of the bill page: progress while [searching], then the devices of
 * [deviceList] with [chooseDeviceId] preselected; [onChooseDevice] gets the device and the
 * claim/save choices, [onClose] closes.
 */
@Composable
fun GhlWanDeviceListView(
    title: String,
    deviceList: List<PayDeviceListItemModel>,
    searching: MutableState<Boolean>,
    chooseDeviceId: MutableState<String>,
    onClose: () -> Unit,
    onChooseDevice: (PayDeviceListItemModel, Boolean, Boolean) -> Unit,
) {
    if (searching.value) {
        LoadingView()
        return
    }
    GhlWanDeviceListView(
        title = title,
        devices = deviceList,
        selectedDeviceId = chooseDeviceId.value,
        initialDeviceId = null,
        onCancel = onClose,
        onConfirm = { device, isClaimAllowed, isSaved ->
            chooseDeviceId.value = device.device_id
            onChooseDevice(device, isClaimAllowed, isSaved)
        },
    )
}
