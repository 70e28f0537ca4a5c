/*
 * Shows a two-page horizontal pager whose current page comes from the supplied pagerState, with
 * one SelectExtraView per page. Page 0 draws option extras using the view model's
 * selectedOptionExtras, discountCode and extraOptionMap plus the current option map. Page 1 draws
 * needing extras using needingExtras, tipAmount, extraNeedingMap and the needing map. Both pages
 * use the cart item's selected SKU index.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getSelectSkuIndex
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

class SelectExtraPagerLambda(
    private val pagerState: PagerState,
    private val viewModel: OrderBaseViewModel,
    private val shopCartModel: ShopCartModel,
    private val optionMapState: MutableState<Map<String, SnapshotStateList<Pair<Int, Int>>>>,
    private val needingMapState: MutableState<Map<String, SnapshotStateList<Pair<Int, Int>>>>
) {
    @OptIn(ExperimentalPagerApi::class)
    @Composable
    fun PagerContent(padding: PaddingValues) {
        // count is fixed at 2 to match the two when branches; any other page index would render
        // nothing.
        HorizontalPager(
            count = 2,
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            state = pagerState,
        ) { page ->
            when (page) {
                // Reading optionMapState.value inside composition makes this page recompose when a
                // new map is assigned.
                0 -> SelectExtraView(
                    viewModel,
                    shopCartModel.getSelectSkuIndex(),
                    viewModel.selectedOptionExtras,
                    viewModel.discountCode,
                    viewModel.extraOptionMap,
                    optionMapState.value,
                )

                1 -> SelectExtraView(
                    viewModel,
                    shopCartModel.getSelectSkuIndex(),
                    viewModel.needingExtras,
                    viewModel.tipAmount,
                    viewModel.extraNeedingMap,
                    needingMapState.value
                )
            }
        }
    }
}
