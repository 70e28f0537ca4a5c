package com.fensaren.orderpin.main.ui

import app.delivery.navigation.DeliveryNavigator
import app.ui.state.LeftPanelState
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.delivery.orderpin.model.SupportPlatform
import com.fensaren.module_checkout.ui.view.screen2.Screen2UiState
import com.fensaren.module_delivery.grab_food.background_poll.VeltaLiaBackgroundViewModel
import com.fensaren.module_delivery.shopee_food.poll.ShopeePollViewModel
import com.fensaren.orderpin.print.PrinterListManager
import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope

/*
 * The names MainActivity's collectors use for members of other classes, pointed at the real ones.
 */

/** The operate setting's collector as CollectEventBlock5 builds it. */
internal fun EventCollector5(scope: CoroutineScope, activity: MainActivity) = Collector(scope, activity)

fun PrinterListManager.Companion.getInstanceLazy(): PrinterListManager = instance

/** Opens the delivery login with the platforms of an "event_to_login" event. */
fun DeliveryNavigator.navigateToLogin(platforms: ArrayList<*>) =
    navigateToLogin(ArrayList(platforms.filterIsInstance<SupportPlatform>()))

/** Whether a CRM member is logged in on the customer display. */
fun LeftPanelState.setLoggedIn(loggedIn: Boolean) = setFlag(loggedIn)

/** The CRM member logged in on the customer display. */
fun LeftPanelState.userState(): MutableState<CustomerModel?> = customer

fun VeltaLiaBackgroundViewModel.startPolling() = startBackgroundPoll()

fun VeltaLiaBackgroundViewModel.stopPolling() = cancelAllPollTask()

fun ShopeePollViewModel.startPolling() = startBackgroundPoll()

fun ShopeePollViewModel.stopPolling() = cancelAllPollTasks()

/** The paid bill's quantity on the customer display. */
val Screen2UiState.quantity: MutableState<Int>
    get() = getQuantity()

/** Whether the order on the customer display is still loading. */
val order.detail.state.OrderDetailState.isLoading: Boolean
    get() = isLoading()

/** The order's cart on the customer display. */
val order.detail.state.OrderDetailState.cartItems
    get() = getCartItems()

/** The main screen is back in front: the sounds are made ready again. */
fun app.common.util.SoundUtils.Companion.resume() = initSounds()
