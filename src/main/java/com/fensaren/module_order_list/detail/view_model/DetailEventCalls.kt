package com.fensaren.module_order_list.detail.view_model

import android.content.Context
import com.fensaren.data.order.model.detail_v2.BillTransactionRefundModel
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow

/** The detail page's event flow, for the jobs of this package (the field itself is private). */
internal val OrderDetailViewModel.eventFlow: MutableSharedFlow<EventModel>
    get() = getEventFlow()

/** Collects the order detail's events: the common success / failure toasts of the page. */
internal class EventCollector(
    scope: CoroutineScope,
    private val model: OrderDetailViewModel,
) : FlowCollector<Any?> {
    private val toasts = CollectWithLifecycle2Collector(scope)

    override suspend fun emit(value: Any?) = toasts.emit(value)
}

/** Waits for one transaction's refund result, as the refund-all step collects them. */
internal suspend fun OrderRefundResultCompute(
    model: BillTransactionRefundModel,
    viewModel: OrderOperationViewModel,
    context: Context,
): BillTransactionRefundModel = viewModel.orderRefundResultCompute(model, context)

/** Reprints a bill's checkout / refund records, which BillInfoVO gives as optional ids. */
@JvmName("printAllCheckoutRecordOfBill")
internal fun OrderOperationViewModel.printAllCheckoutRecord(orderId: String, checkoutIds: List<String?>?, refundIds: List<String?>?) =
    printAllCheckoutRecord(orderId, checkoutIds?.filterNotNull(), refundIds?.filterNotNull())

/** The supplier's points activity (CRMRepository names it getPointActivity). */
internal suspend fun com.fensaren.data.crm.repository.CRMRepository.getPointsActivity(supplierId: String) =
    getPointActivity(supplierId)
