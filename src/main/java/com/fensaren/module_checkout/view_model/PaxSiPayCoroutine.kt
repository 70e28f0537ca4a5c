/*
 * Starts a PAX SI terminal payment for the bill held by the view model. A pre-auth bar tab never
 * reaches the terminal: it either checks the bar tab out directly or shows the payment success
 * dialog. Otherwise the terminal config is checked, the UI switches to the waiting state, and an
 * init request is sent to the terminal. On success a PaxEcrPayingModel is built, stored on the
 * view model, used to lock the order, and then the pay request is sent. Every early exit either
 * reports the failure (status, toast, error model or logged exception) or hands off to another
 * view model flow.
 */
package com.fensaren.module_checkout.view_model

import android.app.Activity
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.pay.pax_si.model.PaxEcrPayErrorModel
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.getPayChannel
import com.fensaren.module_checkout.model.getPaySubChannel
import com.fensaren.module_checkout.model.getRandomEcrReferenceNumber
import com.fensaren.module_checkout.ui.view.screen2.Screen2PageKeys
import app.calculator.ui.CalculatorController
import status.PayStatus
import tracking.Traffic
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.common.util.StringResUtils

/**
 * 启动PAX SI支付流程
 *
 * @param barTabPreAuth 是否预授权结账
 */
internal class PaxSiPayCoroutine(
    private val barTabPreAuth: Boolean,
    private val viewModel: BillViewModel,
    private val activity: Activity,
    private val payReference: String,
    private val payRefNumber: String,
    private val ecrCode: String,
    private val merchantName: String,
    private val extraInfo: String
) {
    suspend fun run() {
        if (barTabPreAuth) {
            if (viewModel.orderDetail.barTabPreAuthPaying()) {
                val barTabInfo = viewModel.orderDetail?.bar_tab_info
                // Missing amounts count as 0, so a tab with no auth and no payable amount also
                // checks out here. Example: auth 5000 and payable 4800 checks out; auth 4000 and
                // payable 4800 falls through to the dialog.
                if ((barTabInfo?.auth_amount
                        ?: 0L) >= (barTabInfo?.checkout_info?.payable_amount ?: 0L)
                ) {
                    val barTabId = viewModel.orderDetail?.bar_tab_id
                    // A null bar tab id is passed as an empty string through orEmpty.
                    viewModel.checkoutBarTab(activity, barTabId.orEmpty(), true)
                    return
                }
            }
            // Stored tips take precedence over freshly computed ones. Dismissing the dialog sets
            // closePageEvent to true through SetFlagTrueLambda.
            val tips = viewModel.paymentSuccessTips
            viewModel.showPaymentSuccessDialog(
                tips ?: viewModel.getPaymentSuccessDialogTips(),
                onDismiss = SetFlagTrueLambda(viewModel)
            )
            return
        }
        val paxSiTerminal = viewModel.shopRepository.getPaymentTerminalConfig()
        // The payment is refused if the config is null, belongs to the ADY_PAX brand, or has an
        // empty ip, an empty port, or a null or empty sn.
        if (paxSiTerminal == null || paxSiTerminal.brandInfo == TerminalBrandInfo.ADY_PAX || paxSiTerminal.ip.isEmpty() || paxSiTerminal.port.isEmpty() || paxSiTerminal.sn.isNullOrEmpty()) {
            Traffic.logEvent(
                "Exception",
                mapOf(
                    "func" to "startPaxSiPay",
                    "message" to "terminalConfig is null or invalid",
                    "terminalConfig" to paxSiTerminal.toString(),
                    "ip" to paxSiTerminal?.ip,
                    "port" to paxSiTerminal?.port,
                    "sn" to paxSiTerminal?.sn
                )
            )
            viewModel.updatePayState(PayStatus.failed())
            viewModel.showToast(StringResUtils.getString(R.string.payment_terminal_not_config))
            return
        }
        // Loading is switched on before any network call, so each later failure path must switch
        // it off itself, as at the init and lock failures below.
        viewModel.paxPayLoading.value = true
        viewModel.screen2State.currentPage.value = Screen2PageKeys.waitPay
        // The terminal address must be set before initRequest, which talks to that terminal.
        viewModel.paxSiPayManager.setAddress(paxSiTerminal.ip, paxSiTerminal.port)
        // The check above guarantees sn is non-empty, so orEmpty only narrows the type.
        val snStr = paxSiTerminal.sn.orEmpty()
        //发起网络请求
        val initRequestRes =
            viewModel.paxSiPayManager.initRequest(activity, snStr, ShopUtil.getShopId2(viewModel.shopRepository), viewModel.shopRepository)
        if (initRequestRes.isFailure) {
            val initRequestError = initRequestRes.exceptionOrNull() ?: return
            // 连接错误时重连一次
            if ((initRequestError as PaxException).msg?.contains("CONNECT ERROR") == true) {
                viewModel.paxSiPayManager.reconnect(activity)
            }
            viewModel.handleException(initRequestError)
            viewModel.paxPayLoading.value = false
            // The "error" entry keeps only the text after the last '.' of the exception's
            // toString.
            Traffic.logEvent(
                "Exception",
                mapOf(
                    "func" to "startPaxSiPay",
                    "exception" to "initRequest failed!",
                    "data" to "pax startPaxSiPay initRequest failed!",
                    "shop_name" to viewModel.user?.shopName,
                    "shopStoreCode" to viewModel.shopRepository.getShopInfo()?.store_code.orEmpty(),
                    "device_ip" to paxSiTerminal.ip,
                    "device_port" to paxSiTerminal.port,
                    "device_sn" to paxSiTerminal.sn,
                    "order_id" to viewModel.orderId,
                    "error" to initRequestError.toString().substringAfterLast('.'),
                    "error code" to initRequestError.code,
                    "error msg" to initRequestError.msg
                )
            )
            return
        }
        val initRequestResp = initRequestRes.getOrThrow()
        val tipAmount: Long = viewModel.tipAmount.toLong()
        // The selected amount is the calculator's numeric value plus its diffMoney, or 0 when no
        // payment is selected.
        val selectAmount =
            viewModel.selectedPayment.value?.let { CalculatorController.computeNumericValue(it.calculatorOutputModel.value) + it.calculatorOutputModel.value.diffMoney } ?: 0L
        // The tip is taken out only when it is positive and fits inside the selection. Example:
        // selected 10500 with tip 500 gives amount 10000; selected 500 with tip 800 keeps amount
        // 500; tip 0 leaves the amount unchanged.
        val payAmount = (if (tipAmount > 0 && (selectAmount - tipAmount) >= 0) {
            (selectAmount - tipAmount)
        } else
            selectAmount)
        // Each call draws a new random ECR reference number from the bill order model.
        val paxModel = PaxEcrPayingModel(
            billId = viewModel.billOrder.billId,
            requestEcrReferenceNumber = viewModel.billOrderModel.getRandomEcrReferenceNumber(),
            amount = payAmount,
            tipAmount = tipAmount,
            currency = MoneyFormatter.currencySymbol,
            payReference = payReference,
            payRefNumber = payRefNumber,
            ecrCode = ecrCode,
            merchantName = merchantName,
            extraInfo = extraInfo,
            terminalSn = initRequestResp.sn,
            terminalName = paxSiTerminal.name,
            terminalIp = paxSiTerminal.ip,
            terminalPort = paxSiTerminal.port,
            payChannel = viewModel.paymentSelect.value?.let {
                it . getPayChannel()
            }, // 同步最新ui选的提交的主方式
            paySubChannel = viewModel.paymentSelect.value?.let {
                it . getPaySubChannel()
            }, // 选主方式时选的子方式
            isMixPayment = viewModel.billOrder.isMixPayment.value, // 是否混合支付
        )
        // The model is stored on the view model before locking, so the lock call and the later
        // requestTipAmount update work on the same instance.
        viewModel.paxEcrPayingModel = paxModel
        val lockResult = viewModel.lockOrder(viewModel.paxEcrPayingModel)
        // If the lock fails, loading is cleared and a network-error model is published, and no pay
        // request is sent.
        if (!lockResult) {
            viewModel.paxPayLoading.value = false
            viewModel.paxPayError
                .setValue(
                    PaxEcrPayErrorModel(
                        StringResUtils.getString(R.string.ecr_network_error),
                        StringResUtils.getString(R.string.ecr_failed_lock_order)
                    )
                )
            return
        }
        viewModel.refreshPayInfo()
        // requestTipAmount is read again from viewModel.tipAmount after refreshPayInfo,
        // immediately before the request is sent.
        viewModel.paxEcrPayingModel.requestTipAmount = viewModel.tipAmount.toLong()
        viewModel.sendPaxPayRequest()
    }
}
