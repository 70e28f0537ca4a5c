/*
 * Builds the ordering screen as one Compose tree: a column with an optional navigation bar over a
 * row that holds the menu area and the cart view, with overlays and dialogs stacked above it in
 * the same Box. CommonOrderViewModel drives nearly every part, and OrderDetailViewModel supplies
 * order info to the header and receives the diner-count change. Each dialog appears when a state
 * flag on the view model is set, and its callbacks set that flag back to false. Because later Box
 * children draw over earlier ones, the order of the calls after the Column sets which overlay sits
 * on top.
 */
package com.fensaren.module_order.common_order

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ui.view.LoadingView
import com.fensaren.module_common.ui.view.dialog.CommonDialog
import com.fensaren.module_common.ui.view.dialog.CountPickerDialog
import com.fensaren.module_order.common.view.CommonOrderOverlay
import com.fensaren.module_order.common.view.CommonOrderSidebar
import com.fensaren.module_order.common.view.SelectDishAttrView
import com.fensaren.module_order.common.view.WeightInputDialog
import com.fensaren.module_order.common_order.view.CommonDishCategoryView
import com.fensaren.module_order.common_order.view.CommonDishListView
import com.fensaren.module_order.common_order.view.CommonOrderHeaderView
import com.fensaren.module_order.common_order.view.CommonOrderNavigationView
import com.fensaren.module_order.common_order.view.CommonOrderTableBody
import com.fensaren.module_order.common_order.view.shop_cart.CommonOrderShopCartView
import com.fensaren.module_order.manual_order.view.ChooseTableDialog
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import com.fensaren.module_order.orderDetail.ui.view.BarTabDialogView
import app.order.dialog.DishDisplaySettingDialog
import app.order.dialog.OrderActionBar
import app.order.dialog.OrderHeader
import app.order.dialog.SearchField
import quantity.QuantityDialog
import theme.AppColors
import progress.ProgressIndicator

@Composable
fun CommonOrderPage(hideNavigation: Boolean = false, activity: Activity? = null) {
    // Both lookups use the default key, so they return the instances held by the nearest
    // ViewModelStoreOwner and keep their state across recompositions.
    val viewModel = viewModel<CommonOrderViewModel>()
    val vm = viewModel<OrderDetailViewModel>()
    Box(contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.background()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When hideNavigation is true the bar is left out entirely, and the menu row starts at
            // the top.
            if (!hideNavigation) {
                CommonOrderNavigationView(viewModel.cartItems.isNotEmpty())
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives this column the width left after the unweighted cart view is
                // measured.
                Column(
                    modifier = Modifier.Companion.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // While submitting is set, the attribute picker replaces the whole menu area,
                    // but only if selectedCartItem is non-null; otherwise this area stays empty.
                    // The take-away flag comes from an exact match of orderType against
                    // "take-away".
                    if (viewModel.submitting.value) {
                        viewModel.selectedCartItem?.let { cartItem ->
                            SelectDishAttrView(
                                cartItem = cartItem,
                                viewModel = viewModel,
                                isTakeAwayOrder = viewModel.orderType == "take-away",
                            )
                        }
                    } else {
                        // The content is padded by the Scaffold's top padding, so the dish list
                        // starts below whichever top bar is shown.
                        Scaffold(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(AppColors.background()),
                            topBar = {
                                if (viewModel.errorVisible.value) {
                                    // While errorVisible is set, the table body takes the place of
                                    // the normal header.
                                    CommonOrderTableBody.show(viewModel = viewModel)
                                } else {
                                    CommonOrderHeaderView(
                                        viewModel = viewModel,
                                        diningNumber = viewModel.computeDiningNumber(),
                                        vm.orderInfo
                                    )
                                }
                            }
                        ) { paddingValues ->
                            Row(
                                modifier = Modifier.padding(top = paddingValues.calculateTopPadding()),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // Gift-card mode replaces both the category column and the dish
                                // list.
                                if (viewModel.isGiftCard) {
                                    CommonOrderGiftCardView(viewModel = viewModel)
                                } else {
                                    // Tapping a category passes its id to selectCategory, and the
                                    // current search keyword is passed in with the buttons.
                                    CommonDishCategoryView(
                                        buttons = viewModel.categoryList,
                                        searchKey = viewModel.searchKeyword.value,
                                        onButtonClick = { categoryId ->
                                            viewModel.selectCategory(categoryId)
                                        }
                                    )
                                    CommonDishListView.Content(viewModel = viewModel)
                                }
                            }
                        }
                    }
                }
                // The cart view sits outside the weighted column, so it stays on screen in both
                // the attribute-picker and menu modes.
                CommonOrderShopCartView(activity = activity)
            }
        }
        // Everything from here on is drawn over the page content because it comes after the Column
        // in the Box.
        CommonOrderOverlay(viewModel = viewModel)
        WeightInputDialog(viewModel = viewModel)
        CommonOrderSidebar(viewModel = viewModel)
        DishDisplaySettingDialog(
            extrasVisible = viewModel.extraPanelVisible,
            viewModel = viewModel,
        )
        // A null tabCount is shown as 1. Confirming stores the picked count in saleNumState and
        // closes the dialog.
        if (viewModel.paymentDialogShown.value) {
            val count = (viewModel.tabCount.value ?: 1)
            CountPickerDialog.show(
                count = count,
                onConfirm = { selectedCount ->
                    viewModel.saleNumState.value=selectedCount
                    viewModel.paymentDialogShown.value = false
                },
                onIncrement = {
                    if (viewModel.tabCount.value != null) {
                        // Increment works only when tabCount is non-null. For example, 3 becomes 4
                        // and then rebuildSeatCarts runs. When tabCount is null, the press does
                        // nothing even though the dialog shows 1.
                        viewModel.tabCount.value = viewModel.tabCount.value!! + 1
                        viewModel.rebuildSeatCarts()
                    }
                },
                onDismiss = { viewModel.paymentDialogShown.value = false }
            )
        }
        // Uses the same default of 1. The confirmed value goes to OrderDetailViewModel, not to
        // this view model, and both buttons close the dialog.
        if (viewModel.dialogVisible.value) {
            val count = (viewModel.tabCount.value ?: 1)

            QuantityDialog(
                value = count,
                label = viewModel.tableNum,
                onConfirm = { newValue ->
                    vm.changePeopleDiningNumber(newValue)
                    viewModel.dialogVisible.value = false
                },
                onCancel = {
                    viewModel.dialogVisible.value = false
                }
            )
        }

        OrderActionBar(viewModel.cartVisibleState, viewModel.cartItems, viewModel.isSplitEnabled(), viewModel)
        ProgressIndicator()
        // On confirm, the entered text is trimmed and stored, so " 12 " becomes "12". The flag is
        // then cleared, and only after that does launchRefresh run with the new text.
        SearchField(viewModel.preAuthInProgress2, viewModel.amountText.value, onConfirm = {
            viewModel.amountText.value = it.trim()
            viewModel.preAuthInProgress2.value = false
            viewModel.launchRefresh()
        })
        OrderHeader(viewModel)
        // Any non-blank statusText shows the loading view with that text. Empty or whitespace-only
        // text hides it.
        if (viewModel.statusText.value.isNotBlank())
            LoadingView(viewModel.statusText.value)
        if (viewModel.isLoading.value) {
            // groupBy keeps the order in which each group_id first appears and the order of tables
            // within each group, so the dialog shows one list per group.
            val tableGroups = viewModel.tableList
                .groupBy { it.group_id }
                .values.toList()

            ChooseTableDialog(
                tableGroups = tableGroups,
                initTableNum = viewModel.selectedTableNum.value ,
                onClearClick = {
                    viewModel.isLoading.value = false
                },
                onConfirmClick = { table ->
                    viewModel.isLoading.value = false
                    if (viewModel.isReady) {
                        // When isReady is set, only the selected-number state is written.
                        // Otherwise setTableNum is called. In both cases the table id is set
                        // afterwards, and a null table stores empty strings for both.
                        viewModel.selectedTableNum.value = table?.table_num ?: ""
                    } else {
                        viewModel.setTableNum(table?.table_num ?: "")
                    }
                    viewModel.setTableId(table?.table_id ?: "")
                },
            )
        }
        CommonDialog(showDialog = viewModel.shopVersionShown)
        BarTabDialogView(activity = activity, viewModel = viewModel)

    }
}

/** The new-order page; [isAlwaysShow] keeps its navigation bar shown. */
@Composable
fun CommonOrderPage(isAlwaysShow: Boolean) = CommonOrderPage(hideNavigation = !isAlwaysShow)
