package com.fensaren.module_checkout.view_model

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.fensaren.base.base.BaseViewModel
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.data.checkout.model.BillCheckoutResultModel
import com.fensaren.data.checkout.model.isFullyPaid
import com.fensaren.data.order.model.detail_v2.ext.barTabIsUsePreAuthNow
import com.fensaren.data.pay.pax_si.model.isNotEmpty
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.model.PayChannelSubChargeModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.QRCodeChannelModel
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.data.shop.model.getDualPriceType
import com.fensaren.data.user.model.permissionCashCheckout
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.PaymentModel
import com.fensaren.module_checkout.model.refund_not_support_list
import com.fensaren.module_checkout.ui.view.screen2.Screen2PageKeys
import component.BillHelper
import component.CheckoutHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import app.log.LogUtils
import com.fensaren.module_common.ext.orFalse

class BillViewModel : BaseViewModel() {

    object BillHelperFactory {
        fun create(): BillHelper {
            return BillHelper()
        }
    }

    object CheckoutHelperFactory {
        fun create(): CheckoutHelper {
            return CheckoutHelper()
        }
    }

    /**
     * compareValues puts a null billIndex before any value.
     */
    class BillIndexComparator : Comparator<BillOrderModel> {
        override fun compare(a: BillOrderModel, b: BillOrderModel): Int {
            return compareValues(a.billIndex, b.billIndex)
        }
    }

    class BillIndexSortComparator : Comparator<BillOrderModel> {
        override fun compare(a: BillOrderModel, b: BillOrderModel): Int {
            return compareValues(a.billIndex, b.billIndex)
        }
    }

    class InitPaymentSettingCoroutine(
        private val vm: BillViewModel,
        private val config: PaymentConfigurationModel?,
        private val callback: () -> Unit
    ) {

        suspend fun invokeSuspend() {
            // A null configuration returns before anything is cleared, so the lists from the
            // previous load stay as they were.
            val config = this.config ?: return
            val vm = this.vm
            val callback = this.callback
            val cashAllowed = vm.user.permissionCashCheckout()
            // These three lists are rebuilt from scratch on every call; the QR code list below is
            // only appended to.
            vm.paymentList.clear()
            vm.refundPaymentList.clear()
            vm.specialDiscountSettingList.clear()
            vm.paymentConfiguration.value = config
            // The balance payment goes in first, so the duplicate filter below drops any channel
            // with the same enum and method_enum.
            val balancePayment: PaymentModel? = createBalancePayment(vm, vm.paymentConfiguration.value)
            if (balancePayment != null) {
                vm.paymentList.add(balancePayment)
            }
            val ptc: PaymentTerminalConfigModel? = vm.shopRepository.getPaymentTerminalConfig()
            val isDejavoo = ptc?.connectType == "Dejavoo"
            val terminalMethod = vm.shopRepository.getPaymentTerminalConfig()?.method
            val supportedPayWan = vm.checkoutRepository.getDefaultPayWanDevice()
            val puInternalSupport = supportedPayWan.length > 0
            // Channels without an enum are dropped. For a Dejavoo terminal, "pos" channels are
            // kept only when their enum equals the terminal method. Cash needs the cash checkout
            // permission. The sort is stable and moves the channel matching the ECR pay channel to
            // the front, leaving the rest in their original order.
            val payChannels = config.payChannelList.asSequence()
                .filter { !it.enum.isNullOrEmpty() }
                .filterNot { channel ->
                    channel.method_enum == "pos" && ptc != null && isDejavoo && channel.enum != terminalMethod
                }
                .filterNot { channel ->
                    vm.paymentList.any { it.enum == channel.enum && it.method_enum == channel.method_enum }
                }
                .filterNot { channel -> channel.enum == "cash" && !vm.user.permissionCashCheckout() }
                .sortedWith { first, second ->
                    compareValues(
                        second.enum == vm.paxEcrPayingModel.payChannel,
                        first.enum == vm.paxEcrPayingModel.payChannel
                    )
                }
                .toList()
            for (payChannel: PayChannelListModel in payChannels) {
                val channelEnum = payChannel.enum
                if (!payChannel.is_open) continue
                if ("cash" == channelEnum && !cashAllowed) continue
                val openChannels = listOf("applet", "online_ordering")
                val origin = vm.orderDetail?.origin
                // This is true when the origin is neither "applet" nor "online_ordering". The rate
                // is set only in that case, and only when noExtraFee() is false. With origin
                // "applet", the rate is "".
                val isOnlineOrigin = !openChannels.contains(origin)
                val isNoExtraFee = vm.noExtraFee()
                val subCharge: PayChannelSubChargeModel? = payChannel.sub_charge
                val rate = if (isNoExtraFee || !isOnlineOrigin) "" else subCharge?.rate ?: ""
                // A debit channel that is also an assigned channel always uses "cash_price"
                // instead of the configured dual price type.
                val isAssignment = payChannel.isDebit.orFalse() && payChannel.assignChannel.orFalse()
                val name = payChannel.name
                var enum2 = payChannel.enum
                if (enum2 == null) {
                    enum2 = ""
                }
                var method_enum = payChannel.method_enum
                if (method_enum == null) {
                    method_enum = ""
                }
                var chargeName = ""
                val ptChargeMap: PayChannelSubChargeModel? = payChannel.sub_charge
                if (ptChargeMap != null) {
                    val chargeNameFromMap = ptChargeMap.name
                    if (chargeNameFromMap != null) {
                        chargeName = chargeNameFromMap
                    }
                }
                if (chargeName.isEmpty()) {
                    chargeName = "Credit card fee"
                }
                val paymentState = mutableStateOf(0)
                val dualPriceType = if (isAssignment) "cash_price" else config.getDualPriceType(payChannel.id)
                val isDebit = payChannel.isDebit
                val assignChannel = payChannel.assignChannel
                val payment = PaymentModel(name, paymentState, enum2, method_enum, true, 0L, dualPriceType, rate, chargeName, isDebit, assignChannel)
                // Stripe, Adyen and Sunbay "pos" channels are offered for payment only when a
                // default PayWan device is set. They still go to the refund list unless
                // refund_not_support_list contains them.
                val isPuPosChannel = ("stripe" == payChannel.enum && "pos" == payChannel.method_enum) ||
                        ("adyen" == payChannel.enum && "pos" == payChannel.method_enum) ||
                        ("sunbay" == payChannel.enum && "pos" == payChannel.method_enum)
                if (puInternalSupport || !isPuPosChannel) {
                    vm.paymentList.add(payment)
                }
                if (!refund_not_support_list.contains(payChannel.enum)) {
                    vm.refundPaymentList.add(payment)
                }
            }
            val tempList: MutableList<PaymentModel> = ArrayList()
            var memberPayment: PaymentModel? = null
            // While a bar tab pre-auth is in use, a payment whose enum equals the pre-auth method
            // (other than "manual_card") is taken out so that it can be put first. If several
            // match, only the last one is kept.
            for (payment in vm.paymentList) {
                var filterCondition = false
                if (vm.orderDetailState.value.barTabIsUsePreAuthNow()) {
                    val barTabSetting: BarTabSettingModel? = vm.barTabSetting
                    if (barTabSetting != null) {
                        val preAuthPaymentEnum = barTabSetting.pre_auth_payment_method
                        if (!preAuthPaymentEnum.isNullOrBlank()) {
                            // 支付渠道等于预授权渠道时都需要过滤掉
                            filterCondition = payment.enum == preAuthPaymentEnum &&
                                    "manual_card" != payment.method_enum
                        }
                    }
                }
                if (!filterCondition) {
                    tempList.add(payment)
                } else {
                    memberPayment = payment
                }
            }
            // The list is rebuilt only when a pre-auth payment was found; otherwise the order is
            // unchanged.
            if (memberPayment != null) {
                // 预授权渠道保持在第一位
                tempList.add(0, memberPayment)
                vm.paymentList.clear()
                for (item in tempList) {
                    vm.paymentList.add(item)
                }
            }
            for (qrChannel: QRCodeChannelModel in config.qrCodeChannelList) {
                vm.qrCodeChannelList.add(qrChannel)
                if (qrChannel.is_open) {
                    // This flag is only ever set to true here, never reset.
                    vm.hasOpenQrCodeChannel.value = true
                }
            }
            val specialDiscounts: List<SpecialDiscountSettingModel>? = config.special_discount_setting_list
            if (specialDiscounts != null) {
                vm.specialDiscountSettingList.addAll(specialDiscounts)
            }
            // This runs after the reordering, so the index refers to the final list. It needs both
            // the channel and the sub-channel to match; with no match, the current selection
            // stays.
            if (vm.paxEcrPayingModel.isNotEmpty()) {
                var targetChannelIdx = -1
                var currentIdx = 0
                for (item in vm.paymentList) {
                    if (item.enum == vm.paxEcrPayingModel.payChannel &&
                        item.method_enum == vm.paxEcrPayingModel.paySubChannel
                    ) {
                        targetChannelIdx = currentIdx
                        break
                    }
                    currentIdx++
                }
                if (targetChannelIdx >= 0) {
                    vm.selectedPaymentIndex.value = targetChannelIdx
                }
            }
            // The callback runs before the follow-up coroutine is launched, so it sees the lists
            // as built above.
            callback.invoke()
            vm.viewModelScope.launch {
                PaymentSettingCoroutine(vm).invokeSuspend()
            }
        }

        class PaymentSettingCoroutine(private val vm: BillViewModel) {

            suspend fun invokeSuspend() {
            }
        }
    }

    class PreAuthCancelErrorHandler(private val viewModel: BillViewModel) : (String) -> Unit {

        override fun invoke(errorMsg: String) {
            val logger = LogUtils
            val billViewModel = viewModel
            val shopName = billViewModel.user?.shopName ?: ""
            val callStack = logger.buildCallStack()

            val paramMap = mapOf(
                "func" to "startPaxBarTabPreAuthCancel",
                "data" to errorMsg,
                "shopName" to shopName,
                "stackTrace" to callStack
            )

            // After logging, the cancel message is cleared so that no error text remains shown.
            logger.deleteLogs("Exception", paramMap)
            viewModel.paxPreAuthCancelMessage.value = ""
        }
    }

    class PaxBarTabCaptureLauncher(
        private val vm: BillViewModel,
        private val result: BillCheckoutResultModel,
        private val context: Context
    ) : () -> Unit {

        override fun invoke() {
            // 拿到ViewModel的协程作用域
            vm.viewModelScope.launch {
                // The fourth argument passed to onBillCheckoutFinished is always false on this
                // path.
                PaxBarTabCaptureCoroutine(result, vm, context).invokeSuspend()
            }
        }

        class PaxBarTabCaptureCoroutine(
            private val result: BillCheckoutResultModel,
            private val vm: BillViewModel,
            private val context: Context
        ) {

            suspend fun invokeSuspend() {
                val fullyPaid = result.isFullyPaid()
                val billClose = result.isBillClose
                val checkoutRecordId = result.checkoutRecordId
                vm.onBillCheckoutFinished(fullyPaid, billClose, context, false, checkoutRecordId, result)
            }
        }
    }

    class BarTabCaptureErrorHandler(private val viewModel: BillViewModel) : (String) -> Unit {

        override fun invoke(error: String) {
            val logger = LogUtils
            val billViewModel = this.viewModel
            val shopName = billViewModel.user?.shopName ?: ""
            val paramMap = mapOf(
                "func" to "startBarTabPreAuthCapture",
                "data" to error,
                "shopName" to shopName
            )
            logger.deleteLogs("Exception", paramMap)
            // Even on a capture error, the second screen moves to the success page after logging.
            this.viewModel.screen2State.currentPage.value = Screen2PageKeys.getSuccess()
        }
    }

    /**
     * This only raises the flag, so a caller can check whether the callback ran.
     */
    private class BooleanRefSetter(private val ref: Ref.BooleanRef) : () -> Unit {

        override fun invoke() {
            ref.element = true
        }
    }

    private class StringRefFlagSetter(private val ref: Ref.BooleanRef) : (String) -> Unit {

        /**
         * The string argument is ignored; only the flag is set.
         */
        override fun invoke(param: String) {
            ref.element = true
        }
    }

    private class BooleanRefSetterAlt(private val ref: Ref.BooleanRef) : () -> Unit {

        override fun invoke() {
            ref.element = true
        }
    }
}
