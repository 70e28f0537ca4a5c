package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.data.shop.model.QRCodeChannelModel
import com.fensaren.module_checkout.model.PaymentModel
import com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors
import theme.AppTypography

/** Content types of the pay method grid (see PaymentMethodItemType). */
fun paymentMethodItemContentType(items: List<PaymentModel>): (Int) -> Any? = PaymentMethodItemType(items)

/** The pay method grid's item: PaymentMethodItemContent of the row at the index. */
fun paymentMethodItemContent(
    items: List<PaymentModel>,
    billViewModel: BillViewModel,
    payRecordViewModel: PayRecordViewModel,
    onSelectPaymentModel: (PaymentModel, Boolean) -> Unit,
): @Composable LazyGridItemScope.(Int) -> Unit {
    val content = PaymentMethodItemContent(items, billViewModel, payRecordViewModel, onSelectPaymentModel)
    return { index -> content.invoke(this, index) }
}

/** Content types of the QR channel grid (see QrCodeItemType). */
fun paymentMethodOpenChannelContentType(items: List<QRCodeChannelModel>): (Int) -> Any? = QrCodeItemType(items)

/** The QR channel grid's item: QrCodeItemContent of the channel at the index. */
fun paymentMethodOpenChannelContent(
    items: List<QRCodeChannelModel>,
    billViewModel: BillViewModel,
): @Composable LazyGridItemScope.(Int) -> Unit {
    val content = QrCodeItemContent(items, billViewModel)
    return { index -> content.invoke(this, index) }
}

/** Whether the shop has the QR channel switched on. */
fun QRCodeChannelModel.is_open(): Boolean = is_open

/** A QR payment channel tile: icon [resId] above [text]; a tap runs [onClick]. */
@Composable
fun QrCodeChannelItem(resId: Int, text: String, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1.4f)
            .background(AppColors.surface(), RoundedCornerShape(8.dp))
            .clickableNoIndication(onClick = onClick)
            .padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
    ) {
        Image(painter = painterResource(resId), contentDescription = null, modifier = Modifier.size(40.dp))
        Text(text = text, color = Color.White, style = AppTypography.body(), textAlign = TextAlign.Center)
    }
}
