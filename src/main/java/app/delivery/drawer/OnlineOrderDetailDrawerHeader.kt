/*
 * Renders the header of an online order detail drawer and, separately, an urge button for eligible
 * orders. The header composable puts the creation time at the left and, in the center, either an
 * order-type chip or a row with an avatar and a pickup or delivery label. The button composable
 * gets the order detail view model and runs status, urge-flag and reminder-time checks. Only if
 * all pass does it show a button whose click calls urge on that model. The two functions share no
 * state.
 */
package app.delivery.drawer

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.material.Text
import androidx.compose.foundation.Image
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.rememberAsyncImagePainter
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.R
import com.fensaren.module_common.R as CommonR
import com.fensaren.module_common.ui.view.LabelChip
import app.ui.button.CommonButton
import app.util.DateFormatter
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import app.delivery.PlatformRegistry

@Composable
fun OnlineOrderDetailDrawerHeader(
    isLabelVisible: Boolean,
    orderType: String,
    createdAt: Long?,
    platform: String,
    avatarUrl: String?,
    title: String?,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        Box(modifier = Modifier.align(Alignment.CenterStart)) {
            // A null createdAt leaves the left slot empty; otherwise the millisecond timestamp is
            // shown with the year-month-day hour:minute pattern.
            createdAt?.let {
                Text(
                    DateFormatter.format(it, "yyyy-MM-dd HH:mm"),
                    style = AppTypography.headerTextStyle().copy(
                        AppColors2.headerTextColor()
                    )
                )
            }
        }
        Box(modifier = Modifier.align(Alignment.Center)) {
            // isLabelVisible picks exactly one of the chip or the avatar row for the center slot,
            // never both.
            if (isLabelVisible) {
                // In label mode an empty order type leaves the center slot empty rather than
                // drawing a blank chip.
                if (orderType.isNotEmpty()) {
                    LabelChip(orderType, color = AppColors2.headerTextColor())
                }
            } else {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Null or blank URLs skip the image entirely, so no empty 24 dp circle is
                    // drawn.
                    if (!avatarUrl.isNullOrBlank()) {
                        Image(
                            painter = rememberAsyncImagePainter(avatarUrl),
                            contentDescription = null,
                            modifier = Modifier
                                .size(24.dp)
                                .clip(CircleShape)
                        )
                    }
                    // The label appears only for platforms returned by orderTypePlatforms. Any
                    // orderType other than "self_pick_up", including an empty one, falls back to
                    // the delivery string, which gets a leading space.
                    if (platform in PlatformRegistry.orderTypePlatforms()) {
                        Text(
                            " " + stringResource(id = if (orderType == "self_pick_up"){ R.string.print_self_pick_up } else {R.string.print_delivery}),
                            style = AppTypography.headerTextStyle().copy(
                                AppColors2.orderTypeTextColor()
                            )
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun OnlineOrderDetailDrawerHeaderButtonView(orderDetail: DeliveryOrderDetailModel) {
    // Resolved through the current ViewModelStoreOwner, so the click reaches the same instance
    // that other composables under that owner receive.
    val viewModel: DeliveryOrderDetailViewModel = viewModel()
    // Orders in any other status render nothing at all.
    if (!(orderDetail.status == "preparing" || orderDetail.status == "completed")) return
    if (orderDetail.is_urge) return
    // The urge button stays available until the reminder due time has passed
    if (orderDetail.times.reminderDueDate == null || System.currentTimeMillis() < orderDetail.times.reminderDueDate!!)
        // A null due date never hides the button. With a due time of 1000 ms, the button shows at
        // 999 and is hidden from 1000 onward.
        Box(
            modifier = Modifier.padding(end = 10.dp)
        ) {
            // Clip and border share buttonShape, so the outline follows the clipped edge.
            CommonButton(
                text = stringResource(id = R.string.urge),
                icon = painterResource(id = CommonR.drawable.ic_urge_red),
                textStyle = AppTypography.buttonTextStyle().copy(AppColors.urgeColor()),
                modifier = Modifier
                    .widthIn(min = 100.dp)
                    .height(40.dp)
                    .clip(AppShapes.buttonShape())
                    .border(1.dp, AppColors.urgeColor(), AppShapes.buttonShape()),
                backgroundColor = Color.Transparent,
                contentColor = AppColors.urgeColor(),
                cornerRadius = 20.dp,
                innerPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp),
                space = 8.dp,
                onClick = {
                    viewModel.urge()
                }
            )
        }
}
