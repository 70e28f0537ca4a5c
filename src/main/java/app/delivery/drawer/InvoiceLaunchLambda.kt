/*
 * Opens an invoice screen for a delivery order through an activity-result launcher. It first emits
 * a reset event on the shared ToastManager flow, then builds the request from the view model's
 * invoice settings and the order model.
 */
package app.delivery.drawer

import androidx.activity.compose.ManagedActivityResultLauncher
import app.common.ui.ToastManager
import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.data.crm.model.InvoiceResultModel
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.shop.model.isSetupInvoicingInfoConfiguration
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel

suspend fun invoiceLaunchLambda(
    launcher: ManagedActivityResultLauncher<InvoiceRequestModel?, InvoiceResultModel?>,
    viewModel: DeliveryOrderDetailViewModel,
    model: DeliveryOrderDetailModel,
) {
    ToastManager.eventFlow.emit(EventModel("main_event_reset_first_resume"))
    // invoiceSettingState is read twice, and when its value is null both the channel and the
    // setup-complete flag are sent as null; the order id and the fixed type dishesOrder are always
    // set.
    launcher.launch(
        InvoiceRequestModel(
            invoiceChannel = viewModel.invoiceSettingState.value?.platform,
            fensarenUserId = model.crm_user?.user_id,
            orderId = model.orderId,
            orderType = "dishesOrder",
            invoiceStatus = model.invoice_info?.status,
            isInvoicingInfoSetupComplete = viewModel.invoiceSettingState.value?.isSetupInvoicingInfoConfiguration()
        )
    )
}
