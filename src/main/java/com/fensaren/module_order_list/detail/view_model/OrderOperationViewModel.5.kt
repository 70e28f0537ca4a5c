package com.fensaren.module_order_list.detail.view_model

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.model.detail_v2.BillRefundDishItemModel
import com.fensaren.data.order.model.detail_v2.BillTransactionModel
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.ui.view.CommonToastSize
import com.fensaren.module_order_list.R
import event.history.HistoryEventBus
import kotlinx.coroutines.launch
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.StringResUtils

// Part of OrderOperationViewModel: state fields and the coroutine that enters a tip for a
// transaction, then reports success or failure.
// Members used here and declared in the other parts of the class:
//   fun showLoading()
//   fun hideLoading()
//   suspend fun payTipsWithTransaction(context: Context, orderId: Long, transaction: BillTransactionModel): Result<PaxSiPayResponseModel>
class OrderOperationViewModel(
    private val orderRepository: OrderRepository,
    private val checkoutRepository: CheckoutRepository,
    private val shopRepository: ShopRepository,
    private val cloudPrinterRepository: CloudPrinterRepository,
    private val userRepository: UserRepository
) : ViewModel() {

    private var refundAmount: MutableState<Long> = mutableStateOf(0L)

    /**
     * Must be assigned before it is read; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var orderBill: MutableState<OrderDetailBillModel>

    var refundDishItems: SnapshotStateList<BillRefundDishItemModel> = mutableStateListOf()

    /**
     * 使用交易信息入账小费
     */
    fun orderTipsEnterWithTransaction(
        context: Context,
        orderId: Long,
        transaction: BillTransactionModel,
        onSuccess: () -> Unit
    ) {
        viewModelScope.launch {
            // Every success and failure branch below calls hideLoading before its toast, so the
            // loading state is cleared on each outcome.
            showLoading()
            // Only the payments_hub and pax_store channels charge the tip on the terminal first.
            // Any other channel, including a null pay_channel, posts the tip straight to the
            // order.
            if (transaction.pay_channel != "payments_hub" && transaction.pay_channel != "pax_store") {
                // 不需要psi支付，直接入账小费
                checkoutRepository.orderTipsEnterWithTransaction(orderId, transaction.trans_id ?: "", ShopUtil.getShopId(shopRepository)).onSuccess {
                    hideLoading()
                    ToastManager.showSuccess(StringResUtils.getStringResource(R.string.tip_entered))
                    // The history refresh and onSuccess run only after the tip entry succeeds.
                    HistoryEventBus.sendRefreshHistoryList()
                    onSuccess.invoke()
                }.onFailure {
                    hideLoading()
                    ToastManager.showError(
                        StringResUtils.getStringResource(R.string.common_fail),
                        R.drawable.ic_toast_error,
                        size = CommonToastSize.LARGE
                    )
                }
                // Returning here keeps the terminal payment below from running for channels that
                // were already entered directly.
                return@launch
            }
            payTipsWithTransaction(context, orderId, transaction).onSuccess {
                // The tip is entered only after the terminal payment succeeds. If entry then
                // fails, only the generic failure toast is shown; the terminal payment is not
                // undone here.
                checkoutRepository.orderTipsEnterWithTransaction(orderId, transaction.trans_id ?: "", ShopUtil.getShopId(shopRepository)).onSuccess {
                    hideLoading()
                    ToastManager.showSuccess(StringResUtils.getStringResource(R.string.tip_entered))
                    HistoryEventBus.sendRefreshHistoryList()
                    onSuccess.invoke()
                }.onFailure {
                    hideLoading()
                    ToastManager.showError(
                        StringResUtils.getStringResource(R.string.common_fail),
                        R.drawable.ic_toast_error,
                        size = CommonToastSize.LARGE
                    )
                }
            }.onFailure {
                hideLoading()
                // A PaxException shows its own message when it has one, otherwise the generic
                // failure text.
                when (it) {
                    is PaxException -> {
                        ToastManager.showError(
                            it.msg ?: StringResUtils.getStringResource(R.string.common_fail),
                            R.drawable.ic_toast_error,
                            size = CommonToastSize.LARGE
                        )
                    }

                    else -> {
                        ToastManager.showError(
                            StringResUtils.getStringResource(R.string.common_fail),
                            R.drawable.ic_toast_error,
                            size = CommonToastSize.LARGE
                        )
                    }
                }
            }
        }
    }
}
