/*
 * Renders the courier details of a third-party delivery in two forms: a fixed summary list and a
 * live status card. Both hand their content to InfoView: the summary as a list of
 * CommonOrderDetailInfoItem rows, the card as a composable slot plus an optional action. The card
 * reads DeliveryOrderDetailViewModel to decide whether the delivery counts as cancelled, and
 * writes uberDeliveryEnabledState when its cancel chip is tapped. Missing model fields fall back
 * to "-", zero, empty text or a hidden row rather than failing.
 */
package app.delivery.drawer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.MoneyFormatter
import app.util.DateFormatter
import com.fensaren.data.delivery.common.model.ThirdPartyDeliveryInfoModel
import com.fensaren.module_common.ext.capitalizeWords
import com.fensaren.module_common.ui.theme.AppColors
import com.fensaren.module_common.ui.theme.AppShapes
import com.fensaren.module_common.ui.theme.AppTypography
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.ui.order_detail.CommonOrderDetailInfoItem
import com.fensaren.module_delivery.common.ui.order_detail.CommonOrderDetailRow
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_common.ext.isTrue

/**
 * Shows the courier's name, phone and fee, plus a delivery time row only when delivered_at is
 * positive; a null model renders nothing.
 */
@Composable
fun CourierInfoView(info: ThirdPartyDeliveryInfoModel?) {
    // Returning early leaves the composition empty, so no titled section appears for a missing
    // model.
    info ?: return
    // listOfNotNull drops the delivery-time entry when its condition yields null, so three or four
    // rows appear; for example, a delivered_at of null or 0 gives three rows.
    InfoView(
        title = stringResource(R.string.courier_info),
        items = listOfNotNull(
            CommonOrderDetailInfoItem(label = stringResource(R.string.address_name), value = info.rider_name),
            CommonOrderDetailInfoItem(
                label = stringResource(R.string.address_phone),
                value = if (info.rider_phone.isNullOrBlank()) "-" else info.rider_phone
            ),
            CommonOrderDetailInfoItem(
                label = stringResource(R.string.print_delivery_fee),
                value = MoneyFormatter.format(info.delivery_fee ?: 0L)
            ),
            if ((info.delivered_at ?: 0L) > 0L)
                CommonOrderDetailInfoItem(
                    label = stringResource(R.string.delivery_detail_delivery_time).capitalizeWords(),
                    value = DateFormatter.format(info.delivered_at ?: 0L, "yyyy-MM-dd HH:mm")
                ) else null
        )
    )
}

/**
 * Draws the live card only when delivery_status is non-empty and info is non-null; otherwise
 * nothing is emitted.
 */
@Composable
fun OngoingCourierInfoView(info: ThirdPartyDeliveryInfoModel?) {
    // The explicit info != null check lets the compiler smart-cast info to non-null inside the
    // block; the isTrue() test alone does not give that.
    if ((info?.delivery_status?.isNotEmpty()).isTrue() && info != null) {
        // viewModel() returns the instance held by the current ViewModelStoreOwner, so this state
        // is shared with other composables that ask for the same type under that owner.
        val viewModel: DeliveryOrderDetailViewModel = viewModel()
        // isCancelled drives both the card background and whether the cancel action is offered.
        val isCancelled = viewModel.isThirdPartyDeliveryCancelled(info)
        // run brings the model's fields into scope, so the composables below read delivery_status,
        // rider_name and the others unqualified.
        info.run {
            // Small bordered chip placed in InfoView's action slot.
            val cancelButton: @Composable () -> Unit = {
                Box(
                    Modifier
                        .height(24.dp)
                        .border(1.dp, AppColors.borderColor(), AppShapes.borderShape())
                        .padding(horizontal = 8.dp)
                        .clickable {
                            // The tap only sets uberDeliveryEnabledState to true; no cancellation
                            // call is made here.
                            viewModel.uberDeliveryEnabledState.value = true
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        stringResource(R.string.common_cancel),
                        style = AppTypography.bodyMedium()
                            .copy(color = AppColors.accentColor()),
                        textAlign = TextAlign.Center
                    )
                }
            }

            // Card body: a centred status line, then the courier rows; the background switches to
            // the selected-card color when the delivery is cancelled.
            val contentView: @Composable () -> Unit = {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .background(
                            color = if (isCancelled) AppColors.selectedCardColor() else AppColors.cardColor(),
                            shape = AppShapes.cardShape()
                        )
                        .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Only the pickup and dropoff branches assign deliveryTime; for every other
                    // status it stays empty.
                    var deliveryTime = ""
                    // Maps the raw status string to a localized line; an unknown status gives an
                    // empty string, which suppresses the status text below.
                    val deliveryStatus = when (delivery_status) {
                        "pending" -> stringResource(R.string.courier_status_pending)
                        "canceled" -> stringResource(R.string.delivery_canceled)
                        "returned" -> stringResource(R.string.order_returned)
                        "pickup" -> {
                            // Integer division turns the countdown from milliseconds into whole
                            // minutes: 150000 ms gives 2, while anything under 60000 ms gives 0
                            // and selects the courier_status_picking_up_1 message instead.
                            val remaining = (pick_up_countdown ?: 0L) / 1000 / 60
                            // The !! is reached only when pick_up_at is positive, so it cannot be
                            // null at that point.
                            deliveryTime = if ((pick_up_at ?: 0L) > 0L) {
                                DateFormatter.format(pick_up_at!!, "HH:mm")
                            } else ""
                            // With minutes left, the time is appended in parentheses, as in
                            // "(14:30)"; the parentheses are empty when pick_up_at is missing.
                            if (remaining > 0)
                                stringResource(R.string.courier_status_picking_up, remaining).plus(" ($deliveryTime)")
                            else stringResource(R.string.courier_status_picking_up_1, deliveryTime)
                        }

                        "pickup_complete" -> stringResource(R.string.courier_status_picked_up)
                        "dropoff" -> {
                            // Same minute conversion and message choice as the pickup branch,
                            // using delivered_countdown and delivered_at.
                            val remaining = (delivered_countdown ?: 0L) / 1000 / 60
                            deliveryTime = if ((delivered_at ?: 0L) > 0L) {
                                DateFormatter.format(delivered_at!!, "HH:mm")
                            } else ""
                            if (remaining > 0)
                                stringResource(R.string.courier_status_delivering, remaining).plus(" ($deliveryTime)")
                            else stringResource(R.string.courier_status_delivering_1, deliveryTime)
                        }
                        else -> ""
                    }
                    // No text is drawn for unmapped statuses.
                    if (deliveryStatus.isNotEmpty())
                        Text(
                            deliveryStatus,
                            Modifier.fillMaxWidth(),
                            style = AppTypography.bodyMedium()
                                .copy(color = AppColors.valueTextColor()),
                            textAlign = TextAlign.Center
                        )
                    // All courier rows depend on a rider name, so the phone and fee rows are
                    // hidden whenever rider_name is null.
                    if (rider_name != null) {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            CommonOrderDetailRow(
                                item = CommonOrderDetailInfoItem(
                                    labelImage1 = R.drawable.ic_customer_info_courier_name,
                                    label = "${stringResource(R.string.address_name)}: ",
                                    value = rider_name,
                                    valueColor = AppColors.accentColor()
                                )
                            )
                            // Unlike the summary view, a null phone hides this row rather than
                            // showing "-", while a blank phone still shows.
                            if (rider_phone != null) {
                                CommonOrderDetailRow(
                                    item = CommonOrderDetailInfoItem(
                                        labelImage1 = R.drawable.ic_customer_info_phone,
                                        label = "${stringResource(R.string.address_phone)}: ",
                                        value = rider_phone,
                                        valueColor = AppColors.accentColor()
                                    )
                                )
                            }
                            // The fee row appears only when a fee is present and is formatted with
                            // MoneyFormatter.
                            if (delivery_fee != null) {
                                CommonOrderDetailRow(
                                    item = CommonOrderDetailInfoItem(
                                        labelImage1 = R.drawable.ic_customer_info_fee,
                                        label = "${stringResource(R.string.print_delivery_fee)}: ",
                                        value = MoneyFormatter.format(delivery_fee ?: 0L),
                                        valueColor = AppColors.accentColor()
                                    )
                                )
                            }
                        }
                    }
                }
            }

            // The cancel action is withheld once the delivery is cancelled, and the content goes
            // in as prependSlot rather than as an item list.
            InfoView(
                title = stringResource(R.string.courier_info),
                action = if (isCancelled) null else cancelButton,
                prependSlot = contentView
            )
        }
    }
}
