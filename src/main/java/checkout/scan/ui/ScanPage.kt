/*
 * The scan overlay drawn on top of the camera preview during online payment. A Box stacks a top
 * row (back, channel logo and name, formatted amount) over a centred scan frame. All shown values
 * come from ScanViewModel state read through .value, so changes there recompose the page. Back
 * posts "event_scan_back_to_checkout" on AppEventBus and then finishes the hosting activity.
 */
package checkout.scan.ui

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import coil.compose.rememberAsyncImagePainter
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.online_pay.scan.ScanViewModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.model.EventModel
import event.AppEventBus
import widget.ScanFrame

/**
 * The online pay scan page over the camera preview: back (to the checkout), the channel paid
 * with and the amount, and the scan frame for the customer's payment code.
 */
@Composable
fun ScanPage() {
    // Channel logo URL, channel name and payable price are all read from this view model.
    val viewModel: ScanViewModel = viewModel()
    // A safe cast: if the context is not an Activity, activity is null, and back only posts the
    // event without closing the page.
    val activity = LocalContext.current as? Activity
    Box(Modifier.fillMaxSize()) {
        // The row is placed first in the Box, so the scan frame is drawn on top of it wherever
        // they overlap.
        Row(
            Modifier.fillMaxWidth().padding(24.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                text = "‹ " + stringResource(R.string.scan_back),
                color = Color.White,
                fontSize = 20.sp,
                modifier = Modifier.clickableNoIndication {
                    // The event is posted before the page closes, so listeners for this name are
                    // told about the return while the activity is still alive.
                    AppEventBus.getInstance().post(EventModel("event_scan_back_to_checkout"))
                    activity?.finish()
                },
            )
            // The logo is drawn only when a URL is present. With an empty URL, only the channel
            // name follows the back text.
            if (viewModel.channelLogoUrl.value.isNotEmpty()) {
                Image(rememberAsyncImagePainter(viewModel.channelLogoUrl.value), contentDescription = null, modifier = Modifier.size(32.dp))
            }
            Text(viewModel.channelName.value, color = Color.White, fontSize = 20.sp)
            // The payable price is formatted by MoneyFormatter and shown larger and bolder than
            // the other row text.
            Text(
                MoneyFormatter.formatMoney(viewModel.payablePrice.value),
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.W600,
            )
        }
        // The frame is centred in the full-screen Box, independent of the top row.
        ScanFrame(Modifier.align(Alignment.Center))
    }
}
