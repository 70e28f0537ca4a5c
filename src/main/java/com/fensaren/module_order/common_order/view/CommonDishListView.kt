/*
 * Renders the order screen's dish grid from an OrderBaseViewModel. While dishes load it shows only
 * a spinner; otherwise it shows a pull-to-refresh area with an optional stock-filter hint and then
 * either an empty view or a grid of dish cards. A remembered Boolean drives a single-button tip
 * dialog, read and written through isShown, setShown and updateShown, and a card's add action can
 * turn it on. Card taps run in a coroutine that checks pre-auth paying, stock status and order
 * origin before passing the index to the view model.
 */
package com.fensaren.module_order.common_order.view

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.rememberCoroutineScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.dish.model.isBigStyle
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonCircleLoading
import com.fensaren.module_common.ui.view.commonSwipeRefresh
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view.DishListUpdatedView
import com.fensaren.module_order.common.view.EmptyOrderView
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_printer.printer.job.ui.PrintFailTips
import app.common.util.ToastHelper
import theme.AppColors
import theme.AppTypography
import kotlinx.coroutines.launch

@SuppressLint("RememberReturnType")
@Composable
fun CommonDishListView(viewModel: OrderBaseViewModel) {
    // Card callbacks run outside composition, so the add flow launches on this scope, which is
    // tied to this composable's lifetime.
    val scope = rememberCoroutineScope()
    // Visibility flag for the tip dialog, kept across recompositions by remember; Compose redraws
    // the dialog when its value changes.
    val shown = remember { mutableStateOf(false) }
    DishListUpdatedView(viewModel)
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(color = AppColors.backgroundColor()),
        contentAlignment = Alignment.Center,
    ) {
        // Tip dialog shown when a dish is added to an online-ordering order
        NewCommonDialog(
            shown = isShown(shown),
            arrangement = NewButtonArrangement.Single,
            title = StringUtils.getString(R.string.bar_tab_tips),
            content = StringUtils.getString(R.string.add_dish_tips),
            dismiss = { updateShown(shown, false) },
            confirm = { updateShown(shown, false) },
        )

        // The grid and its state exist only in the else branch. Each loading phase therefore drops
        // the remembered grid state, and the list starts again from the top.
        if (viewModel.isDishLoading) {
            CommonCircleLoading()
        } else {
            val state = rememberLazyGridState()
            // The refresh first marks the shared state store as loading so the indicator shows,
            // then asks the view model to reload dishes from the network.
            commonSwipeRefresh(
                uiStateStore = viewModel.stateStore,
                listState = state,
                onRefresh = {
                    viewModel.stateStore.setLoading(true)
                    viewModel.forceUpdateDishDataFromNet()
                },
            ) {
                Column(
                    modifier =
                        Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Only these two sale_status values add a centered hint row. "all", any other
                    // value, or a null dishSetting adds nothing here.
                    when (viewModel.dishSetting?.sale_status) {
                        "only_in_stock" -> {
                            Text(
                                text = stringResource(id = R.string.only_show_in_stock),
                                modifier =
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(top = 10.dp)
                                        .clickableNoIndication {},
                                textAlign = TextAlign.Center,
                                style = AppTypography.bodyStyle().copy(color = AppColors.tipTextColor()),
                            )
                        }
                        "only_out_of_stock" -> {
                            Text(
                                text = stringResource(id = R.string.only_show_out_of_stock),
                                modifier =
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(top = 10.dp)
                                        .clickableNoIndication {},
                                textAlign = TextAlign.Center,
                                style = AppTypography.bodyStyle().copy(color = AppColors.tipTextColor()),
                            )
                        }
                    }
                    // The empty view needs both an empty list and payingState true. An empty list
                    // while payingState is false still falls through to PrintFailTips and a grid
                    // with zero items.
                    if (viewModel.dishListState.isEmpty() &&
                        viewModel.payingState.value
                    ) {
                        EmptyOrderView(
                            padding = PaddingValues(0.dp),
                            drawableRes = R.drawable.ic_empty_normal,
                            message =
                                stringResource(id = R.string.order_no_matching_product),
                        )
                    } else {
                        PrintFailTips()
                        // Column count comes from the setting: big style gives 4, any other style
                        // gives 5, and a null dishSetting gives 4.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(viewModel.dishSetting?.let { setting ->
                                if (setting.isBigStyle()) {
                                    4
                                } else {
                                    5
                                }
                            } ?: 4),
                            modifier =
                                Modifier
                                    .fillMaxSize()
                                    .background(color = AppColors.backgroundColor())
                                    .clickableNoIndication {},
                            state = state,
                            contentPadding =
                                PaddingValues(
                                    start = 20.dp,
                                    top = if (viewModel.dishSetting?.sale_status == "all") 10.dp else 0.dp,
                                    end = 10.dp,
                                    bottom = 20.dp,
                                ),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            // Items are addressed by index. The sold count for each card is looked
                            // up in saleNums by dish id, and a dish with no entry shows 0.
                            items(viewModel.dishListState.size) { index ->
                                val entity: DishModelEntity = viewModel.dishListState[index]
                                // The arguments are passed by position, the entity itself at two
                                // places. The first lambda records the tapped dish id and the
                                // second runs the add flow.
                                Card(
                                    viewModel,
                                    entity,
                                    entity.img,
                                    entity.name,
                                    entity.sale_price_display,
                                    viewModel.saleNums[entity.id] ?: 0,
                                    entity.stock_status,
                                    viewModel.dishSetting,
                                    entity.color_piece,
                                    entity,
                                    {
                                        // The lambda runs later than composition, when the list
                                        // may have changed. It therefore rechecks the captured
                                        // index and reads the current item instead of the captured
                                        // entity.
                                        if (index < viewModel.dishListState.size && index >= 0) {
                                            val dishModelEntity = viewModel.dishListState[index]
                                            // Stores the dish id in the view model's versionName
                                            // state.
                                            viewModel.versionName.value = dishModelEntity.id
                                        }
                                    },
                                    {
                                        scope.launch {
                                            // While the order's bar-tab pre-authorisation is
                                            // paying, the add is refused with a toast and nothing
                                            // else happens.
                                            if (viewModel.orderDetailState.value.barTabPreAuthPaying()) {
                                                ToastHelper.instance.showInfoRes(R.string.bar_tab_can_not_operation)
                                            } else {
                                                // A dish marked "out_of_stock_today" is ignored
                                                // silently, with no toast. Any other status value
                                                // continues.
                                                if (entity.stock_status.equals("out_of_stock_today").not()) {
                                                    // For an "online_ordering" order the tip dialog
                                                    // opens instead of adding the dish. Orders of any
                                                    // other origin pass the index to pendingItem.
                                                    if (viewModel.orderDetailState.value?.origin == "online_ordering") {
                                                        updateShown(shown, true)
                                                    } else {
                                                        viewModel.pendingItem(viewModel, index)
                                                    }
                                                }
                                            }
                                        }
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Reads the flag. Because it reads state.value, the caller's composition subscribes to later
 * changes.
 */
fun isShown(state: MutableState<Boolean>): Boolean = state.value

fun setShown(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    // Writing the MutableState schedules recomposition of every composable that read it, here the
    // dialog.
    state.value = value
}

fun updateShown(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    // Delegates to setShown unchanged. Callers in this file use this name both to open and to
    // close the dialog.
    setShown(state, value)
}

/** The dish list, reached as CommonDishListView.Content. */
object CommonDishListView {
    @Composable
    fun Content(viewModel: OrderBaseViewModel) = CommonDishListView(viewModel)
}
