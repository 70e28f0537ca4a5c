package com.fensaren.module_order.common.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/** The heading of a seat's dishes in the cart ("Seat 2"); the picked seat is highlighted, a tap picks it. */
@Composable
fun SeatNumberChip(seat: String, selected: Boolean, onClick: () -> Unit) {
    Box(modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp)) {
        Text(
            text = stringResource(R.string.seat_order_seat) + " " + seat,
            modifier = Modifier
                .clip(AppShapes.chip())
                .background(if (selected) AppColors.primary() else AppColors.background())
                .clickableNoIndication { onClick() }
                .padding(horizontal = 16.dp, vertical = 6.dp),
            style = AppTypography.body().copy(
                color = if (selected) AppColors.primaryButtonText() else AppColors.textPrimary()
            ),
        )
    }
}

/** The line between the cart's head and its dishes. */
@Composable
fun SectionDivider() = Divider(modifier = Modifier.fillMaxWidth().height(1.dp), color = AppColors.divider())

/** A cart line under the argument names of the new order's cart. */
@Composable
fun NewShopCartListItemView(shopCart: ShopCartModel, viewModel: OrderBaseViewModel) =
    NewShopCartListItemView(shopCartModel = shopCart, viewModel = viewModel)

/** A seat's tab above its dishes in the order detail's cart. */
@Composable
fun SeatTabView(seatNo: String, isSelected: Boolean, onClick: () -> Unit) = SeatNumberChip(seatNo, isSelected, onClick)
