package app.delivery.method

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.module_delivery.order_list.view_model.GoFoodOperationViewModel
import com.fensaren.module_delivery.order_list.view_model.ShopeeOperationViewModel

/*
 * Names the refund and reject dialogs in this package call, over the view models' own members.
 */

// ---- Shopee refund (reject) dialog ----

/** The preset reject reasons, in the order of their codes; "other" is index size. */
fun ShopeeOperationViewModel.reasonOptions(): List<String> = cancelReasons.toList()

/** The chosen reason index; equals reasonOptions().size for "other". */
fun ShopeeOperationViewModel.selectedReasonIndex(): Int = currentPage

fun ShopeeOperationViewModel.selectReason(index: Int) {
    currentPage = index
}

fun ShopeeOperationViewModel.remark(): String = cancelRemark

fun ShopeeOperationViewModel.updateRemark(remark: String) {
    cancelRemark = remark
}

/** Rejects the Shopee order with the chosen reason and remark; [onSuccess] runs when it went through. */
fun ShopeeOperationViewModel.submitRefund(platformOrderId: String, onSuccess: (() -> Unit)?) =
    rejectShopeeOrder(platformOrderId, onSuccess)

// ---- GoFood reject dialogs ----

/** Whether the "select out-of-stock dishes" step is open. */
var GoFoodOperationViewModel.isLoading: Boolean
    get() = isLoading()
    set(value) = setLoading(value)

/** The dish positions chosen as out of stock. */
val GoFoodOperationViewModel.selectedIndices: SnapshotStateList<Int>
    get() = getSelectedIndices()

fun GoFoodOperationViewModel.rejectOrder(
    orderModel: DeliveryOrderDetailModel,
    orderType: String,
    onRejectSuccess: (() -> Unit)?,
) = rejectOrder(detailModel = orderModel, filter = orderType, onDone = onRejectSuccess)

fun GoFoodOperationViewModel.rejectOrder(
    orderDetail: DeliveryOrderDetailModel,
    orderStatus: String,
    onRejected: (() -> Unit)?,
    marker: Unit = Unit,
) = rejectOrder(detailModel = orderDetail, filter = orderStatus, onDone = onRejected)

/** A reason row whose selection is called isChecked. */
@Composable
fun RejectReasonItem(reason: String, isChecked: Boolean, onClick: () -> Unit, marker: Unit = Unit) =
    RejectReasonItem(reason = reason, selected = isChecked, onClick = onClick)

/** The "other reason" row with the GoFood dialog's parameter names. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun RefundSelectItemWithInput(
    modifier: Modifier = Modifier,
    text2: String,
    selected: Boolean,
    description: String,
    bringIntoViewRequester: BringIntoViewRequester,
    onSelected: () -> Unit,
    onDescriptionChanged: (String) -> Unit,
) = RefundSelectItemWithInput(
    modifier = modifier,
    label = text2,
    selected = selected,
    value = description,
    bringIntoViewRequester = bringIntoViewRequester,
    onValueChange = onDescriptionChanged,
    onSelect = onSelected,
)

/** The closeable dialog shown while [open] is true. */
@Composable
fun CommonCloseableDialog(
    modifier: Modifier = Modifier,
    open: Boolean,
    onDismissRequest: () -> Unit,
    content: @Composable () -> Unit,
) = com.fensaren.module_common.ui.view.CommonCloseableDialog(
    modifier = modifier,
    visible = open,
    onDismissRequest = onDismissRequest,
    content = content,
)
