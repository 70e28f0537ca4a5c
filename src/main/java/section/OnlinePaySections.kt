package section

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.MoneyFormatter
import app.order.cache.CheckoutNavigator
import coil.compose.rememberAsyncImagePainter
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.online_pay.OnlinePayViewModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.model.LoadState

/**
 * Left part of the online pay page: the amount to pay and the payment channels. Picking a
 * channel starts the payment: for "merchantQRCode" the platform's QR code is shown (right part)
 * and polled; for "customerQRCode" the scan page reads the customer's code.
 */
object OrderHeader {
    @Composable
    fun Content() {
        val model: OnlinePayViewModel = viewModel()
        val context = LocalContext.current
        Column(
            modifier = Modifier.width(420.dp).fillMaxHeight().background(Color(0xFFF5F5F5)).padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "✕",
                    fontSize = 28.sp,
                    modifier = Modifier.padding(end = 16.dp).clickableNoIndication {
                        if (model.statusCode > 0) model.creatingStatus.value = true else (context as? Activity)?.finish()
                    },
                )
                Text(stringResource(R.string.online_payment), fontSize = 24.sp, fontWeight = FontWeight.W600)
            }
            Text(MoneyFormatter.formatMoney(model.price), fontSize = 40.sp, fontWeight = FontWeight.W600)
            LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                items(model.paymentChannels) { channel ->
                    val selected = model.selectedChannel?.methodId == channel.methodId
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color.White, RoundedCornerShape(8.dp))
                            .border(2.dp, if (selected) Color(0xFF2F6BFF) else Color.Transparent, RoundedCornerShape(8.dp))
                            .clickableNoIndication {
                                model.selectedChannel = channel
                                if (model.payType == "customerQRCode") {
                                    CheckoutNavigator.openScanPage(channel.name.orEmpty(), model.price, channel.icon.orEmpty())
                                } else {
                                    model.statusCode = 1
                                    model.createOnlineOrder(channel.methodId, context = context)
                                }
                            }
                            .padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        if (!channel.icon.isNullOrEmpty()) {
                            Image(rememberAsyncImagePainter(channel.icon), contentDescription = null, modifier = Modifier.size(32.dp))
                        }
                        Text(channel.name.orEmpty(), fontSize = 18.sp)
                    }
                }
            }
        }
    }
}

/** Right part of the online pay page: the QR code to scan, or what the payment is waiting for. */
@Composable
fun AmountInputDisplay() {
    val model: OnlinePayViewModel = viewModel()
    // the view-model polls the payment while pollingAnimation runs: from each created payment for 120 s
    androidx.compose.runtime.LaunchedEffect(model.createOrderModel) {
        if (model.createOrderModel != null) model.pollingAnimation.run { snapTo(0f); animateTo(1f, androidx.compose.animation.core.tween(120_000, easing = androidx.compose.animation.core.LinearEasing)) }
    }
    Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
        val image = model.qrCodeImage.value
        when {
            model.paidStatus.value -> Text(stringResource(R.string.online_pay_paid), fontSize = 28.sp, fontWeight = FontWeight.W600)
            model.loadState.value == LoadState.Loading -> CircularProgressIndicator()
            image != null -> Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Image(bitmap = image, contentDescription = null, modifier = Modifier.size(320.dp))
                Text(stringResource(R.string.online_pay_scan_tips), fontSize = 18.sp, color = Color(0xFF666666))
            }
            else -> Text(stringResource(R.string.online_pay_choose_channel), fontSize = 18.sp, color = Color(0xFF666666))
        }
    }
}
