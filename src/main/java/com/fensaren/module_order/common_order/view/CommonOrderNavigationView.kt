/*
 * Draws the order page's top bar and decides how the page is left. The system back key and the
 * bar's back button both either raise the view model's cancelEnabled flag, when confirmOnExit is
 * true, or call finishPage directly. That flag shows a confirm dialog whose negative button clears
 * it and finishes the page. finishPage either sends a home-page change event or finishes the
 * hosting CommonOrderActivity.
 */
package com.fensaren.module_order.common_order.view

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import app.datacache.OrderTypeLabels
import app.navigation.bar.HomeNavigationView
import com.blankj.utilcode.util.ActivityUtils
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_order.R
import com.fensaren.module_order.common_order.CommonOrderActivity
import com.fensaren.module_order.common_order.CommonOrderViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import navigation.PageEvents

@Composable
fun CommonOrderNavigationView(confirmOnExit: Boolean) {
    val commonOrderViewModel: CommonOrderViewModel = viewModel()
    val context = LocalContext.current as Activity
    val coroutineScope = rememberCoroutineScope()
    // System back is always consumed here; with confirmOnExit false it finishes the page.
    BackHandler {
        if (confirmOnExit) {
            // Only raises the flag; the dialog further down reads it on the next recomposition and
            // does the finishing.
            commonOrderViewModel.cancelEnabled.value = true
        } else {
            finishPage(context, commonOrderViewModel)
        }
    }
    // Empty while submitting, so no label shows during submission; otherwise the gift card string
    // wins over the order-type label.
    val title =
        if (commonOrderViewModel.submitting.value) ""
        else if (commonOrderViewModel.isGiftCard) stringResource(R.string.gift_card) else OrderTypeLabels.orderTypeLabel(
            commonOrderViewModel.orderType
        )
    HomeNavigationView(
        title = title,
        backFun = {
            if (confirmOnExit) {
                commonOrderViewModel.cancelEnabled.value = true
            } else {
                finishPage(context, commonOrderViewModel)
            }
        }
    )
    if (commonOrderViewModel.cancelEnabled.value) NewCommonDialog(
        isShow = true, title = stringResource(R.string.bar_tab_notice), content = stringResource(
            R.string.bar_tab_cart_has_dish_tips
        ), negativeText = stringResource(R.string.bar_tab_yes), positiveText = stringResource(
            R.string.bar_tab_no
        ), onNegativeClick = {
            commonOrderViewModel.cancelEnabled.value = false
            coroutineScope.launch {
                // Clears the flag first and waits 50 ms, so the dialog has left the composition
                // before the page is finished.
                delay(50)
                finishPage(context, commonOrderViewModel)
            }
        }, onPositiveClick = {
            commonOrderViewModel.cancelEnabled.value = false
        }, onDismiss = {
            commonOrderViewModel.cancelEnabled.value = false
        })
}

fun finishPage(
    activity: Activity, commonOrderViewModel: CommonOrderViewModel
) {
    // Embedded in the home page (CommonOrderFragment on the main screen): the home content goes back
    // to the order centre instead.
    if (activity !is CommonOrderActivity) {
        commonOrderViewModel.viewModelScope.launch { PageEvents.sendChangeHomePageEvent() }
        return
    }
    // When other activities sit above this one, those are closed first (the two false flags keep
    // this activity and skip the animation).
    if (activity != ActivityUtils.getTopActivity()) {
        ActivityUtils.finishToActivity(activity, false, false)
        commonOrderViewModel.viewModelScope.launch {
            // The one-millisecond pause defers this finish to a later dispatch, after
            // finishToActivity has run.
            delay(1)
            activity.finish()
        }
    } else {
        activity.finish()
    }
}
