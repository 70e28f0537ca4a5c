package com.fensaren.module_home.change_schedule.view_model

import android.content.Context
import app.common.util.MoneyFormatter
import app.common.util.ToastHelper
import app.common.util.UserPermissionUtil
import app.util.DateFormatter
import app.log.LogUtils
import com.fensaren.project_common.cache.CacheStore

/*
 * The helper calls of ShiftViewModel under the names it uses.
 */

fun ToastHelper.showFailure() = showFailureIcon()

/** Whether amounts are shown with the shop's currency formatting (MoneyFormatter.enabled). */
fun MoneyFormatter.getEnabled(): Boolean = enabled

/** Whether tips are shown; they follow the currency formatting switch (MoneyFormatter.enabled). */
fun MoneyFormatter.isTipEnabled(): Boolean = enabled

fun MoneyFormatter.currencySymbol(): String = currencySymbol

suspend fun CacheStore.saveValue(context: Context, key: String, value: String) = putString(context, key, value)

suspend fun CacheStore.saveLong(context: Context, key: String, value: Long) = putLong(context, key, value)

suspend fun CacheStore.readString(context: Context, key: String, defaultValue: String): String = getString(context, key, defaultValue)

suspend fun UserPermissionUtil.hasPermission(permission: String): Boolean = checkPermission(permission)

/** The app's own frames (com.fensaren.*) of the current call, at most 10. */
fun LogUtils.Companion.getStackTrace(): String = buildCallStack()

fun DateFormatter.isTwelveHourFormat(): Boolean = is12Hour()

fun DateFormatter.formatTime(millis: Long, pattern: String): String = format(millis, pattern)
