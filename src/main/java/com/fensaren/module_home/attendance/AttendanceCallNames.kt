package com.fensaren.module_home.attendance

import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.event.EventBusHolder
import app.log.LogUtils
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.Flow

/*
 * The helper calls of the attendance screens under the names they use.
 */

/** ToastManager's page/event flow, as the attendance list asks for it. */
fun ToastManager.getEventFlow(): Flow<EventModel> = eventFlow

/** The app's own frames (com.fensaren.*) of the current call, at most 10. */
fun LogUtils.Companion.stackTrace(): String = buildCallStack()

/** The string resource [id] filled with [param]. */
fun StringResUtils.Companion.formatStringResource(id: Int, param: String): String = getFormattedString(id, param)

/** After a clock-off: the PIN lock screen is shown over the current page (lockScreen). */
suspend fun EventBusHolder.awaitReady() = lockScreen()

/** The shop's supplier id. */
suspend fun ShopUtil.getShopSupplierId(shopRepository: ShopRepository): String = getSupplierId(shopRepository)
