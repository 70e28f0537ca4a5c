/*
 * Starts or finishes a payment on an ADY_PAX terminal for the current bill, driving
 * BillViewModel's paying and error state. When the payment has already succeeded, it only shows
 * the success dialog. Otherwise the configured terminal must be an ADY_PAX. The function then
 * marks the bill as paying, shows the wait page, points the terminal manager at the saved ip and
 * port, and fetches the terminal's parameters. With those parameters it builds the paying model,
 * locks the order and starts the ECR payment. Each failure clears the paying flag and reports an
 * error through BillViewModel.
 */
package com.fensaren.module_checkout.view_model

import android.app.Activity
import app.calculator.ui.CalculatorController
import com.blankj.utilcode.util.DeviceUtils
import com.fensaren.data.pay.pax_si.exception.AdyPaxException
import com.fensaren.data.pay.pax_si.model.PaxEcrPayErrorModel
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.pay.pax_si.model.TPEParamsDetails
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.PaymentSelectModel
import com.fensaren.module_checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.module_checkout.model.getPaySubChannel
import com.fensaren.module_checkout.model.getPayChannel
import com.fensaren.module_checkout.model.getRandomEcrReferenceNumber
import com.fensaren.module_checkout.ui.view.screen2.Screen2PageKeys
import app.common.util.MoneyFormatter
import common.StringResolver
import app.log.LogUtils
import app.util.FlavorUtil

suspend fun StartAdyPaxSiPayCoroutine(
    isEcrSuccess: Boolean,
    billViewModel: BillViewModel,
    activity: Activity,
    ecrParam1: String,
    ecrParam2: String,
    ecrParam3: String,
    ecrParam4: String,
    ecrParam5: String
) {
    // When the payment has already succeeded, no terminal call is made, and settlement runs only
    // once the user dismisses the success dialog.
    if (isEcrSuccess) {
        val currentPaymentTips: PaymentSuccessDialogTipsModel =
            billViewModel.getPaymentSuccessDialogTips()

        billViewModel.showPaymentSuccessDialog(
            activity,
            isEcrSuccess = true,
            ecrTips = currentPaymentTips,
            onDismissRequest = { onSettlementSuccess(billViewModel) }
        )
    } else {
        val deviceConfigModel = billViewModel.shopRepository.getPaymentTerminalConfig()
        // A missing config and a terminal of any other brand both fall through to the
        // not-configured error at the end.
        if (deviceConfigModel != null && deviceConfigModel.brandInfo == TerminalBrandInfo.ADY_PAX) {
            // The paying flag is raised before any terminal request, and both failure branches
            // below set it back to false.
            billViewModel.payingState.value = true
            billViewModel.screen2State.pages.value = Screen2PageKeys.waitPay
            // The terminal is addressed by the saved ip and port, with this device's unique id as
            // the POS id, before its parameters are requested.
            billViewModel.adyPaxSiPayManager.setConnectionParams(
                ip = deviceConfigModel.ip,
                port = deviceConfigModel.port,
                posId = DeviceUtils.getUniqueDeviceId()
            )
            // The first lambda receives the terminal's parameters, and the second receives any
            // Throwable from the request.
            billViewModel.adyPaxSiPayManager.getTPEParamsDetails().fold(
                { params: TPEParamsDetails ->
                    val model =
                        billViewModel.paymentSelect.value
                    // paySum is 0 when the current selection is null or not a PaymentSelectModel.
                    // Otherwise it is the calculator amount plus diffMoney, so for example 1000
                    // and 50 give 1050.
                    val paySum = if (model is PaymentSelectModel) {
                        val calculatorOutput = model.calculatorOutputModel.value
                        CalculatorController.AppendDigitAction.toAmount(calculatorOutput) + calculatorOutput.diffMoney
                    } else {
                        0L
                    }

                    // Channel and sub-channel stay null when no payment selection is set.
                    val orderData = billViewModel.paymentSelect.value
                    val channel = orderData?.getPayChannel()
                    val channel2 = orderData?.getPaySubChannel()

                    // The model combines the bill, a fresh ECR reference, the five caller-supplied
                    // parameters, the terminal's serial number and the saved device name and
                    // address.
                    billViewModel.setPaxPayingModel(
                        PaxEcrPayingModel(
                            billId = billViewModel.billOrder.billId,
                            ecrReferenceNumber = billViewModel.billOrder.getRandomEcrReferenceNumber(),
                            paySum = paySum,
                            currencySymbol = MoneyFormatter.currencySymbol,
                            ecrParam1 = ecrParam1,
                            ecrParam2 = ecrParam2,
                            ecrParam3 = ecrParam3,
                            ecrParam4 = ecrParam4,
                            ecrParam5 = ecrParam5,
                            deviceSerialNumber = params.deviceSerialNumber,
                            deviceName = deviceConfigModel.name,
                            deviceIp = deviceConfigModel.ip,
                            devicePort = deviceConfigModel.port,
                            payChannel = channel,
                            paySubChannel = channel2,
                            isMixedPayment = billViewModel.billOrder.isMixPayment.value,
                        )
                    )

                    // Only a successful order lock starts the terminal payment. Otherwise the
                    // payment is not started, and a network-error title with a lock-failure
                    // message is shown.
                    if (billViewModel.lockOrder(billViewModel.paxPayingModel)) {
                        billViewModel.startEcrPay()
                    } else {
                        billViewModel.payingState.setValue(false)
                        billViewModel.payErrorState.setValue(
                            PaxEcrPayErrorModel(
                                StringResolver.getStringResource(R.string.ecr_network_error),
                                StringResolver.getStringResource(R.string.ecr_failed_lock_order)
                            )
                        )
                    }
                },
                { exception: Throwable ->
                    billViewModel.payingState.value = false
                    // Exception handling is passed to BillViewModel before the failure is logged
                    // below.
                    billViewModel.onEcrPayException(exception)

                    // Report the failed init request with shop, device and error details
                    LogUtils.errorLog(
                        "Exception",
                        mapOf(
                            "func" to "startAdyPaxSiPay",
                            "msg" to "initRequest failed!",
                            "exception" to exception.javaClass.simpleName,
                            "shop_name" to billViewModel.user?.shopName,
                            "shopStoreCode" to (billViewModel.shopRepository.getShopInfoFromLocal()?.store_code ?: ""),
                            "device_ip" to deviceConfigModel.ip,
                            "device_port" to deviceConfigModel.port,
                            "device_name" to deviceConfigModel.name,
                            "order_id" to billViewModel.orderId,
                            "error" to exception.toString().substringAfterLast('.'),
                            "error code" to if (exception is AdyPaxException) exception.code else exception.cause,
                            "error msg" to if (exception is AdyPaxException) exception.msg else exception.message
                        )
                    )
                }
            )
        } else {
            // This branch is reached without a usable terminal config, and it reports the error
            // with the flavor's country code and a not-configured message.
            billViewModel.ecrPayError(FlavorUtil.resolveCountryCode())
            billViewModel.ecrFailedStart(
                StringResolver.getStringResource(R.string.payment_terminal_not_config)
            )
        }
    }
}
