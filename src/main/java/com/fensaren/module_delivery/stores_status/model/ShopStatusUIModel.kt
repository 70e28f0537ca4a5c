/*
 * Turns a ShopStatus into display text and color, and carries the reopening time through
 * unchanged.
 */
package com.fensaren.module_delivery.stores_status.model

import androidx.compose.ui.graphics.Color
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.grab_food.constant.ShopStatus
import theme.AppColors

data class ShopStatusUIModel(
    val shopStatus: ShopStatus, // 当前状态
    val shopStatusRes: Int = when(shopStatus) {
        ShopStatus.Normal -> R.string.store_status_normal
        ShopStatus.Paused -> R.string.store_status_paused
        else -> R.string.store_status_closed
    },
    val shopStatusColorRes: Color = when(shopStatus) {
        ShopStatus.Normal -> AppColors.storeNormalColor()
        ShopStatus.Paused -> AppColors.storePausedColor()
        else -> AppColors.storeClosedColor()
    },
    val reopeningTime: String // 恢复营业时间
)
