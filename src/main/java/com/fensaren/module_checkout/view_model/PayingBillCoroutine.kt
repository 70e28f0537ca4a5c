/*
 * Before a bill payment continues, checks that the configured payment terminal matches this
 * device, with a separate path for each terminal brand. On a serial-number mismatch it clears the
 * PAX checking flag and resets the paying bill. On a match it reports the terminal as ready. A
 * failed request goes to handlePayingError. A brand other than PAX or ADY_PAX changes no state.
 */
package com.fensaren.module_checkout.view_model

import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.DeviceUtils
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.module_checkout.model.BillOrderModel
import app.common.util.ShopUtil

/**
 * Coroutine driving `handlePayingBill`.
 * Branches on the terminal brand: PAX path checks the serial number and re-initialises the PAX manager,
 * ADY_PAX path asks the ADY-PAX manager for TPE details and compares serials.
 */
internal class PayingBillCoroutine(
    private val config: PaymentTerminalConfigModel,
    private val viewModel: BillViewModel,
    private val order: BillOrderModel,
) {
    suspend operator fun invoke() {
        if (config.brandInfo == TerminalBrandInfo.PAX) {
            // The PAX check compares against config.sn locally, with no call to the terminal; for
            // example, device serial A against config serial B resets the bill at once.
            if ((viewModel.deviceInfo().deviceSn) != config.sn) {
                viewModel.paxCheckingState().value = false
                viewModel.resetPayingBill(order)
            } else {
                // The connection is configured first so that initRequest runs against this
                // config's ip and port.
                viewModel.paxManager().configureConnection(config.ip, config.port)
                val result = viewModel.paxManager().initRequest(
                    Utils.getApp(), config.sn, ShopUtil.getShopId(viewModel.shopRepository), viewModel.shopRepository
                )
                result.onSuccess {
                    viewModel.paxCheckingState().value = false
                    viewModel.onPaxTerminalReady(true, true)
                }
                // On the PAX path handlePayingError gets true as its third argument, but false on
                // the ADY_PAX path.
                result.exceptionOrNull()
                    ?.let { viewModel.handlePayingError(it, false, true) }
            }
        } else if (config.brandInfo == TerminalBrandInfo.ADY_PAX) {
            viewModel.adyPaxSiPayManager.setConnectionParams(config.ip, config.port, DeviceUtils.getUniqueDeviceId())
            val result = viewModel.adyPaxManager().getTPEParamsDetails()
            result.onSuccess {
                // Unlike the PAX path, the serial compared here is the one the terminal reports,
                // not config.sn.
                if (viewModel.deviceInfo().deviceSn == it.deviceSerialNumber) {
                    viewModel.paxCheckingState().value = false
                    viewModel.onAdyPaxTerminalReady(true, true)
                } else {
                    viewModel.paxCheckingState().value = false
                    viewModel.resetPayingBill(order)
                }
            }
            result.exceptionOrNull()
                ?.let { viewModel.handlePayingError(it, false, false) }
        }
    }
}
