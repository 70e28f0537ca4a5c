/*
 * Shows a dialog where the user picks a reason for rejecting a delivery order and then submits it.
 * The dialog is visible while GoFoodOperationViewModel reports processing, and closing it clears
 * that flag. Reasons come from the same view model, which also stores the selected index and the
 * free-text description, so every row and the button read one shared state. On submit, the current
 * order detail from DeliveryOrderDetailViewModel and the status filter from
 * DeliveryOrderListViewModel are passed to rejectOrder, along with the caller's onRejected
 * callback.
 */
package app.delivery.method

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_delivery.order_list.view_model.GoFoodOperationViewModel

import delivery.orderlist.ui.ListRefreshCompose

import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Shows the reject dialog. onRejected is passed unchanged to rejectOrder and is never called
 * directly here.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun GoFoodRejectView(onRejected: (() -> Unit)? = null) {
    // These viewModel calls use the current ViewModelStoreOwner, so they return the same instances
    // that other composables under that owner share.
    val detailViewModel = androidx.lifecycle.viewmodel.compose.viewModel<DeliveryOrderDetailViewModel>()
    val viewModel = androidx.lifecycle.viewmodel.compose.viewModel<GoFoodOperationViewModel>()
    // The requester is passed to the input row and attached to the confirm box, so bring-into-view
    // requests made through it target the button.
    val requester = remember { BringIntoViewRequester() }

    // The width is fixed, while the height is only a minimum, so the dialog can grow when the
    // reason list is long.
    val dialogSize = DpSize(width = 398.dp, height = 362.dp)

    val listViewModel = androidx.lifecycle.viewmodel.compose.viewModel<DeliveryOrderListViewModel>()

    // Visibility is driven entirely by the processing flag, and the close button just clears it.
    CommonCloseableDialog(
        modifier = Modifier.width(dialogSize.width).heightIn(min = dialogSize.height),
        visible = viewModel.isProcessing(),
        onCloseClick = { viewModel.setProcessing(false) }
    ) {
        Column(
            modifier = Modifier.padding(start = 40.dp, top = 40.dp, end = 40.dp, bottom = 24.dp).fillMaxWidth().wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.cancel_order),
                modifier = Modifier.wrapContentSize(),
                style = AppTypography.title().copy(
                    color = AppColors2.textPrimary()
                )
            )
            Spacer(modifier = Modifier.size(26.dp))
            // Every reason except the last becomes a plain row. With four reasons, indices 0 to 2
            // use RejectReasonItem and index 3 gets the input row.
            val rejectReasons = viewModel.getRejectReasons()
            rejectReasons.forEachIndexed { index, rejectReason ->
                if (index != viewModel.getRejectReasons().size - 1) {
                    RejectReasonItem(
                        stringResource(id = viewModel.reasonToStringRes(rejectReason)),
                        viewModel.getSelectedReasonIndex() == index
                    ) {
                        // Selecting a row only stores its index. Nothing is submitted until the
                        // button is tapped.
                        viewModel.setSelectedReasonIndex(index)
                    }
                } else {
                    // The last reason takes a free-text description
                    RefundSelectItemWithInput(
                        text2 = stringResource(id = viewModel.reasonToStringRes(rejectReason)),
                        selected = viewModel.getSelectedReasonIndex() == viewModel.getRejectReasons().size - 1,
                        description = viewModel.getRejectDescription(),
                        bringIntoViewRequester = requester,
                        onSelected = {
                            viewModel.setSelectedReasonIndex(index)
                        },
                        onDescriptionChanged = {
                            viewModel.setRejectDescription(if (it.length > 50) it.substring(0, 50) else it)
                        }
                    )
                }
                // The spacer follows each item, including the last, so the gap before the divider
                // is 12 plus 12 dp.
                Spacer(modifier = Modifier.size(12.dp))
            }
            Spacer(modifier = Modifier.size(12.dp))
            CommonDivider(color = AppColors2.divider())
            Spacer(modifier = Modifier.size(24.dp))
            // The background is the disabled colour while the selected index is negative, which
            // means no reason has been picked yet.
            Box(
                modifier = Modifier.bringIntoViewRequester(requester).clip(AppShapes.rounded()).height(40.dp)
                    .fillMaxWidth().background(
                        if (viewModel.getSelectedReasonIndex() < 0) AppColors2.buttonDisabled() else AppColors2.primary()
                    ).clickableNoIndication(
                        onClick = {
                            if (viewModel.getSelectedReasonIndex() == 0) {
                                // Index 0 sets the loading flag instead of calling rejectOrder.
                                // The label below shows next_step in this case.
                                viewModel.setLoading(true)
                            } else {
                                //do reject
                                detailViewModel.getOrderDetailState().value?.let { orderDetail ->
                                    viewModel.rejectOrder(
                                        orderDetail = orderDetail,
                                        orderStatus = listViewModel.getStatusFilter().value,
                                        onRejected = onRejected
                                    )
                                }
                            }
                        }
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The label has to follow the same index-0 rule as the click handler, so the text
                // matches the action taken.
                Text(
                    text = stringResource(id = if (viewModel.getSelectedReasonIndex() == 0) R.string.next_step else R.string.common_confirm),
                    modifier = Modifier.padding(start = 10.dp).wrapContentSize(),
                    style = AppTypography.button().copy(
                        color = Color.White
                    ),
                    maxLines = 1
                )
            }
        }
    }

    // This runs on every composition of GoFoodRejectView, whether or not the dialog is visible.
    ListRefreshCompose()
}

/**
 * A single selectable reason row. When selected, it uses a white fill with the primary colour for
 * its border and text; otherwise it uses the item background and border colours. Tapping it calls
 * onClick, and the row does not track its own selected state.
 */
@Composable
fun RejectReasonItem(reason: String, selected: Boolean = false, onClick: () -> Unit) {
    Box(
        modifier = Modifier.fillMaxWidth().height(46.dp)
            .background(
                if (selected) Color.White else AppColors2.itemBackground(),
                AppShapes.rounded()
            )
            .border(
                1.dp,
                if (selected) AppColors2.primary() else AppColors2.itemBorder(),
                AppShapes.rounded()
            ).clickable { onClick() },
        contentAlignment = Alignment.CenterStart
    ) {
        // The reason text stays on one line and is cut with an ellipsis when it is too long for
        // the row.
        Text(
            text = reason,
            modifier = Modifier.padding(start = 10.dp).wrapContentSize(),
            style = AppTypography.body().copy(
                color = if (selected) AppColors2.primary() else AppColors2.textPrimary()
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
