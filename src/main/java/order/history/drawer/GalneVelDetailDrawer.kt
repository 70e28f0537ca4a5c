/*
 * Shows one order's details in a drawer built on ReceiptPrinter. The header holds the creation
 * time and an order-type chip, an optional urge button sits beside it, and a footer and body
 * follow. The body holds a summary plus the item list. Two remembered flags, local to the drawer,
 * are set by callbacks in the item list. They open a bill-detail drawer and a tips dialog, which
 * are composed after ReceiptPrinter as siblings, so their visibility is owned here rather than by
 * the caller.
 */
package order.history.drawer

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.instore.footer.GalneVelDetailDrawerFooter
import orderdetail.SummaryInfo
import orderdetail.orderDetailBody
import app.ui.button.CommonButton
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ext.orFalse
import app.util.DateFormatter
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.order.model.detail_v4.ext.isBarTabOrder
import com.fensaren.data.order.model.detail_v4.ext.isGiftCardOrder
import com.fensaren.module_common.ui.view.LabelChip
import com.fensaren.module_common.ui.view.ReceiptPrinter
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.ui.view.dialogView.tips_enter.TipsEnterDialog
import com.fensaren.module_order_list.detail.ui.view.drawerView.BillDetailDrawer
import com.fensaren.module_order_list.detail.ui.view.drawerView.model.transformOrderDetailToVO
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

/**
 * Only isVisible and onDismissRequest come from the caller; every other piece of state is read
 * from the two view models or from orderDetailV4.
 */
@Composable
fun GalneVelDetailDrawer(
    isVisible: Boolean,
    onDismissRequest: () -> Unit,
    orderDetailV4: OrderDetailV4
) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so both view
    // models are shared with other composables under that owner; confirmEnabled2 and
    // requiresGuestCountState here feed the header's table flag.
    val viewModel: OrderDetailViewModel = viewModel()
    val orderOperationViewModel: OrderOperationViewModel = viewModel()
    // Each pair is destructured into value and setter; remember keeps them across recompositions,
    // but they restart as false when this drawer leaves the composition.
    val (showBillDetailDrawer, setShowBillDetailDrawer) = remember { mutableStateOf(false) }
    val (showEnterTipsDialog, setShowEnterTipsDialog) = remember { mutableStateOf(false) }
    // The header's table flag is true only when is_table_order is set, table_num is non-empty, and
    // at least one of the two view-model states is true; orFalse turns each nullable step into a
    // Boolean before the && chain.
    ReceiptPrinter(
        isVisible = isVisible,
        onDismissRequest = onDismissRequest,
        showBackButton = false,
        header = {
            GalneVelDetailDrawerHeader(
                orderType = orderDetailV4.type,
                diners = orderDetailV4.number_of_diners,
                isTableOrder = orderDetailV4.flag?.is_table_order.orFalse() && orderDetailV4.table?.table_num?.isNotEmpty().orFalse() && (viewModel.confirmEnabled2.value || viewModel.requiresGuestCountState.value),
                isBarTabOrder = orderDetailV4.isBarTabOrder(),
                isGiftCardOrder = orderDetailV4.isGiftCardOrder(),
                createAt = orderDetailV4.create_at
            )
        },
        onUrgeOrder = {
            if (orderDetailV4.status != "CANCELLED"
                && orderDetailV4.status != "REFUNDED"
                && orderDetailV4.flag?.is_urge != true
                && !(orderDetailV4.reminder_due_date != null && System.currentTimeMillis() >= orderDetailV4.reminder_due_date!!)
                && !orderDetailV4.isBarTabOrder()
                && !orderDetailV4.isGiftCardOrder()) {
                // The urge button appears only when the status is neither CANCELLED nor REFUNDED,
                // the order is not already urged, and the order is neither bar tab nor gift card.
                // The reminder time must also not be reached: with reminder_due_date 1000 ms in
                // the past it is hidden, and with null that check passes.
                Box(modifier = Modifier.padding(end = 10.dp)) {
                    // The button uses a transparent background with a warning-coloured border,
                    // clipped to the same button shape as its border so the outline follows the
                    // corners.
                    CommonButton(
                         backColor = Color.Transparent,
                        modifier = Modifier
                            .widthIn(min = 100.dp)
                            .height(40.dp)
                            .clip(AppShapes.buttonShape())
                            .border(1.dp, AppColors.warningColor(), AppShapes.buttonShape()),
                        leftIcon = painterResource(com.fensaren.module_common.R.drawable.ic_urge_red),
                        text = stringResource(R.string.urge),
                        textStyle = AppTypography.buttonTextStyle().copy(color = AppColors.warningColor()),
                        iconColor = AppColors.warningColor(),
                        iconSize = 20.dp,
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        iconSpacing = 8.dp,
                        onClick = {
                            orderOperationViewModel.urge(orderDetailV4.order_id, R.string.order_rushed)
                        }
                    )
                }
            }
        },
        footer = {
            GalneVelDetailDrawerFooter(
                orderDetailV4 = orderDetailV4,
            )
        },
        bodyContent = {
            Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Summary Info Section
                SummaryInfo(orderDetailV4 = orderDetailV4)
                // Order Items Section - takes up remaining space
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)){
                    // The view object is rebuilt from the view model and order on every
                    // recomposition of this Box, so item-list changes follow either source.
                    val orderDetailBodyVO = transformOrderDetailToVO(viewModel, orderDetailV4)
                    // Both callbacks only set local flags; the drawer and dialog composed below
                    // react to them.
                    orderDetailBodyVO.orderDetailBody(
                        onBillDetail = {
                            setShowBillDetailDrawer(true)
                        },
                        onTipsEnter = {
                            setShowEnterTipsDialog(true)
                        }
                    )
                }
            }
        }
    )
    
    
    // The bill drawer is always in the composition and gets its visibility as a parameter, whereas
    // the tips dialog is composed only while its flag is true.
    BillDetailDrawer(
        isVisible = showBillDetailDrawer,
        orderNumber =  orderDetailV4.order_id,
        onDismiss = { setShowBillDetailDrawer(false) },
        orderDetailV4 = orderDetailV4
    )
    
    // Only the dialog's onDismiss clears this flag.
    if (showEnterTipsDialog) {
        val billList = orderDetailV4.bill_list
        // With a null or empty bill_list, nothing is shown even though the flag is set.
        if (billList != null && billList.isNotEmpty()) {
            TipsEnterDialog(
                bills = billList,
                isShowGiftCard = orderDetailV4.is_gift_card == true,
                onDismiss = { setShowEnterTipsDialog(false) }
            )
        }
    }
}

/**
 * The outer Box overlaps its children, so the chip stays centred whatever width the time text on
 * the left takes.
 */
@Composable
fun GalneVelDetailDrawerHeader(
    orderType: String,
    diners: Int?,
    isTableOrder: Boolean = false,
    isBarTabOrder: Boolean = false,
    isGiftCardOrder: Boolean = false,
    createAt: Long? = null
) {
    // 使用Box叠放布局确保order tag完全居中
    Box(modifier = Modifier.fillMaxSize()) {
        // 左侧创建时间
        Box(modifier = Modifier.align(Alignment.CenterStart)) {
            // With no creation time the left slot stays empty; otherwise the epoch value is
            // formatted down to the minute by the pattern below.
            if (createAt != null) {
                Text(
                    text = DateFormatter.format(
                        createAt,
                        "yyyy-MM-dd HH:mm",
                    ),
                    style = AppTypography.timeTextStyle().copy(
                        color = AppColors2.secondaryTextColor()
                    )
                )
            }
        }

        // 中间order tag - 使用Box确保完全居中
        Box(modifier = Modifier.align(Alignment.Center)) {
            // An empty orderType hides the chip entirely, so diners and the three order flags are
            // not shown either.
            if (orderType.isNotEmpty()) {
                LabelChip(
                    tag = orderType,
                    diners = diners,
                    isTableOrder = isTableOrder,
                    isBarTabOrder = isBarTabOrder,
                    isGiftCardOrder = isGiftCardOrder,
                    tagColor = AppColors2.secondaryTextColor(),
                )
            }
        }
    }
}
