/*
 * Renders the order-search screen: a fixed-height header holding a search bar and a cancel button,
 * above the order list. Both composables call viewModel<HomeViewModel>(), which returns the
 * instance scoped to the nearest ViewModelStoreOwner, so the header and the list share keyword and
 * paging state when they sit under the same owner. Pressing done in the search bar asks the view
 * model to refresh the search, and cancel clears the keyword. HomeOrderSearchView registers the
 * current search paging items with the view model before composing the header and the list.
 */
package com.fensaren.module_home.new_ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import com.fensaren.module_common.ext.clickAction
import com.fensaren.module_common.ext.withDefaults
import com.fensaren.module_home.R
import com.fensaren.module_home.new_ui.HomeViewModel
import app.ui.button.CommonSearchBar
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun HomeOrderSearchHeaderView() {
    val viewModel = viewModel<HomeViewModel>()
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .background(AppColors.headerBackground())
            .padding(horizontal = 20.dp),
        contentAlignment = Alignment.Center
    ) {
        // The bar is bound to viewModel.keyword, so typing writes straight into that state. A
        // search is only started from onDone, not on each keystroke.
        CommonSearchBar(
            hint = stringResource(R.string.table_number_meal_number),
            width = 620.dp,
            value = viewModel.keyword,
            onDone = {
                viewModel.refreshSearchOrder()
            }
        )
        // Aligned to CenterEnd inside the same Box as the centered 620dp search bar. widthIn(min =
        // 100.dp) lets the button grow with its label but never shrink below 100dp.
        Box(
            modifier = Modifier
                .height(40.dp)
                .widthIn(min = 100.dp)
                .clip(AppShapes.buttonShape())
                .background(AppColors.cancelButtonBackground())
                .align(Alignment.CenterEnd)
                .clickAction {
                    // Emptying keyword also clears the search bar, since both use the same state.
                    // Refreshing is reset as well, but no new search is started here.
                    viewModel.keyword.value = ""
                    viewModel.refreshing.value = false
                },
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_home_search_cancel),
                    contentDescription = null,
                    modifier = Modifier.height(20.dp)
                )
                Text(
                    text = stringResource(id = R.string.common_cancel),
                    style = AppTypography.buttonText().copy(
                        color = AppColors.cancelButtonText()
                    )
                )
            }
        }
    }
}

@Composable
fun HomeOrderSearchView() {
    val viewModel = viewModel<HomeViewModel>()
    // If searchPagingFlow is null, searchItem is null too, and that null is what gets passed on
    // below.
    val searchItem = viewModel.searchPagingFlow?.collectAsLazyPagingItems()
    // This runs on every recomposition, so the view model always holds the items collected from
    // the current flow, or null.
    viewModel.setSearchPagingItems(searchItem)
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize().withDefaults(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            HomeOrderSearchHeaderView()
            HomeOrderListView(true)
        }
    }
}
