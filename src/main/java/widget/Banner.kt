/*
 * Draws the scan page's overlay: Banner stacks a top row (a back label and a camera-switch glyph)
 * and a centred ScanFrame in one full-size Box over whatever is behind it. Back finishes the
 * hosting activity, and the switch calls toggleCamera on the ScanViewModel.
 */
package widget

import android.app.Activity
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.ghl_pay.scan.ScanViewModel
import com.fensaren.module_common.ext.clickableNoIndication

/**
 * The overlay of the common scan page over the camera preview: a back button, the camera switch,
 * the scan frame and the hint under it.
 */
@Composable
fun Banner() {
    // viewModel() returns the ScanViewModel of the nearest ViewModelStoreOwner, so any other
    // caller in that owner asking for ScanViewModel gets this same instance.
    val viewModel: ScanViewModel = viewModel()
    // When the context is not an Activity, this is null and the back tap does nothing.
    val activity = LocalContext.current as? Activity
    Box(Modifier.fillMaxSize()) {
        // SpaceBetween pins back to the left edge and the switch to the right, both 24 dp in.
        Row(
            Modifier.fillMaxWidth().padding(24.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = "‹ " + stringResource(R.string.scan_back),
                color = Color.White,
                fontSize = 20.sp,
                modifier = Modifier.clickableNoIndication { activity?.finish() },
            )
            Text(
                text = "⟲",
                color = Color.White,
                fontSize = 24.sp,
                modifier = Modifier.clickableNoIndication { viewModel.toggleCamera() },
            )
        }
        // Aligned on the outer Box, so the frame sits in the screen's centre, not under the row.
        ScanFrame(Modifier.align(Alignment.Center))
    }
}

/** The square the code is aimed into, with the hint below it. */
@Composable
fun ScanFrame(modifier: Modifier = Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // Only a border is drawn, with no fill, so what lies behind the overlay shows through the
        // square.
        Box(Modifier.size(280.dp).border(3.dp, Color.White, RoundedCornerShape(12.dp)))
        Text(stringResource(R.string.scan_align_code), color = Color.White, fontSize = 16.sp)
    }
}
