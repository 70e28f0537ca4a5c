package com.fensaren.orderpin.main.view_model

import app.common.ui.ToastManager
import app.events2.EventModelFlow
import app.order.route.OrderHistoryNavigator
import app.order.route.OrderNavigator
import app.shift.ShopSettingsStore
import com.fensaren.data.shop.model.TimezoneInfoShopListItemModel
import com.fensaren.module_common.model.EventModel
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import shop.timezone.TimezoneSelectionState

/*
 * The names the workbench's code uses for members of other classes, pointed at the real ones.
 */

val OrderNavigator.instance: OrderNavigator
    get() = this

val OrderHistoryNavigator.instance: OrderHistoryNavigator
    get() = this

/** The main screen's event flow (page changes, shop refresh...). */
fun ToastManager.eventFlow(): MutableSharedFlow<EventModel> = eventFlow

fun EventModelFlow.eventModelFlow(): MutableSharedFlow<EventModel> = eventModelFlow

/** Whether the shop's PIN login is on (ShopSettingsStore.loadingState mirrors it, see LoginViewModel). */
val ShopSettingsStore.pinLoginShopInfo: MutableStateFlow<Boolean>
    get() = loadingState

// The shop selector's state as the workbench reads and sets it: hour = the picked shop's index,
// minute = the current shop's index, timezones = the company's shops.
var TimezoneSelectionState.expanded: Boolean
    get() = getExpanded()
    set(value) = setExpanded(value)

var TimezoneSelectionState.hour: Int
    get() = getHour()
    set(value) = setHour(value)

var TimezoneSelectionState.minute: Int
    get() = getMinute()
    set(value) = setMinute(value)

val TimezoneSelectionState.timezones: SnapshotStateList<TimezoneInfoShopListItemModel>
    get() = getTimezones()

/** Opens a main-screen page ("home", "cash drawer", ...). */
suspend fun ToastManager.postEvent(mainPage: String) = sendChangePageEvent(mainPage)

/** Opens a main-screen page; "web_page" with its URL. */
suspend fun ToastManager.sendEvent(mainPage: String, webPage: String? = null) = sendChangePageEvent(mainPage, webPage)

/** The PIN lock events (EventBusHolder.eventFlow). */
fun app.event.EventBusHolder.eventFlow(): MutableSharedFlow<EventModel> = eventFlow

/** The new shop's settings: its time zone. */
suspend fun app.util.DateFormatter.syncShopSettings(
    shopRepository: com.fensaren.data.shop.repository.ShopRepository,
    shopId: String
) = syncTimeZone(shopRepository, shopId)
