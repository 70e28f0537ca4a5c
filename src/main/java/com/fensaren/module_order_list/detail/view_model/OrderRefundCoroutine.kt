/*
 * Runs a refund for one order. It first does an optional PIN permission check, then prints the
 * receipt and builds refund entries: one per selected bill transaction, or a single entry for the
 * whole order. Entries on terminal pay channels are refunded through PaxPay on
 * Dispatchers.Default, and the outcomes are then passed to submitPayment. When the order has a
 * refund bill list, per-row results are written back into model.refundTransactions and errors go
 * to model.statusMessage; otherwise errors are shown as toasts. The permission check must pass
 * before any receipt or terminal work, and every terminal call is awaited before results are
 * mapped or submitted.
 */
package com.fensaren.module_order_list.detail.view_model

import android.content.Context

import com.fensaren.data.order.model.detail_v2.BillRefundTransactionResultModel
import com.fensaren.data.order.model.detail_v2.BillTransactionRefundModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.ext.refundBillList
import com.fensaren.data.order.model.ext.payment
import com.fensaren.data.pay.pax_si.PaxPay
import com.fensaren.data.pay.pax_si.PaymentChannel
import com.fensaren.data.pay.pax_si.exception.AdyPaxException
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.pay.pax_si.exception.PaxGetTerminalInstanceException
import com.fensaren.data.pay.pax_si.exception.PaxNoTerminalException
import com.fensaren.module_order_list.R
import com.fensaren.project_common.net.CommonApiException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.payment.PayChannelFormatter
import app.common.util.StringResUtils
import app.common.util.ToastHelper

/**
 * Body of the coroutine launched by [OrderOperationViewModel.orderRefund].
 *
 * This function handles:
 * - Permission check
 * - Building refund transaction lists
 * - Terminal (Pax) refund via Dispatchers.Default coroutine
 * - Error handling for NoTerminal and GetTerminalInstance exceptions
 * - Result collection and submitPayment
 */
internal suspend fun CoroutineScope.OrderRefundCoroutine(
    orderId: String,
    model: OrderOperationViewModel,
    orderDetail: OrderDetailModel,
    detailViewModel: OrderDetailViewModel,
    onFailure: () -> Unit,
    onSuccess: () -> Unit,
    context: Context,
) {
    // An empty orderId skips the PIN check entirely and the refund continues. The shopId falls
    // back to an empty string when no local user is stored.
    if (orderId != "") {
        model.checkoutRepository.checkPinPermission(arrayOf("refund"), orderId, model.userRepository.getUserInfoFromLocal()?.user?.shopId ?: "")
            .also { result ->
                result.exceptionOrNull()?.let {
                    if (it is CommonApiException) {
                        it.msg?.let { msg: String ->
                            ToastHelper.instance.showErrorText(msg)
                        }
                    }
                    model.clearSelectedIds()
                    onFailure()
                    // also and let are inline, so this return leaves OrderRefundCoroutine itself.
                    // After a failed check, nothing below runs and the selection has already been
                    // cleared.
                    return
                }
                if (result.isSuccess) {
                    onSuccess()
                }
            }
    }
    model.printReceipt()
    val billTransactionsRefundModelList = ArrayList<BillTransactionRefundModel>()
    // This flag picks the path for the whole function: how entries are built, where errors are
    // shown and how results are submitted. A null refundBillList counts as not a bill refund.
    val isBillRefund = orderDetail.refundBillList?.isNotEmpty() == true
    if (isBillRefund) {
        // Each refund transaction row becomes one entry. Missing refund amounts count as 0, so a
        // row with neither amount set is dropped by the later filter.
        model.refundTransactions.forEach { item ->
            val refundAmount = item.refund_amount ?: 0L
            val refundTipsAmount = item.refund_tips_amount ?: 0L
            billTransactionsRefundModelList.add(
                BillTransactionRefundModel(
                    transactionId = item.transaction.trans_id ?: "",
                    enum = item.transaction.pay_channel ?: "",
                    isOpen = item.transaction.status != "auth" && item.transaction.status != "sale",
                    refundAmount = refundAmount,
                    refundTipsAmount = refundTipsAmount,
                    amount = item.transaction.amount,
                    tipsAmount = item.transaction.tips_details?.amount ?: 0L,
                    thirdTranId1 = item.transaction.third_party_trans_id,
                    thirdTranId2 = item.transaction.third_party_trans_id2,
                    thirdTranId3 = item.transaction.third_party_trans_id3,
                    isBartab = !orderDetail.bar_tab_id.isNullOrBlank(),
                    deviceId = item.transaction.device_id ?: "",
                    isFull = (item.transaction.status == "auth" || item.transaction.status == "sale") && (refundAmount + refundTipsAmount) >= (item.transaction.amount + (item.transaction.tips_details?.amount ?: 0L)),
                )
            )
        }
    } else {
        // The pay channel is taken by using selectedCount as an index into payChannelList.
        // getOrNull returns null past the end, which leaves enum empty.
        val payChannelItem =
            detailViewModel.payChannelList.getOrNull(model.selectedCount)
        billTransactionsRefundModelList.add(
            BillTransactionRefundModel(
                transactionId = orderDetail.orderId,
                enum = payChannelItem?.enum ?: "",
                isOpen = orderDetail.payment?.is_settled == true,
                refundAmount = if (model.isAllSelected()) orderDetail.fare.receivable_total + (orderDetail.tips?.tips_total ?: 0L) else orderDetail.fare.receivable_total,
                thirdTranId1 = orderDetail.third_party_payment_info_list?.firstOrNull()?.payment_id,
                thirdTranId2 = orderDetail.third_party_payment_info_list?.firstOrNull()?.payment_id2,
                thirdTranId3 = orderDetail.third_party_payment_info_list?.firstOrNull()?.payment_id3,
                isBartab = !orderDetail.bar_tab_id.isNullOrBlank()
            )
        )
    }
    // Only refunds with a positive amount on a terminal pay channel go to the terminal
    val processList = billTransactionsRefundModelList.filter {
        it.refundAmount + it.refundTipsAmount > 0 && PayChannelFormatter.terminalPayChannels().contains(it.enum)
    }
    val channelItem = detailViewModel.payChannelList.getOrNull(model.selectedCount)
    // channelCode is the channel's enum when isEnum is true and its name otherwise. It is null
    // when no channel exists at selectedCount.
    val channelCode = channelItem.let {
        if (it?.isEnum == true) {
            it.enum
        } else {
            it?.name
        }
    }
    // With no terminal work, the order goes straight to submitPayment, always with paidInFull =
    // true and no terminal results attached.
    if (processList.isEmpty()) {
        model.refreshOrderDetail()
        model.submitPayment(
            orderId = detailViewModel.orderDetailId,
            orderType = orderDetail.orderType,
            origin = orderDetail.origin,
            tableId = orderDetail.table?.table_id ?: "",
            enum = channelCode,
            refundInventoryState = detailViewModel.refundInventoryState.value,
            paidInFull = true,
            refId = orderId,
            onSuccess = {
                detailViewModel.refreshOrderDetail()
                onSuccess()
            },
            onFailure = onFailure
        )
        return
    }

    // All terminal refunds run one after another inside a single async block on
    // Dispatchers.Default, and await suspends until every call returns. Each entry can produce up
    // to two results: a base refund, then a tips refund, each in its own copy with the same
    // transactionId. Example: base 900 and tips 300 give two result entries.
    val refundResultList: List<BillTransactionRefundModel> =
        CoroutineScope(Dispatchers.Default).async {
            val resultList: MutableList<BillTransactionRefundModel> =
                ArrayList()
            processList.forEach { refundModel ->
                if (refundModel.refundAmount > 0) {
                    resultList.add(
                        refundModel.copy(
                            result = PaxPay.refund(
                                context = context,
                                tranId = refundModel.transactionId,
                                amount = refundModel.refundAmount,
                                iSTips = false,
                                isBartab = refundModel.isBartab,
                                thirdTranId = refundModel.thirdTranId1,
                                thirdTranId2 = refundModel.thirdTranId2,
                                thirdTranId3 = refundModel.thirdTranId3,
                                payChannel = PaymentChannel(refundModel.enum),
                                deviceId = "-"
                            )
                        )
                    )
                }
                if (refundModel.refundTipsAmount > 0) {
                    val copy = refundModel.copy(
                        result = PaxPay.refund(
                            context = context,
                            tranId = refundModel.transactionId,
                            amount = refundModel.refundTipsAmount,
                            iSTips = true,
                            isBartab = refundModel.isBartab,
                            thirdTranId = refundModel.thirdTranId1,
                            thirdTranId2 = refundModel.thirdTranId2,
                            thirdTranId3 = refundModel.thirdTranId3,
                            payChannel = PaymentChannel(refundModel.enum),
                            deviceId = "-",
                        )
                    )
                    resultList.add(copy)
                }
            }
            resultList
        }.await()

    if (refundResultList.isNotEmpty()) {
        // Only the first result is checked for the no-terminal and get-instance failures. Either
        // one aborts the whole refund before any row is updated or submitPayment is called.
        val firstResult = refundResultList.first().result
        val exception = firstResult?.exceptionOrNull()
        when {
            exception is PaxNoTerminalException -> {
                onFailure()
                model.refreshOrderDetail()
                if (isBillRefund) {
                    // Bill refunds report through statusMessage, while order-level refunds use a
                    // toast.
                    model.statusMessage.value =
                        StringResUtils.getString(R.string.payment_terminal_no_terminal)
                } else {
                    ToastHelper.instance.showErrorRes(
                        R.string.payment_terminal_no_terminal,
                    )
                }
                return
            }

            exception is PaxGetTerminalInstanceException -> {
                onFailure()
                model.refreshOrderDetail()
                if (isBillRefund) {
                    model.statusMessage.value = StringResUtils.getString(
                        R.string.payment_terminal_get_terminal_instance_failed
                    )
                } else {
                    ToastHelper.instance.showErrorRes(
                        R.string.payment_terminal_get_terminal_instance_failed,
                    )
                }
                return
            }
        }
        if (isBillRefund) {
            // One transaction can yield two entries, base and tips, with the same transactionId.
            // A later entry overwrites the row result only when no earlier entry for it failed.
            val failedIndices = HashSet<Int>()
            refundResultList.forEach { refundResult ->
                val index =
                    model.refundTransactions.indexOfFirst { it.id == refundResult.transactionId }
                if (index != -1 && index !in failedIndices) {
                    val refundTransaction =
                        model.refundTransactions[index]
                    // A null code means success: a successful result maps to (null, null). A null
                    // result maps to the text "null", so it counts as a failure. Other exceptions
                    // use their cause and message as text. Example: if the base call succeeds and
                    // the tips call fails, the row ends with the tips failure. If the base call
                    // fails, the tips entry is skipped and the base failure stays.
                    val errorPair = refundResult.result?.let { resultNonNull ->
                        resultNonNull.exceptionOrNull()?.let {
                            when (it) {
                                is PaxException -> Pair(it.code, it.msg)
                                is AdyPaxException -> Pair(it.code, it.msg)
                                else -> Pair("${it.cause}", "${it.message}")
                            }
                        } ?: Pair(null, null)
                    } ?: Pair("null", "null")
                    val code = errorPair.component1()
                    if (code != null) failedIndices.add(index)
                    // The row is replaced rather than changed in place, so readers of
                    // refundTransactions see the new result object.
                    model.refundTransactions[index] = refundTransaction.copy(
                        result = BillRefundTransactionResultModel(
                            code = code ?: "",
                            desc = errorPair.component2() ?: "",
                            result = code == null
                        )
                    )
                }
            }

            // Submission happens whatever the per-row outcomes were. Unlike the other paths, no
            // channel code and no terminal transaction data are passed here.
            model.submitPayment(
                orderId = orderDetail.orderId,
                orderType = orderDetail.orderType,
                origin = orderDetail.origin,
                tableId = orderDetail.table?.table_id ?: "",
                refundInventoryState = detailViewModel.refundInventoryState.value,
                paidInFull = model.isAllSelected(),
                refId = orderId,
                onSuccess = {
                    detailViewModel.refreshOrderDetail()
                    onSuccess()
                },
                onFailure = onFailure
            )
            model.refreshOrderDetail()
        } else if (firstResult != null) {
            // On the order-level path only the first result is used. Its success value is turned
            // into billTransactions and payInfo through the model's builders before submitting.
            firstResult.onSuccess {
                model.submitPayment(
                    orderId = orderDetail.orderId,
                    orderType = orderDetail.orderType,
                    origin = orderDetail.origin,
                    tableId = orderDetail.table?.table_id ?: "",
                    enum = channelCode,
                    refundInventoryState = detailViewModel.refundInventoryState.value,
                    paidInFull = model.isAllSelected(),
                    refId = orderId,
                    billTransactions = model.buildBillTransactions(it),
                    payInfo = model.buildPayInfo(it),
                    onSuccess = {
                        detailViewModel.refreshOrderDetail()
                        onSuccess()
                    },
                    onFailure = onFailure
                )
            }.onFailure {
                // A terminal failure is recorded to Crashlytics and handled by the model, and
                // submitPayment is not called.
                FirebaseCrashlytics.getInstance().recordException(it)
                model.handleError(it)
                onFailure()
            }
        } else {
            // A missing first result is treated as a failure after the order detail is refreshed.
            model.refreshOrderDetail()
            onFailure()
        }
        return
    }
    model.refreshOrderDetail()
    onFailure()
}
