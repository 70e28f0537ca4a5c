package com.fensaren.module_order.common_order.view.shop_cart

import android.app.Activity
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_order.R
import com.fensaren.module_order.common_order.CommonOrderViewModel
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import theme.AppColors
import theme.AppTypography

/*
 * Names the new order's cart panel calls.
 */

/** The cart's bottom bar (total, checkout) (ShopCartBottomBarView). */
@Composable
fun ShopCartBottomBar(activity: Activity?, orderViewModel: OrderDetailViewModel) = ShopCartBottomBarView(activity, orderViewModel)

/** The order's remark line ([amountText]); a tap opens the remark input. */
@Composable
fun AmountInputDisplay(amountText: String, displayOrderInfoDialogVisible: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 8.dp)
            .clickableNoIndication { displayOrderInfoDialogVisible() },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.common_remark) + ": " + amountText,
            style = AppTypography.body().copy(color = AppColors.textSecondary()),
        )
    }
}

/** A gift card order (its only dish is the gift card). */
val CommonOrderViewModel.giftCard: Boolean get() = isGiftCard

/** The order type may be picked on the cart (a manual order). */
fun CommonOrderViewModel.isOrderTypeSelectable(): Boolean = getOrderTypeEnabled()

/** The shop asks for the number of diners. */
val CommonOrderViewModel.requiresGuestCount get() = getRequiresGuestCount()

val CommonOrderViewModel.orderRepository get() = getOrderRepository()

/** Dual pricing (cash / card) is on for the shop. */
val CommonOrderViewModel.dualPriceEnabled: Boolean get() = getDualPriceEnabled()
