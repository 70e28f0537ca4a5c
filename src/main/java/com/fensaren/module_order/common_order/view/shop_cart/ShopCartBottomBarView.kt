/*
 * Draws the bottom bar of the shop cart: a summary panel with the order totals, then a row of
 * action buttons. ShopCartBottomBarView gets the shared CommonOrderViewModel and a LaunchedEffect
 * keeps its balanceState in step with the cart. It then picks one of the two total views below,
 * which only read from the view model they are given. Each button sets a shared local flag before
 * calling runWithPermission. The permission callback either closes the screen, opens checkout, or
 * clears the flag so the user can try again.
 */
package com.fensaren.module_order.common_order.view.shop_cart

import com.fensaren.module_order.common.view_model.balanceState
import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ui.button.CommonButton
import app.common.util.MoneyFormatter
import com.fensaren.data.shop.model.DeliveryPlatformModel
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.hasDualPrice
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_order.common_order.CommonOrderViewModel
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * Shows two totals side by side, one labelled cash and one labelled card. The amounts come from
 * getCartTotal(false) and getCartTotal(true), and each is formatted by MoneyFormatter.formatMoney.
 */
@Composable
fun ShopCartBottomBarDualPriceView(viewModel: OrderBaseViewModel) {
    // The bar has a fixed height of 40dp. Both boxes inside it have weight 1f, so they split the
    // width left after the 16dp gap into equal halves.
    Row(
        modifier = Modifier
            .height(40.dp)
            .fillMaxWidth()
            .padding(horizontal = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .background(AppColors.priceBackground(), AppShapes.priceBackgroundShape())
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label takes weight 1f and may wrap to two lines. This keeps the one-line amount
            // beside it at its natural width, so a long translation wraps instead of squeezing the
            // number.
            Text(
                text = stringResource(R.string.cash_total),
                modifier = Modifier.weight(1f),
                maxLines = 2,
                style = AppTypography.priceLabel().copy(color = Color.White)
            )
            Text(
                text = "${MoneyFormatter.formatMoney(viewModel.getCartTotal(false))}",
                maxLines = 1,
                style = AppTypography.priceAmount().copy(color = Color.White)
            )
        }

        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .background(AppColors.priceBackground(), AppShapes.priceBackgroundShape())
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.card_total),
                modifier = Modifier.weight(1f),
                maxLines = 2,
                style = AppTypography.priceLabel().copy(color = Color.White)
            )
            // The only difference from the cash box is the true argument, which pairs this amount
            // with the card label.
            Text(
                text = "${MoneyFormatter.formatMoney(viewModel.getCartTotal(true))}",
                maxLines = 1,
                style = AppTypography.priceAmount().copy(color = Color.White)
            )
        }
    }
}

/**
 * Shows a single total line: a label with the item count, and the amount stored in balanceState.
 * The amount is not recomputed here, so it shows whatever ShopCartBottomBarView's LaunchedEffect
 * last wrote.
 */
@Composable
fun ShopCartBottomBarTotalPriceView(viewModel: OrderBaseViewModel) {
    // Counts units, not cart lines, by adding up every line's saleNum. For example, lines with
    // saleNum 2 and 3 give "(5 …)". An empty cart gives 0.
    val itemCount = viewModel.cartItems.sumOf { it.saleNum.value.toInt() }
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "${stringResource(R.string.common_total)} ($itemCount ${stringResource(R.string.items)})", modifier = Modifier.weight(1f),
            style = AppTypography.body().copy(color = Color.White)
        )

        // Reads balanceState during composition, so this Text redraws whenever the effect stores a
        // new total.
        Text(
            text = MoneyFormatter.formatMoney(viewModel.balanceState.value.toLong()),
            style = AppTypography.body().copy(color = Color.White)
        )
    }
}

/**
 * Builds the full bar. The summary uses commonOrderViewModel throughout, while orderViewModel is
 * used only to refresh its orderTabState after a confirmed place or checkout. A null activity
 * turns the finish and checkout calls into no-ops or passes null on.
 */
@Composable
fun ShopCartBottomBarView(
    activity: Activity?,
    orderViewModel: OrderDetailViewModel
) {
    // Gets the CommonOrderViewModel from the current LocalViewModelStoreOwner, so other
    // composables under the same owner share this instance. If no owner is provided, it fails at
    // once with IllegalStateException.
    val commonOrderViewModel: CommonOrderViewModel = viewModel(
        viewModelStoreOwner = LocalViewModelStoreOwner.current
            ?: throw IllegalStateException(
                "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
            )
    )

    // Reruns when the repository instance, the number of cart lines or any line's saleNum changes.
    // The total view shows balanceState rather than
    // recomputing it.
    LaunchedEffect(commonOrderViewModel.orderRepository, commonOrderViewModel.cartItems.size, commonOrderViewModel.cartItems.map { it.saleNum.value }) {
        // Stores the total for the current mode so the total view can simply display it.
        commonOrderViewModel.balanceState.value = commonOrderViewModel.getTotalPriceForMode()
    }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The summary panel has its own background and padding. The button row below sits outside
        // it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors.bottomBarBackground())
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            /// 预授权金额
            if (commonOrderViewModel.barTabAmount.value.toLong() > 0L) {
                // Shown only when barTabAmount is above zero. A zero or negative amount hides the
                // row entirely.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(id = R.string.bar_tab_pre_auth_amount),
                        modifier = Modifier.weight(1f),
                        style = AppTypography.body().copy(color = Color.White)
                    )

                    Text(
                        text = MoneyFormatter.formatMoney(commonOrderViewModel.barTabAmount.value.toLong()),
                        style = AppTypography.body().copy(color = Color.White)
                    )
                }
            }

            /// 下单总计
            if (commonOrderViewModel.cartItems.hasDualPrice() && commonOrderViewModel.dualPriceEnabled) {
                // Both conditions must hold. If the cart has dual-price items but dualPriceEnabled
                // is false, the single total is shown instead.
                ShopCartBottomBarDualPriceView(commonOrderViewModel)
            } else {
                ShopCartBottomBarTotalPriceView(commonOrderViewModel)
            }
        }
        /// 下单结账按钮
        if (!commonOrderViewModel.submitting.value) {
            // One flag guards every button in this row. A tap on any button blocks the others
            // until the permission callback resets the flag on refusal, or a placed order empties
            // the cart, which starts a fresh flag for the next order.
            var isProcessing by remember(commonOrderViewModel.cartItems.size) { mutableStateOf(false) }  // 本地 UI 防抖
            // This whole block leaves composition while submitting is true. The remembered
            // isProcessing is therefore discarded and starts again as false when the buttons
            // reappear.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // 第三方平台配送
                if (commonOrderViewModel.orderType == "self_delivery" && (commonOrderViewModel.selectedDeliveryPlatformState.value as DeliveryPlatformModel?)?.platform != "self_delivery") {
                    // Reached when orderType is "self_delivery" but the selected platform's
                    // platform is not. A null selection also lands here, because the safe call
                    // yields null, which differs from the string. This single button fills the
                    // row.
                    CommonButton(
                        backgroundColor = AppColors.primaryButton(),
                        modifier = Modifier
                            .height(60.dp)
                            .fillMaxWidth(),
                        leftIcon = painterResource(id = R.drawable.ic_common_order),
                        text = stringResource(id = R.string.common_confirm),
                        isEnable = commonOrderViewModel.cartItems.isNotEmpty(),
                        onClick = {
                            if (commonOrderViewModel.cartItems.isNotEmpty() && !isProcessing) {
                                // The flag is set before runWithPermission is called, so any
                                // further taps before the callback runs fail the !isProcessing
                                // check and do nothing.
                                isProcessing = true
                                commonOrderViewModel.runWithPermission { confirmed ->
                                    if (confirmed) {
                                        // Confirmation only closes the screen. This path does not
                                        // refresh orderTabState.
                                        activity?.finish()
                                    } else {
                                        isProcessing = false
                                    }
                                }
                            }
                        }
                    )
                } else {
                    // 非礼品卡才有“下单”
                    if (!commonOrderViewModel.isGiftCard()) {
                        // Hidden for gift cards. The checkout button is then the only weighted
                        // child and takes the whole row.
                        CommonButton(
                            backgroundColor = AppColors.secondaryButton(),
                            modifier = Modifier
                                .weight(1f)
                                .height(60.dp)
                                .fillMaxWidth(),
                            leftIcon = painterResource(id = R.drawable.ic_common_order),
                            text = stringResource(id = R.string.place_send),
                            isEnable = commonOrderViewModel.cartItems.isNotEmpty(),
                            onClick = {
                                if (commonOrderViewModel.cartItems.isNotEmpty() && !isProcessing) {
                                    isProcessing = true
                                    // Called without the argument that the checkout button passes
                                    // as true.
                                    commonOrderViewModel.runWithPermission { confirmed ->
                                        if (confirmed) {
                                            // The order tab is refreshed before the activity
                                            // finishes, so it is updated when the screen closes.
                                            orderViewModel.orderTabState.refresh()
                                            activity?.finish() // ✅ 成功才关闭
                                        } else {
                                            isProcessing = false // ✅ 失败允许重试
                                        }
                                    }
                                }
                            }
                        )
                    }

                    // 结账
                    CommonButton(
                        backgroundColor = AppColors.primaryButton(),
                        modifier = Modifier
                            .weight(1f)
                            .height(60.dp)
                            .fillMaxWidth(),
                        leftIcon = painterResource(id = R.drawable.ic_common_checkout),
                        text = stringResource(id = R.string.bill_check_out),
                        isEnable = commonOrderViewModel.cartItems.isNotEmpty(),
                        onClick = {
                            if (commonOrderViewModel.cartItems.isNotEmpty() && !isProcessing) {
                                // This flag is shared with the place-send button, so starting a
                                // checkout also blocks place-send until the flag is cleared.
                                isProcessing = true
                                // Unlike the other buttons, this one passes true to
                                // runWithPermission.
                                commonOrderViewModel.runWithPermission(true) { confirmed ->
                                    if (confirmed) {
                                        orderViewModel.orderTabState.refresh()
                                        // The activity is not finished here and isProcessing stays
                                        // true. The buttons stay blocked until a refusal clears
                                        // the flag, a change in cartItems.size re-keys the
                                        // remember, or submitting removes the row.
                                        commonOrderViewModel.toCheckout(activity)
                                    } else {
                                        isProcessing = false
                                    }
                                }
                            }
                        }
                    )
                }
            }
        }
    }
}
