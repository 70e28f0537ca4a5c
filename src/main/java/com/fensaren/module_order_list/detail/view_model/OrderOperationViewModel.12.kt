package com.fensaren.module_order_list.detail.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.exception.SmsQuotaErrorException
import com.fensaren.data.order.exception.SmsSendEnableException
import com.fensaren.data.order.exception.SmsSendErrorException
import com.fensaren.data.order.model.detail_v2.BillRefundDishItemModel
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.data.order.model.detail_v2.toPlain
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.view.CommonToastSize
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialogType
import com.fensaren.module_order_list.R
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import app.common.ui.CommonConfirmParams
import app.common.ui.ToastManager
import app.common.util.StringResUtils

class OrderOperationViewModel : ViewModel() {

    // Repository instances
    private val shopRepository: ShopRepository
    private val orderRepository: OrderRepository
    private val cloudPrinterRepository: CloudPrinterRepository
    private val checkoutRepository: CheckoutRepository
    private val userRepository: UserRepository

    // ====== UI State ======
    private val loadingState: MutableState<Boolean>

    private val emailEnabledState: MutableState<Boolean>

    private val errorState: MutableState<Boolean>

    // Refund quantity state (per-item refund quantity)
    private var refundDishItems: SnapshotStateList<BillRefundDishItemModel>

    private var errorCode: MutableState<Int>

    // ====== Email State ======
    private val isEmailSending: MutableState<Boolean>

    // ====== Quantity State ======
    private val allSelectedState: MutableState<Boolean>

    // UI events
    private val eventFlow: MutableSharedFlow<EventModel>
    private val emailEvents: MutableSharedFlow<EventModel>
    private val actionChannel: MutableSharedFlow<EventModel>
    private val dialogEvents: SharedFlow<EventModel>

    private var flagState: MutableState<Boolean>

    /**
     * Must be assigned before confirmSmsReceipt runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var smsReceiptModel: OrderSendSmsReceiptModel

    // ====== Callbacks ======
    // Amount confirmation callback
    var amountCallback: ((Long) -> Unit)? = null

    /**
     * Collect the event flows within the activity's lifecycle scope
     */
    fun collectEvent(orderDetailViewModel: OrderDetailViewModel, activity: FragmentActivity) {
        // Each collector runs in the activity's lifecycleScope, so it is cancelled when the
        // activity is destroyed. Calling this again on the same activity adds a second set of
        // collectors.
        activity.lifecycleScope.launch { emailEvents.collect { } }
        activity.lifecycleScope.launch { actionChannel.collect { } }
        activity.lifecycleScope.launch { eventFlow.collect { } }
        activity.lifecycleScope.launch { orderDetailViewModel.eventFlow.collect { } }
        activity.lifecycleScope.launch { dialogEvents.collect { } }
    }

    // ====== Scanner ======
    private val logList: SnapshotStateList<String>

    /**
     * Handle scanner input
     */
    fun addScannedCode(code: String) {
        val currentList = logList
        // Holds at most four codes. Once four are stored, later scans are dropped and the oldest
        // entries are not replaced.
        if (currentList.size < 4) {
            currentList.add(code)
        }
    }

    // ====== Email Sending ======
    /**
     * Confirm email sending
     */
    fun confirmEmailReceipt(
        email: String,
        onSuccess: (() -> Unit)? = null,
        onFailure: (() -> Unit)? = null
    ) {
        viewModelScope.launch {
            ToastManager.showMessage(StringResUtils.getStringResource(R.string.sms_sending))
            // The caller's onSuccess runs before the detail refresh and the success toast.
            checkoutRepository.sendEmailReceipt(email, task.order_id, task.shop_id, task.customer_name, task.extend_id, task.paperType).onSuccess {
                onSuccess?.invoke()
                refreshOrderDetail()
                ToastManager.showSuccess(StringResUtils.getStringResource(R.string.sms_receipt_sent))
                // The post-refund lock is attempted only after a successful send of a refund
                // receipt.
                if (task.paperType == "refund") {
                    tryLockScreenAfterRefund()
                }
            }.onFailure {
                // The detail is refreshed on failure as well, so the screen reflects whatever the
                // server recorded.
                refreshOrderDetail()
                // A non-blank message from a CommonApiException is shown as is. Any other error,
                // or a blank message, falls back to the generic failure text.
                ToastManager.showToast(
                    (it as? CommonApiException)?.msg?.takeIf { msg -> msg.isNotBlank() }
                        ?: StringResUtils.getStringResource(com.fensaren.module_checkout.R.string.sms_failed_to_send),
                    R.drawable.ic_toast_error,
                    CommonToastSize.LARGE
                )
                // onFailure runs 400 ms after the toast is requested, not immediately.
                delay(400)
                onFailure?.invoke()
            }
        }
    }

    /**
     * Check if email sending is enabled
     */
    fun isEmailSendingEnabled(): Boolean {
        return emailEnabledState.value
    }


    /**
     * Confirm SMS sending
     */
    fun confirmSmsReceipt(
        phone: String,
        onSuccess: (() -> Unit)? = null,
        onFailure: (() -> Unit)? = null
    ) {
        viewModelScope.launch {
            ToastManager.showMessage(StringResUtils.getStringResource(R.string.sms_sending))
            // Update receipt model phone number
            smsReceiptModel.phone_number.value = phone

            // toPlain is taken after the phone number is written, so the request carries the
            // number just entered.
            checkoutRepository.sendSmsReceipt(smsReceiptModel.toPlain()).onSuccess {
                onSuccess?.invoke()
                refreshOrderDetail()
                ToastManager.showSuccess(StringResUtils.getStringResource(R.string.sms_receipt_sent))
                if (smsReceiptModel.paper_type == "refund") {
                    tryLockScreenAfterRefund()
                }
            }.onFailure {
                refreshOrderDetail()
                // On a quota error, onFailure is not called right away. It runs only when the
                // dialog is confirmed or cancelled, with no delay.
                if (it is SmsQuotaErrorException) {
                    // Show a dialog for the SMS quota error
                    ToastManager.showDialog(
                        CommonConfirmParams(
                            title = StringResUtils.getStringResource(com.fensaren.module_checkout.R.string.send_failed),
                            dialogType = NewCommonDialogType.Error,
                            text = StringResUtils.getStringResource(com.fensaren.module_checkout.R.string.sms_quota_error),
                            confirmBtn = StringResUtils.getStringResource(R.string.got_it),
                            buttonArrangement = NewButtonArrangement.Single,
                            onConfirm = { onFailure?.invoke() },
                            onCancel = { onFailure?.invoke() },
                        )
                    )
                } else {
                    // Show toast for other errors
                    val msg = when (it) {
                        is SmsSendErrorException -> StringResUtils.getStringResource(com.fensaren.module_checkout.R.string.sms_no_such_number_exists)
                        is SmsSendEnableException -> StringResUtils.getStringResource(com.fensaren.module_checkout.R.string.sms_function_not_enabled)

                        else -> StringResUtils.getStringResource(com.fensaren.module_checkout.R.string.sms_failed_to_send)
                    }
                    ToastManager.showToast(
                        msg,
                        R.drawable.ic_toast_error,
                        CommonToastSize.LARGE
                    )
                    // Same 400 ms gap between the toast and onFailure as in the email path.
                    delay(400)
                    onFailure?.invoke()
                }
            }
        }
    }

    /**
     * Check if SMS sending is enabled
     */
    fun isSmsSendingEnabled(): Boolean {
        return loadingState.value
    }

    // ====== Quantity Operations ======
    /**
     * Get formatted quantity text (numerator or numerator/denominator)
     */
    fun getQuantityText(id: String, index: Int): String {
        return if (hasRefundableQuantity(id, index)) {
            // first throws if no entry matches both id and index, so this branch depends on
            // hasRefundableQuantity having found one.
            val item = refundDishItems.first { it.id == id && it.index == index }
            val quantity = item.quantity
            // A whole number prints without a denominator: 3/1 becomes "3", while 1/2 stays "1/2".
            if (quantity.denominator == 1) {
                quantity.numerator.toString()
            } else {
                "${quantity.numerator}/${quantity.denominator}"
            }
        } else {
            // The dish is looked up by position in dishes_list, not by id. A missing bill or an
            // out-of-range index ends in "1".
            val dish = getCurrentBill()?.dishes_list?.getOrNull(index)
            val shareQuantity = dish?.share_quantity
            // share_quantity takes precedence over quantity. "1" is used only when the dish has
            // neither.
            if (shareQuantity != null) {
                if (shareQuantity.denominator == 1) shareQuantity.numerator.toString() else "${shareQuantity.numerator}/${shareQuantity.denominator}"
            } else dish?.quantity?.toString() ?: "1"
        }
    }

}
