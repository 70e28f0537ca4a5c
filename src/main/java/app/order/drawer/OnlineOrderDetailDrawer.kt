/*
 * Shows an online delivery order's details in a modal sheet whose visibility and closing are
 * controlled entirely by the caller. Each sheet slot (title, actions, footer, content) is filled
 * from the same DeliveryOrderDetailModel and stays empty while the model is null. The content
 * stacks a summary above a body, and the body fills whatever height is left.
 */
package app.order.drawer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.delivery.common.model.isOrderPinOrder
import com.fensaren.module_common.ui.view.ModalSheet
import com.fensaren.module_delivery.common.model.transformOnlineOrderDetailToVO

import app.delivery.drawer.DeliveryOrderFooter
import app.delivery.drawer.OnlineOrderDetailBody
import app.delivery.drawer.OnlineOrderDetailDrawerHeader
import app.delivery.drawer.OnlineOrderDetailDrawerHeaderButtonView
import app.delivery.drawer.OnlineOrderDetailSummaryInfo

@Composable
fun OnlineOrderDetailDrawer(
    visible: Boolean,
    onDismissRequest: () -> Unit,
    model: DeliveryOrderDetailModel?,
    onSheetClose: (() -> Unit)? = null,
    onPrimaryAction: (() -> Unit)? = null,
    onSecondaryAction: (() -> Unit)? = null,
) {
    // Tapping outside the sheet is turned off, so closing is left to onDismissRequest or the
    // onClose handler given as onSheetClose.
    ModalSheet(
        visible = visible,
        onDismissRequest = onDismissRequest,
        dismissOnClickOutside = false,
        onClose = onSheetClose,
        title = {
            if (model != null) {
                // The pin flag comes from the isOrderPinOrder extension on the model, and the
                // order time comes from the nested times.orderAt value.
                OnlineOrderDetailDrawerHeader(
                    isPinOrder = model.isOrderPinOrder(),
                    deliveryMethod = model.deliveryMethod,
                    orderTime = model.times.orderAt,
                    platform = model.platform,
                    platformIcon = model.platformIcon,
                    platformName = model.platformName,
                )
            }
        },
        actions = {
            if (model != null) {
                OnlineOrderDetailDrawerHeaderButtonView(model)
            }
        },
        footer = {
            if (model != null) {
                // The primary and secondary action callbacks are passed to the footer unchanged,
                // and they stay null when the caller does not supply them.
                DeliveryOrderFooter(model = model, primaryAction = onPrimaryAction, secondaryAction = onSecondaryAction)
            }
        },
        content = {
            if (model != null) {
                Column(
                    modifier = Modifier
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    OnlineOrderDetailSummaryInfo(model)
                    // Inside the Column, weight(1f) gives this Box all the height left after the
                    // summary, so the body is pinned to the top of that space.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The model is converted with transformOnlineOrderDetailToVO every time
                        // this content recomposes, and the body receives the converted value
                        // rather than the raw model.
                        OnlineOrderDetailBody(transformOnlineOrderDetailToVO(model))
                    }
                }
            }
        }
    )
}
