/*
 * Renders the order's cart inside a white full-screen box as a seat-grouped list, a flat list or
 * an empty-order placeholder. Seat grouping is used only when a table code exists, confirming is
 * enabled and the remark is blank. The effect below calls rebuildSeatCarts whenever the cart
 * update state changes, and the grouped branch reads the result from groupedCarts. Tapping a seat
 * tab writes that seat's number into the sale-number state, which decides which tab is
 * highlighted.
 */
package com.fensaren.module_order.orderDetail.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.fensaren.module_order.R
import com.fensaren.module_order.common.view.EmptyOrderView
import com.fensaren.module_order.common.view.NewShopCartListItemView
import com.fensaren.module_order.common.view.SeatTabView
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import com.fensaren.module_order.common.view_model.getRemark

@Composable
fun OrderingContentView(paddingValues: PaddingValues, viewModel: OrderDetailViewModel) {
    // 是否按座位分组显示
    val shouldShowTabs = viewModel.getTableCode().isNotEmpty() && viewModel.getConfirmEnabled().value && viewModel.getRemark().isNullOrBlank()

    // 购物车状态变化时重新按座位分组
    LaunchedEffect(viewModel.getCartUpdateState().value) {
        // Keyed on the state's value, so the effect restarts on each new value; it runs after
        // composition, so a frame may still show the previous groupedCarts.
        viewModel.rebuildSeatCarts()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color.White),
        contentAlignment = Alignment.BottomEnd
    ) {
        // When seat tabs apply, the list is drawn even with an empty cart, so empty seats still
        // get their tab.
        if (viewModel.getCartItems().isEmpty() && !shouldShowTabs) {
            EmptyOrderView(
                paddingValues,
                R.drawable.ic_empty_order,
                stringResource(id = R.string.order_empty_tips)
            )
        } else {
            // Only the scaffold's bottom padding is applied; the top padding is not used.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = paddingValues.calculateBottomPadding())
            ) {
                // Seat keys are parsed as integers before sorting, so the order is numeric: "9"
                // comes before "10", unlike a string sort.
                if (shouldShowTabs) {

                    // 显示分组后的所有座位（按座位号升序）
                    val sortedSeats = viewModel.groupedCarts.toList().sortedWith { (seatNo1, _), (seatNo2, _) ->
                        // 尝试将座位号转换为整数进行排序
                        seatNo1.toInt().compareTo(seatNo2.toInt())
                    }

                    // 为每个座位创建一个 LazyListScope 块
                    sortedSeats.forEach { (seatNo, seatCarts) ->
                        // 每个座位的 Tab 作为一个独立的 item
                        item {
                            // A tab is selected when the current sale number equals its parsed
                            // seat number.
                            SeatTabView(
                                seatNo = seatNo,
                                isSelected = viewModel.getSaleNum().value == seatNo.toInt() // 用来判断是否选中
                            ) { // 点击 SeatTab 选择某座位，并更新选中序号
                                // Writing this state recomposes the tabs, so only the tapped seat
                                // shows as selected.
                                viewModel.getSaleNum().value = seatNo.toInt()
                            }
                        }

                        // 只有当座位有商品时，才创建一个商品列表
                        if (seatCarts.isNotEmpty()) {
                            // 然后为该座位下的每个商品创建一个 item
                            items(seatCarts.size) { index ->
                                val dataItem = seatCarts[index]
                                // The divider is left off the last item of each seat: with 3
                                // items, index 2 gives 3 == 3.
                                val isLastItem = seatCarts.size == index + 1
                                NewShopCartListItemView(dataItem, viewModel, showBottomDivider = !isLastItem)

                            }
                        } else {
                            // 如果一个座位是空的（没有商品），放一个空的 item
                            item {
                            }
                        }
                    }
                } else {
                    // 默认显示方式
                    items(
                        count = viewModel.getCartItems().size
                    ) { index ->
                        NewShopCartListItemView(
                            viewModel.getCartItems()[index],
                            viewModel
                        )
                    }
                }
            }
        }
    }
}
