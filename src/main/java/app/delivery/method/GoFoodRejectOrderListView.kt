/*
 * Shows a dialog where the user ticks dishes of the current order and confirms to reject it as out
 * of stock. GoFoodRejectOrderListView takes the order detail from DeliveryOrderDetailViewModel and
 * hands it to DishList, which draws one checkable row per dish. Selection is kept by index in
 * GoFoodOperationViewModel, whose isLoading flag also decides whether the dialog is open. Confirm
 * passes the detail and the order list's status filter to rejectOrder, and ListRefreshCompose is
 * composed alongside the dialog.
 */
package app.delivery.method

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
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
 * Lists the order's dishes as toggleable rows, reading and writing selection through
 * GoFoodOperationViewModel by row position; declared on ColumnScope so it can use weight inside
 * the dialog's Column.
 */
@Composable
fun ColumnScope.DishList(
    dataSource: DeliveryOrderDetailModel?,
) {
    // Inside one ViewModelStoreOwner, viewModel() yields the same instance as the dialog's, so
    // these toggles are the selections the confirm button checks.
    val viewModel: GoFoodOperationViewModel = viewModel()

    // heightIn keeps at least 92dp of space even with no dishes, while weight lets the list take
    // the leftover height of the parent Column.
    return Column(
        modifier = Modifier
            .heightIn(min = 92.dp)
            .weight(1f),
    ) {
        // A null detail, dish info or item list renders no rows. The key is the index, so
        // selection follows position: after toggling row 2, a reordered list would show whichever
        // dish is now at position 2 as checked.
        dataSource?.dishesItemInfo?.items?.forEachIndexed { index, item ->
            RejectReasonItem(
                reason = item.name,
                isChecked = viewModel.isSelected(index),
                onClick = { viewModel.toggleSelection(index) },
            )
            // The spacer follows every row, including the last, so the list always ends with 12dp
            // of gap before the outer spacer.
            Spacer(modifier = Modifier.size(12.dp))
        }
    }
}

/**
 * Builds the reject dialog; onRejectSuccess is forwarded unchanged to rejectOrder and may be null.
 */
@Composable
fun GoFoodRejectOrderListView(onRejectSuccess: (()-> Unit)? = null) {
    // 共享详情数据
    val detailViewModel = viewModel<DeliveryOrderDetailViewModel>()
    // The detail is read once per composition, and the confirm lambda uses this captured value.
    var detailDataSource = detailViewModel.orderDetailState.value

    // Used only to read statusFilter when rejecting.
    val listViewModel: DeliveryOrderListViewModel = viewModel()
    val viewModel: GoFoodOperationViewModel = viewModel()

    // The dialog is open while isLoading is true; dismissing sets it false and closes it.
    CommonCloseableDialog(
        modifier = Modifier
            .width(398.dp)
            .heightIn(min = 362.dp, max = 420.dp),
        open = viewModel.isLoading,
        onDismissRequest = {
            viewModel.isLoading = false
        },
    ) {
        Column(
            modifier = Modifier
                .padding(start = 40.dp, top = 40.dp, end = 40.dp, bottom = 24.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(id = R.string.select_out_of_stock_product),
                modifier = Modifier.wrapContentSize(),
                style = AppTypography.titleStyle().copy(color = AppColors2.titleColor()),
            )
            Spacer(modifier = Modifier.size(26.dp))
            DishList(detailDataSource)
            Spacer(modifier = Modifier.size(12.dp))
            CommonDivider(color = AppColors2.dividerColor())
            Spacer(modifier = Modifier.size(24.dp))
            // Both buttons carry weight(1f), so they split the row's width equally.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Previous step button
                Box(
                    modifier = Modifier
                        .clip(AppShapes.buttonShape())
                        .height(40.dp)
                        .width(152.dp)
                        .weight(1f)
                        .border(width = 1.dp, shape = AppShapes.buttonShape(), color = AppColors2.primaryColor())
                        .clickableNoIndication { viewModel.isLoading = false },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = stringResource(id = R.string.previous_step),
                        style = AppTypography.buttonStyle().copy(color = AppColors2.primaryColor()),
                    )
                }

                // Confirm button
                Box(
                    modifier = Modifier
                        .clip(AppShapes.buttonShape())
                        .height(40.dp)
                        .width(152.dp)
                        .weight(1f)
                        .background(
                            color = if (viewModel.selectedIndices.size == 0) {
                                // The background only reflects the selection count; the click
                                // handler below does not check it.
                                AppColors2.disabledColor()
                            } else {
                                AppColors2.primaryColor()
                            },
                        )
                        .clickableNoIndication {
                            // With no loaded detail the tap does nothing; otherwise the order and
                            // current list filter go to rejectOrder.
                            detailDataSource?.let { dataSource ->
                                viewModel.rejectOrder(
                                    orderModel = dataSource,
                                    orderType = listViewModel.statusFilter.value,
                                    onRejectSuccess = onRejectSuccess,
                                )
                            }
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // The label is white on both the disabled and primary backgrounds, and the
                    // 10dp start padding shifts it slightly right of centre.
                    Text(
                        text = stringResource(id = R.string.common_confirm),
                        modifier = Modifier
                            .padding(start = 10.dp)
                            .wrapContentSize(),
                        maxLines = 1,
                        style = AppTypography.buttonStyle().copy(color = androidx.compose.ui.graphics.Color.White),
                    )
                }
            }
        }
    }

    // 刷新列表
    ListRefreshCompose()
}
