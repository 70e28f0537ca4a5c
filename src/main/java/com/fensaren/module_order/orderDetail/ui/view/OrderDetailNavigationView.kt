/*
 * Draws the order detail top bar and sends every way of leaving the page through one rule. The
 * three ways are system back, the bar's back arrow, and viewModel.backEvents. When confirmExit is
 * true, each sets viewModel.cancelEnabled, which shows a confirm dialog; otherwise the activity is
 * finished through finishPage. The dialog clears cancelEnabled whichever way it closes, and only
 * its confirm action finishes the page.
 */
package com.fensaren.module_order.orderDetail.ui.view

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.ActivityUtils
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_order.R
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import app.order.label.orderTypeLabel
import app.navigation.bar.HomeNavigationView
import kotlinx.coroutines.launch

@Composable
fun OrderDetailNavigationView(
    confirmExit: Boolean
) {
    val context = LocalContext.current
    val activity = context as Activity
    val viewModel: OrderDetailViewModel = viewModel()
    val scope = rememberCoroutineScope()
    
    // 捕获系统返回键
    BackHandler(enabled = confirmExit) {
        if (confirmExit) {
            viewModel.cancelEnabled.value = true
        }
    }
    
    // 根据订单类型获取相应的标签
    val label = if (viewModel.submitting.value) "" else (
        if (viewModel.orderDetail.value?.isBarTabOrder() == true) stringResource(R.string.bar_tab_bar_tab) 
        else orderTypeLabel(viewModel.orderType.value)
    )
    HomeNavigationView(
        title = label, 
        onBackClick = {
            if (confirmExit) {
                viewModel.cancelEnabled.value = true
            } else {
                finishPageSafely(activity, viewModel)
            }
        }
    )
    // The cart panel's header "<" (OrderDetailTopBar: viewModel.onBackClick) leaves as the arrow above does.
    LaunchedEffect(confirmExit) {
        viewModel.backEvents.collect {
            if (confirmExit) viewModel.cancelEnabled.value = true else finishPageSafely(activity, viewModel)
        }
    }
    
    // 退出确认弹窗
    if (viewModel.cancelEnabled.value) {
        val title = stringResource(id = R.string.bar_tab_notice)
        val content = stringResource(id = R.string.bar_tab_cart_has_dish_tips)
        NewCommonDialog(
            true,
            title = title,
            content = content,
            onConfirmListener = {
                viewModel.cancelEnabled.value = false
                scope.launch {
                    kotlinx.coroutines.delay(50)
                    finishPageSafely(activity, viewModel)
                }
            },
            onCancelListener = {
                viewModel.cancelEnabled.value = false
            },
            onDismissListener = {
                viewModel.cancelEnabled.value = false
            }
        )
    }
}

fun finishPage(activity: Activity, viewModel: OrderDetailViewModel) {
    // If the activity differs from ActivityUtils.getTopActivity(), finishToActivity runs first and finish is deferred by 1 ms on
    // viewModelScope. Otherwise the activity finishes at once.
    if (activity != ActivityUtils.getTopActivity()) {
        // With isIncludeSelf false, this closes the activities stacked above this one and keeps
        // it; the later finish is launched on viewModelScope rather than a composition scope.
        ActivityUtils.finishToActivity(activity, false, false)
        viewModel.viewModelScope.launch {
            kotlinx.coroutines.delay(1)
            activity.finish()
        }
    } else {
        activity.finish()
    }
}

/**
 * All three exit paths and the dialog's confirm action go through this wrapper.
 */
private fun finishPageSafely(activity: Activity, viewModel: OrderDetailViewModel) {
    finishPage(activity, viewModel)
}
