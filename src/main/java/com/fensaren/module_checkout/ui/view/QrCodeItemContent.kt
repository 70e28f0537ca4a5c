/*
 * Renders one QR code channel cell of a lazy grid, picked by index. It maps the channel enum to an
 * icon, a label and a click action that selects that same channel in the bill view model.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.data.shop.model.QRCodeChannelModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel

class QrCodeItemContent(
    private val items: List<QRCodeChannelModel>,
    private val billViewModel: BillViewModel,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        val model = items[index]
        // customerQRCode uses the cashier-scan icon and text, and merchantQRCode uses the
        // customer-scan ones. Any other enum renders nothing in the cell.
        when (model.enum) {
            "customerQRCode" -> QrCodeChannelItem(
                resId = R.drawable.ic_checkout_cashier_qr_scan,
                text = stringResource(R.string.pay_cashier_qr_scan),
                onClick = QrCodeCustomerAction(billViewModel),
            )

            "merchantQRCode" -> QrCodeChannelItem(
                resId = R.drawable.ic_checkout_customer_qr_scan,
                text = stringResource(R.string.pay_customer_qr_scan),
                onClick = QrCodeMerchantAction(billViewModel),
            )

            else -> {}
        }
    }

}
