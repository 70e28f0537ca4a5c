package com.fensaren.module_order_list.detail.view_model

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.fensaren.data.checkout.model.isSupportTransactionAdjustment
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.model.detail_v2.BillTransactionRefundModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.getVoidTransactionType
import com.fensaren.data.order.model.detail_v2.requestTipAmount
import com.fensaren.data.order.model.detail_v2.requestTransactionAmount
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.pax_si.exception.PaxNoTerminalException
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_order_list.R
import com.fensaren.module_printer.printer.model.PrintReceiptItemModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import app.pax.pay.PaxSiPayManager
import app.common.util.ShopUtil
import app.common.util.StringResUtils

@HiltViewModel
class OrderOperationViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
    private val checkoutRepository: CheckoutRepository,
    private val cloudPrinterRepository: CloudPrinterRepository,
) : ViewModel() {

    private val logList = mutableStateListOf<String>()
    var errorMessage2: MutableState<String> = mutableStateOf("")

    var count: Int by mutableStateOf(0)
        private set

    var orderDetail: OrderDetailModel? = null

    private var printReceiptItems: List<PrintReceiptItemModel> = listOf()

    suspend fun voidPaxTransaction(
        context: Context,
        refund: BillTransactionRefundModel
    ): Result<PaxSiPayResponseModel> {
        var isSupportTransactionAdjustment = false
        var ipAddress: String? = null
        var port: String? = null

        // Only these two sources look up and set up a terminal connection. Any other source goes
        // straight to the void or credit request below.
        if (refund.enum == "payments_hub" || refund.enum == "pax_store") {
            val shopId = ShopUtil.getShopId(shopRepository)
            val paxTerminalList = shopRepository.getThirdPartyTerminalList(
                shopId,
                "payments_hub",
                true
            )
            // This picks the first terminal whose terminal_id equals refund.deviceId. A null list
            // or no match leaves ip and port null, which triggers the local fallback.
            val currentPosTerminal = paxTerminalList?.firstOrNull {
                it.terminal_id == refund.deviceId
            }
            ipAddress = currentPosTerminal?.ip
            port = currentPosTerminal?.port
            // This is the first estimate from the terminal record. It is refined after init, once
            // the app name is known.
            isSupportTransactionAdjustment =
                currentPosTerminal.isSupportTransactionAdjustment()

            // Fall back to the locally configured PAX terminal
            if (ipAddress.isNullOrBlank() || port.isNullOrBlank()) {
                var posTerminal = shopRepository.getPaymentTerminalConfig()
                if (posTerminal != null) {
                    if (posTerminal.sn == refund.deviceId
                        && posTerminal.brandInfo == TerminalBrandInfo.PAX
                    ) {
                        ipAddress = posTerminal.ip
                        port = posTerminal.port
                    }
                }
                // The config is read again. This pass also accepts the configured PAX terminal for
                // settled or bar-tab refunds, even when its serial differs from refund.deviceId.
                // Because it runs second, its address wins whenever it matches.
                posTerminal = shopRepository.getPaymentTerminalConfig()
                if (posTerminal != null) {
                    val isPax = posTerminal.brandInfo == TerminalBrandInfo.PAX
                    val isPosTerminal = refund.isSettled || refund.isBarTabOrder || posTerminal.sn == refund.deviceId
                    if (isPax && isPosTerminal) {
                        ipAddress = posTerminal.ip
                        port = posTerminal.port
                    }
                }
            }

            // This fails with a result, without throwing, before any communication is set up.
            if (ipAddress.isNullOrBlank() || port.isNullOrBlank()) {
                return Result.failure(PaxNoTerminalException("2", StringResUtils.getStringResource(R.string.payment_terminal_no_terminal)))
            }

            getPaxSiPayManager().setupCommunication(ipAddress, port)

            val initResult = getPaxSiPayManager().initRequest(
                context,
                refund.deviceId,
                ShopUtil.getShopId(shopRepository),
                shopRepository
            )
            // If init fails, the flag keeps the value from the terminal record and the request
            // still goes ahead.
            initResult.onSuccess { initResponse ->
                isSupportTransactionAdjustment =
                    currentPosTerminal.isSupportTransactionAdjustment(initResponse.appName)
            }
        }

        // Settled or bar-tab payments are reversed through a credit request for the refunded amount
        if (refund.isSettled || refund.isBarTabOrder) {
            // The amount sent is the sum of refund and refund tips, passed as its string form.
            return getPaxSiPayManager().doCreditRequestForAdjustTips(
                context,
                (refund.refundAmount + refund.refundTipsAmount).toString(),
                refund.deviceId,
                ShopUtil.getShopId(shopRepository),
                shopRepository
            )
        } else {
            // A missing paymentId is sent as an empty reference, not rejected here.
            return getPaxSiPayManager().transactionVoid(
                context,
                getVoidTransactionType(refund, isSupportTransactionAdjustment),
                reference = refund.paymentId ?: "",
                requestTransactionAmount(refund, isSupportTransactionAdjustment),
                requestTipAmount(refund, isSupportTransactionAdjustment),
                refund.deviceId,
                ShopUtil.getShopId(shopRepository),
                shopRepository
            )
        }

    }

    /**
     * The guard keeps removeLast from throwing NoSuchElementException on an empty list.
     */
    fun removeLastSelectedId() {
        if (logList.isNotEmpty()) {
            logList.removeLast()
        }
    }

    fun clearSelectedIds() {
        if (logList.isNotEmpty()) {
            logList.clear()
        }
    }
}
