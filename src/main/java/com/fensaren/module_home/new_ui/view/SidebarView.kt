/*
 * Draws the home page's right-hand column of entries and the warning box shown when the shop's
 * settings are missing. SidebarView reads its visibility flags from HomeViewModel and answers taps
 * in one of two ways: New order and Tables write a string into the view model's pageSource, while
 * Bar tab and Gift card leave the home content as it is and navigate away. SidebarEntry draws
 * every entry as a row of the same size and look. FallbackView uses no view model.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.order.route.OrderNavigator
import app.router.ArouterNavigator
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_home.R
import com.fensaren.module_home.new_ui.HomeViewModel
import theme.AppColors
import theme.AppTypography

/**
 * The order centre's right-hand column: the entries the user may use (HomeViewModel's flags,
 * loaded with the page). New order and Tables switch the home content (pageSource) to the order
 * page or the table plan; Bar tab opens the bar tab list; Gift card starts a gift card sale.
 */
@Composable
fun SidebarView() {
    // viewModel() returns the HomeViewModel held by the nearest ViewModelStoreOwner, so the flags
    // read here and the pageSource written below belong to the same instance that any other
    // viewModel() call under that owner gets.
    val viewModel: HomeViewModel = viewModel()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.surfaceColor())
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // An entry whose flag is false is not composed at all, and it leaves no gap, because
        // spacedBy only puts space between the children that are actually emitted.
        if (viewModel.placeOrderVisible.value) {
            SidebarEntry(R.drawable.ic_home_order_type_dine_in, stringResource(R.string.home_new_order)) {
                // The entry only sets pageSource; what appears for "new_order" (or "new_tables"
                // below) depends on whatever reads pageSource.
                viewModel.pageSource.value = "new_order"
            }
        }
        if (viewModel.viewTableVisible.value) {
            SidebarEntry(R.drawable.ic_home_order_type_takeaway, stringResource(R.string.home_tables)) {
                viewModel.pageSource.value = "new_tables"
            }
        }
        if (viewModel.barTabOpen.value) {
            SidebarEntry(R.drawable.ic_home_order_type_bar_tab, stringResource(R.string.home_bar_tab)) {
                // The bar tab list is opened by its router path, and pageSource is left untouched.
                ArouterNavigator.build("/module_table/bar_tab_list_activity").navigation()
            }
        }
        if (viewModel.giftCardOpen.value) {
            SidebarEntry(R.drawable.ic_home_order_type_gift_card, stringResource(R.string.gift_card)) {
                // Only isGiftCard is set; every other field of the order parameters keeps its
                // default.
                OrderNavigator.openCommonOrder(EmptyPlaceOrderParamsModel(isGiftCard = true))
            }
        }
    }
}

/**
 * One fixed-height, full-width entry. The clickable modifier comes before padding, so the whole
 * rounded background, padding included, reacts to taps, without a ripple.
 */
@Composable
private fun SidebarEntry(icon: Int, text: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .background(AppColors.background(), RoundedCornerShape(8.dp))
            .clickableNoIndication { onClick() }
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon gets no content description because the text beside it names the entry.
        Image(painter = painterResource(icon), contentDescription = null, modifier = Modifier.size(24.dp))
        Text(text = text, style = AppTypography.boldStyle().copy(color = AppColors.primaryText()))
    }
}

/** Shown over the navigation bar while the shop's settings are not available. */
@Composable
fun FallbackView() {
    // Fills whatever space its parent gives it and centres one line of warning text in it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.warnBackground()),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(R.string.home_shop_settings_unavailable),
            style = AppTypography.bodyText().copy(color = AppColors.warnContent()),
        )
    }
}
