package app.delivery.drawer

import androidx.compose.runtime.Composable
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel

/*
 * The drawer's parts under the argument names the order detail sheet (app.order.drawer) uses.
 */

/** The sheet's header: pin orders show their order type as a chip, platform orders the platform. */
@Composable
fun OnlineOrderDetailDrawerHeader(
    isPinOrder: Boolean,
    deliveryMethod: String,
    orderTime: Long?,
    platform: String,
    platformIcon: String?,
    platformName: String?,
    marker: Unit = Unit,
) = OnlineOrderDetailDrawerHeader(
    isLabelVisible = isPinOrder,
    orderType = deliveryMethod,
    createdAt = orderTime,
    platform = platform,
    avatarUrl = platformIcon,
    title = platformName,
)

/**
 * The sheet's footer for [model]: [primaryAction] runs after the order's state changed,
 * [secondaryAction] when the courier-notify step should be shown.
 */
@Composable
fun DeliveryOrderFooter(
    model: DeliveryOrderDetailModel,
    primaryAction: (() -> Unit)? = null,
    secondaryAction: (() -> Unit)? = null,
    marker: Unit = Unit,
) = DeliveryOrderFooter(
    orderDetail = model,
    onOrderStateChange = primaryAction,
    onShowNotifyCourierFragment = secondaryAction,
)
