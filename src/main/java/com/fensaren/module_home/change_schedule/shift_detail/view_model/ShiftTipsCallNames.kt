package com.fensaren.module_home.change_schedule.shift_detail.view_model

import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import com.fensaren.data.shop.repository.ShopRepository

/*
 * The helper calls of the tips list under the names it uses.
 */

/** The shop's currency sign, e.g. "$". */
fun MoneyFormatter.getCurrencySign(): String = currencySign

/** The signed-in shop's id. */
suspend fun ShopUtil.getShopId2(shopRepository: ShopRepository): String = getShopId(shopRepository)

fun ToastHelper.showSuccess() = showSuccessRes()

fun ToastHelper.showFailure() = showFailureIcon()
