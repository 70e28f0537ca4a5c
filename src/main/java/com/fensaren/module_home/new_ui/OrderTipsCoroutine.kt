/*
 * Refreshes the home view model's pending, timeout and filter badge counts from an ongoing-order
 * model. A count becomes 0 when its day stamp, cached under a key for each shop, counts as a new
 * day.
 */
package com.fensaren.module_home.new_ui

import com.blankj.utilcode.util.Utils
import com.fensaren.data.order.model.OrderPinOngoingOrderListModel
import com.fensaren.project_common.cache.CacheStore

import app.util.DateFormatter
import app.common.util.ShopUtil

/**
 * Handles order notification tips.
 */
class OrderTipsCoroutine(
    private val model: OrderPinOngoingOrderListModel?,
    private val viewModel: HomeViewModel
) {
    suspend operator fun invoke() {
        val shopId = ShopUtil.getCurrentShopItem()?.shopId.orEmpty()
        // Putting the shop ID first keeps each shop's stored day apart.
        val handleOrderDayKey = shopId + "preference_key_handle_order_count_day"
        val handleOrderDay = CacheStore.getLong(Utils.getApp(), handleOrderDayKey, 0L)
        val isNewHandleDay = DateFormatter.isNewDay(handleOrderDay)

        val timeoutOrderDayKey = shopId + "preference_key_timeout_order_count_day"
        val timeoutOrderDay = CacheStore.getLong(Utils.getApp(), timeoutOrderDayKey, 0L)
        val isNewTimeoutDay = DateFormatter.isNewDay(timeoutOrderDay)
        if (model != null) {
            viewModel.pendingOrderCount.value = if (isNewHandleDay) 0 else (model.handle_order_count ?: 0)
            viewModel.timeoutOrderCount.value = if (isNewTimeoutDay) 0 else (model.timeout_order_count ?: 0)
            // If timeoutDays is missing, the filter badge count falls back to 60.
            viewModel.filterBadgeCount.value = model.timeoutDays ?: 60
        } else {
            // With no model, the current counts stay unless their day has rolled over, and then
            // they reset to 0.
            viewModel.pendingOrderCount.value = if (isNewHandleDay) 0 else viewModel.pendingOrderCount.value
            viewModel.timeoutOrderCount.value = if (isNewTimeoutDay) 0 else viewModel.timeoutOrderCount.value
        }
    }
}
