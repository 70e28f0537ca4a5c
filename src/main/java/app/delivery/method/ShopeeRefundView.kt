/*
 * Shows a full-width modal for choosing a reason and submitting a refund for the current delivery
 * order. RefundSelectItem draws one bordered option that can be tapped. RefundSelectItemWithInput
 * adds a free-text field that appears only while it is selected. ShopeeRefundView reads the option
 * list, the selected index and the remark from ShopeeOperationViewModel, and never keeps them
 * itself. The index equal to the option count stands for the free-text choice. On confirm, the
 * platform order id from DeliveryOrderDetailViewModel goes to submitRefund. Both close paths reset
 * the index to 0 and clear the remark before hiding.
 */
package app.delivery.method

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_common.ui.view.InputTextField
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_list.view_model.ShopeeOperationViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds no selection state of its own: a tap only calls onSelect, and the caller decides which
 * item is selected. The border colour and the background both change with selected: primary and
 * white when selected, border and unselected colours when not.
 */
@Composable
fun RefundSelectItem(
    modifier: Modifier = Modifier,
    label: String,
    selected: Boolean,
    onSelect: () -> Unit
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clickableNoIndication { onSelect() }
            .border(
                width = 1.dp,
                color = if (selected) AppColors.primary() else AppColors.border(),
                shape = AppShapes.itemShape()
            )
            .background(if (selected) Color.White else AppColors.unselectedBackground()),
        contentAlignment = Alignment.TopStart
    ) {
        // The 16dp vertical padding on the label is what sets the item's height, because the Box
        // wraps its content.
        Text(
            text = label,
            style = AppTypography.body()
                .copy(color = if (selected) AppColors.primary() else AppColors.textPrimary()),
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 16.dp, end = 4.dp)
                .padding(vertical = 16.dp)
        )
    }
}

/**
 * Works like RefundSelectItem, but the label is stacked above an input that shows only when
 * selected. Focus inside the item triggers a scroll request through the shared requester.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun RefundSelectItemWithInput(
    modifier: Modifier = Modifier,
    label: String,
    selected: Boolean,
    value: String,
    bringIntoViewRequester: BringIntoViewRequester,
    onValueChange: (String) -> Unit,
    onSelect: () -> Unit
) {
    // This scope is tied to this item's composition, so a pending scroll request is cancelled when
    // the item leaves composition.
    val scope = rememberCoroutineScope()
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clickableNoIndication { onSelect() }
            .border(
                width = 1.dp,
                color = if (selected) AppColors.primary() else AppColors.border(),
                shape = AppShapes.itemShape()
            )
            .onFocusEvent { focusState ->
                if (focusState.isFocused) {
                    // Every focus event with isFocused starts a new coroutine. The scroll request
                    // therefore runs 300 ms after focus, not at once.
                    scope.launch {
                        delay(300)
                        // The requester passed in is attached to the confirm button in
                        // ShopeeRefundView. This call brings the button into view within the
                        // dialog's scrolling box, not this item.
                        bringIntoViewRequester.bringIntoView()
                    }
                }
            }
            .background(if (selected) Color.White else AppColors.unselectedBackground()),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.CenterStart),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The bottom padding is 0 when selected, so the input sits directly under the label.
            // When not selected it is 16dp, to match the plain items.
            Text(
                text = label,
                style = AppTypography.body()
                    .copy(color = if (selected) AppColors.primary() else AppColors.textPrimary()),
                modifier = Modifier
                    .padding(start = 16.dp, top = 16.dp, bottom = if (selected) 0.dp else 16.dp)
            )
            // The field exists only while selected. Its text comes entirely from value and
            // onValueChange, so the caller owns both the content and the limit.
            if (selected) {
                InputTextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(72.dp)
                        .background(Color.White)
                        .padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
                    hint = stringResource(R.string.please_enter_the_reason),
                    hintStyle = AppTypography.body().copy(color = AppColors.textHint()),
                    placeholderStyle = AppTypography.body().copy(color = AppColors.textPrimary())
                ) {
                    Box(
                        modifier = Modifier,
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The counter only shows the current length against 50. The cut to 50
                        // characters is done by the caller's onValueChange.
                        Text(
                            text = "${value.length}/50",
                            style = AppTypography.caption().copy(color = AppColors.textHint()),
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                        )
                    }
                }

            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ShopeeRefundView(
    isShow: MutableState<Boolean>,
    onDismiss: (() -> Unit)? = null
) {
    // viewModel() gives the instance scoped to the nearest ViewModelStoreOwner. Both models are
    // therefore shared with other composables under that owner, which is how the order detail is
    // reached here.
    val viewModel: ShopeeOperationViewModel = viewModel()
    val orderViewModel: DeliveryOrderDetailViewModel = viewModel()
    // Returns before building the dialog while hidden. Selection and remark live in the view
    // model, so they persist between shows unless a close path resets them.
    if (isShow.value.not()) return
    // Dismissal by back press or an outside tap resets the state exactly as the close icon does:
    // index 0, empty remark, hidden.
    Dialog(onDismissRequest = {
        viewModel.selectReason(0)
        viewModel.updateRemark("")
        isShow.value = false
    }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // Fills the height and scrolls vertically, so the 398dp card can still be reached when it
        // is taller than the space available.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .verticalScroll(rememberScrollState()),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier
                    .width(398.dp)
                    .wrapContentHeight(),
                contentAlignment = Alignment.TopStart
            ) {
                // Remembered once, then shared between the free-text item, which sends requests,
                // and the confirm button, which is the target.
                val bringIntoViewRequester =
                    remember { BringIntoViewRequester() }
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .background(Color.White, AppShapes.dialogShape())
                        .padding(top = 40.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .padding(horizontal = 40.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = stringResource(R.string.delivery_order_reject_order),
                            style = AppTypography.title().copy(color = AppColors.textPrimary())
                        )
                        // Fixed reasons use indices 0 to n-1, and RefundSelectItemWithInput uses
                        // index n. With three options, indices 0, 1 and 2 are fixed reasons and 3
                        // is the free-text choice.
                        repeat(viewModel.reasonOptions().size) { index ->
                            RefundSelectItem(
                                label = viewModel.reasonOptions()[index],
                                selected = viewModel.selectedReasonIndex() == index,
                            ) {
                                viewModel.selectReason(index)
                            }
                        }
                        // The remark is shown only when the free-text choice is selected.
                        // Switching to a fixed reason hides the typed text but leaves it in the
                        // view model, so it returns when this item is picked again.
                        RefundSelectItemWithInput(
                            label = stringResource(R.string.common_notes_other),
                            selected = viewModel.selectedReasonIndex() == viewModel.reasonOptions().size,
                            value = if (viewModel.selectedReasonIndex() ==
                                viewModel.reasonOptions().size
                            ) viewModel.remark() else "",
                            bringIntoViewRequester = bringIntoViewRequester,
                            onValueChange = {
                                if (it.length > 50) {
                                    // Input longer than 50 characters is cut to its first 50;
                                    // pasting 60 characters keeps characters 0 to 49. This matches
                                    // the counter shown inside the field.
                                    viewModel.updateRemark(it.substring(0, 50))
                                } else {
                                    viewModel.updateRemark(it)
                                }
                            },
                            onSelect = {
                                viewModel.selectReason(viewModel.reasonOptions().size)
                            }
                        )
                    }
                    CommonDivider(
                        modifier = Modifier.padding(top = 24.dp),
                        color = AppColors.divider()
                    )
                    // Confirm does not reset or hide the dialog itself. It passes the platform
                    // order id, or an empty string when the order detail state is null, together
                    // with onDismiss to submitRefund.
                    PrimaryButton(
                        text = stringResource(R.string.common_confirm),
                        modifier = Modifier
                            .padding(horizontal = 40.dp , vertical = 24.dp)
                            .fillMaxWidth()
                            .bringIntoViewRequester(bringIntoViewRequester),
                        onClick = {
                            viewModel.submitRefund(
                                (orderViewModel.getOrderDetailState().value)?.platformOrderId
                                    ?: "", onDismiss
                            )
                        })
                }
                // Placed in the outer card Box, so it sits over the top-end corner of the content
                // Column rather than inside its padded layout.
                Image(
                    painter = painterResource(id = com.fensaren.module_common.R.drawable.icon_common_dialog_close),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(24.dp)
                        .size(22.dp)
                        .align(Alignment.TopEnd)
                        .clickableNoIndication {
                            // Same reset as onDismissRequest. Only closing the dialog clears the
                            // selection. Choosing a different reason inside the dialog does not.
                            viewModel.selectReason(0)
                            viewModel.updateRemark("")
                            isShow.value = false
                        })
            }
        }
    }
}
