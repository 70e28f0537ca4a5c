package com.fensaren.module_delivery.order_detail

import androidx.compose.runtime.Composable
import app.order.drawer.OnlineOrderDetailDrawer
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel

/*
 * The order detail sheet under the argument names the two detail screens use.
 */

/**
 * The platform order screen's sheet: [onBack] closes the screen, [refreshData] runs after an
 * action changed the order.
 */
@Composable
fun OnlineOrderDetailDrawer(
    visible: Boolean,
    onDismiss: () -> Unit,
    orderDetailVO: DeliveryOrderDetailModel?,
    onBack: () -> Unit,
    refreshData: () -> Unit,
) = OnlineOrderDetailDrawer(
    visible = visible,
    onDismissRequest = onDismiss,
    model = orderDetailVO,
    onSheetClose = onBack,
    onPrimaryAction = refreshData,
)

/**
 * The OrderPin order screen's sheet: [onClickBack] closes the screen, [onClose] runs after an
 * action changed the order.
 */
@Composable
fun OnlineOrderDetailDrawer(
    visible: Boolean,
    onDismissRequest: () -> Unit,
    model: DeliveryOrderDetailModel?,
    onClickBack: () -> Unit,
    onClose: () -> Unit,
    marker: Unit = Unit,
) = OnlineOrderDetailDrawer(
    visible = visible,
    onDismissRequest = onDismissRequest,
    model = model,
    onSheetClose = onClickBack,
    onPrimaryAction = onClose,
)
