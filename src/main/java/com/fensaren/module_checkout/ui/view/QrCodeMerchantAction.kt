/*
 * Selects the "merchantQRCode" channel in the bill view model when invoked.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel

class QrCodeMerchantAction(private val billViewModel: BillViewModel) :Function0<Unit>{
    override fun invoke() {
        billViewModel.selectQrChannel("merchantQRCode")
    }

}
