package app.delivery.drawer

import androidx.compose.runtime.Composable
import app.payment.PayChannelFormatter
import com.fensaren.data.delivery.common.model.ThirdPartyDeliveryInfoModel
import com.fensaren.module_delivery.common.ui.order_detail.CommonOrderDetailInfoItem

/*
 * Names the order detail drawer's info panels call.
 */

/** The "unpaid" badge. */
@Composable
internal fun unpaidStatus() = ComposableSingletons.unpaidStatusLambda()

@Composable
internal fun courierInfoView(info: ThirdPartyDeliveryInfoModel?) = CourierInfoView(info)

@Composable
internal fun ongoingCourierInfoView(info: ThirdPartyDeliveryInfoModel?) = OngoingCourierInfoView(info)

/** A titled panel with an action at the title's end and [prependSlot] as its content. */
@Composable
internal fun InfoView(
    title: String,
    action: (@Composable () -> Unit)?,
    prependSlot: @Composable () -> Unit,
) = InfoView(title = title, titleAction = action, content = prependSlot)

/** One label/value row, given as item. */
@Composable
internal fun CommonOrderDetailRow(item: CommonOrderDetailInfoItem) =
    com.fensaren.module_delivery.common.ui.order_detail.CommonOrderDetailRow(data = item)

/**
 * The payment's label: [amountType] is the pay channel (platform), [method] its sub channel and
 * [externalChannel] the payment form the platform reports.
 */
internal fun PayChannelFormatter.format(amountType: String, method: String, externalChannel: String?): String =
    payChannelName(amountType, method, externalChannel ?: "")
