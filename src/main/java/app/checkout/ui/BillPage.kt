/*
 * Lays out the bill screen. BillPage stacks a fixed-height title bar above a content row that
 * holds the header and operation views, then emits the top-layer content after that column. The
 * title bar shares a BillViewModel with its actions. The back arrow reads the orders' payment
 * state to mark the bill paid, submit checkout again, or close the activity. The settings icon
 * raises the showSettings flag.
 */
package app.checkout.ui

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.ui.view.BillHeaderRowView
import com.fensaren.module_checkout.ui.view.BillOperationView3_0
import com.fensaren.module_checkout.ui.view.BillPageTopLayerView
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ext.clickWithEffect
import app.theme.AppColors
import app.theme.AppTypography

/**
 * With Start arrangement, the header view sits at the left edge and the operation view follows to
 * its right; each view sets its own width.
 */
@Composable
fun BillContentView() {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        BillHeaderRowView()
        BillOperationView3_0()
    }
}

@Composable
fun BillPage() {
    Column(
        modifier = Modifier.fillMaxSize().background(AppColors.background()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BillTitleView()
        BillContentView()
    }

    // Rendered above the base layout
    BillPageTopLayerView.Content()
}

@Composable
fun BillTitleView() {
    // The composable must be hosted where the local context is an Activity itself, because this
    // cast throws otherwise.
    val activity = LocalContext.current as Activity

    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so any
    // composable in that owner that asks for BillViewModel sees the state changed here.
    val viewModel: BillViewModel = viewModel()
    val titleHeight = 52.dp

    // Disabled back handler with an empty callback
    BackHandler(enabled = false) {
    }

    Box(
        modifier = Modifier.fillMaxWidth().height(titleHeight).background(AppColors.headerBackground()),
        contentAlignment = Alignment.CenterEnd
    ) {
        Row(
            modifier = Modifier.height(60.dp).fillMaxWidth().background(AppColors.headerBackground()),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back navigation lives on this arrow. Because the BackHandler above is disabled, the
            // system back gesture goes to default handling and skips this logic.
            Image(
                painter = painterResource(id = R.drawable.ic_common_arrow_back3_0),
                contentDescription = null,
                modifier = Modifier.padding(start = 20.dp, end = 10.dp)
                    .size(36.dp)
                    .clickWithEffect {
                        // All orders are paid
                        if (viewModel.orders.all { it.isPaid() }) {
                            // all on an empty list is true, so with no orders the bill is marked
                            // paid instead of closing.
                            viewModel.setPaid(true)
                        } else {
                            // Re-submit when an order is still in "created" state, otherwise close the page
                            if (viewModel.canPay && viewModel.orders.any { it.status == "created" }) {
                                // For example, with one paid order and one in "created", checkout
                                // runs again when canPay is true; if canPay is false, the activity
                                // finishes.
                                viewModel.checkout(viewModel.orders, true)
                            } else {
                                activity.finish()
                            }
                        }
                    }
            )

            // weight(1f) gives the title all width left between the two icons, which pushes the
            // settings icon to the end. An empty pageTitle falls back to the string resource.
            Text(
                text = viewModel.pageTitle.ifEmpty { stringResource(R.string.bill_checkout) },
                modifier = Modifier.weight(1f),
                style = AppTypography.titleTextStyle(),
                color = Color.White
            )

            Image(
                painter = painterResource(id = R.drawable.ic_bill_setting3_0),
                contentDescription = null,
                modifier = Modifier.padding(end = 20.dp)
                    .size(36.dp)
                    .clickWithEffect {
                        // Only sets the flag to true; nothing in this file resets it.
                        viewModel.showSettings.value = true
                    }
            )
        }
    }
}
