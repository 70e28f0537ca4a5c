/*
 * Opens the invoice request screen for a delivery order through an activity-result launcher. The
 * request is built from the order and the view model's current invoice settings. A reset event is
 * emitted on the shared event flow before the screen opens.
 */
package app.delivery.drawer

import androidx.activity.compose.ManagedActivityResultLauncher
import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.data.crm.model.InvoiceResultModel
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.shop.model.isSetupInvoicingInfoConfiguration
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import app.common.ui.ToastManager

class InvoiceRequestLambda(
    private val launcher: ManagedActivityResultLauncher<InvoiceRequestModel, InvoiceResultModel>,
    private val viewModel: DeliveryOrderDetailViewModel,
    private val orderDetail: DeliveryOrderDetailModel
) {
    operator suspend fun invoke() {
        // emit suspends, so the launch below happens only after the event has been handed to the
        // flow.
        ToastManager.eventFlow.emit(EventModel("main_event_reset_first_resume"))
        launcher.launch(
            InvoiceRequestModel(
                invoice_info_platform = viewModel.invoiceSettingState.value?.platform,
                restaurant_user_id = orderDetail.crm_user?.user_id,
                order_id = orderDetail.orderId,
                function_type = "dishesOrder",
                invoiceStatus = orderDetail.invoice_info?.status,
                isShowInvoiceButton = viewModel.invoiceSettingState.value?.let {
                    // This stays null, not false, when no invoice settings are loaded, as do the
                    // platform and other nullable fields taken from the order.
                    isSetupInvoicingInfoConfiguration(it)
                }
            )
        )
    }
}
