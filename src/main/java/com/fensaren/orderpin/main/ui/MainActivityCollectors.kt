package com.fensaren.orderpin.main.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.lifecycleScope
import app.fenvetix.state.FenveTixState
import app.ui.state.ScreenState
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ext.emitWithDebugLog
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emptyFlow

/*
 * The collectors MainActivity names, each the collector class that handles that flow (built with
 * the activity's lifecycleScope), so every flow reaches the handler written for it.
 */

/** "dish_list_auto_update" on AppWebSocketManager.dishListStateFlow: the menu is downloaded again. */
fun DishListEventCollector(activity: MainActivity) = DishListEventEmitter(activity.lifecycleScope, activity)

/** Printer permission results: open the printer settings page or reconnect the printers. */
internal fun EventCollector2(activity: MainActivity) = PrinterPermissionEventCollector(activity)

/** "event_to_login": the delivery login opens with the platforms that need it. */
internal val EventCollector3: FlowCollector<Any?> = DeliveryLoginEventCollector()

/** "OrderPin:Printer:LocalPrinter:Sync": the local printers are uploaded. */
internal fun EventCollector4(activity: MainActivity) = PrinterReloadCollector(activity)

/** "OrderPin:OperationSetting:Update": the operate setting is loaded again. */
internal fun EventCollector5(activity: MainActivity) = LoadingDismissCollector(activity, activity.lifecycleScope)

/** "OrderPin:PaymentSetting:Update". */
fun OrderEventResetCollector(activity: MainActivity) = OrderEventResetCollector(activity.lifecycleScope, activity)

/** Sub orders (OrderPin:NewOrder:SubOrder); the home and table pages handle them. */
fun TableCallEventResetCollector(activity: MainActivity) = TableCallEventResetCollector(activity.lifecycleScope, activity)

/** "OrderPin:CompanySetting:Update". */
fun ShiftEventResetCollector(activity: MainActivity) = ShiftEventResetCollector(activity.lifecycleScope, activity)

/** "OrderPin:TopUpRule:Update". */
fun ReceiptEventResetCollector(activity: MainActivity) = ReceiptEventResetCollector(activity.lifecycleScope, activity)

/** New delivery orders: the delivery setting is loaded again. */
fun AutoUpdateOffCollector(activity: MainActivity) = AutoUpdateOffEmitter(activity.lifecycleScope, activity)

/** "OrderPin:ExtraOptionList:Update": the extra options and extra needings are loaded again. */
fun FilterResetCollector(activity: MainActivity) = FilterResetEmitter(activity.lifecycleScope, activity)

/** "OrderPin:PinSupport:Update". */
fun EventCollector12(activity: MainActivity): FlowCollector<Any?> =
    MainActivityEventPendingReset(emptyFlow(), activity).Collector(activity.lifecycleScope, activity)

/** "OrderPin:DishesSetting:Update": the dish display setting is loaded again. */
fun EventCollector13(activity: MainActivity): FlowCollector<Any?> = FlowCollector { value ->
    if (value is String?) {
        activity.mainViewModel.updateDishDisplaySetting(false)
    }
}

/** "OrderPin:SMSSetting:Update". */
fun EventCollector14(activity: MainActivity): FlowCollector<Any?> =
    MainActivityUpdatePendingReset(emptyFlow(), activity).Collector(activity.lifecycleScope, activity)

/** "OrderPin:AutoPrintSetting:Update". */
fun EventCollector15(activity: MainActivity): FlowCollector<Any?> =
    MainActivityRequestPendingReset(emptyFlow(), activity).Collector(activity.lifecycleScope, activity)

/** "OrderPin:OnlineOrderStatusSetting:Update". */
fun EventCollector16(activity: MainActivity): FlowCollector<Any?> =
    MainActivityRefreshPendingReset(emptyFlow(), activity).Collector(activity.lifecycleScope, activity)

/** "OrderPin:FenveTix:Handle": the open pages reload their call-waiter records. */
fun EventCollector17(activity: MainActivity): FlowCollector<String> = FlowCollector { bizId ->
    FenveTixState.eventFlow.emitWithDebugLog(EventModel("call_waiter_update_record", bizId))
}

/** Quick-switch PIN login events. */
fun EventCollector18(activity: MainActivity) = QuickSwitchPinCollector(activity.lifecycleScope, activity)

/** The delivery platforms' service status (normal / abnormal). */
fun EventCollector19(activity: MainActivity) = DeliveryStatusCollector(activity.lifecycleScope)

/** Delivery tab opened / closed: the platforms' order polling starts / stops. */
internal fun DeliveryPollCollector1(activity: MainActivity) = DeliveryPollEventCollector(activity.lifecycleScope, activity)

/** VeltaLia account login status. */
internal fun DeliveryPollCollector2(activity: MainActivity) = DeliveryPollStatusCollector(activity.lifecycleScope, activity)

/** Shopee account login status. */
internal fun DeliveryPollCollector3(activity: MainActivity) = DeliveryMenuStatusCollector(activity.lifecycleScope, activity)

/** Delivery login prompts. */
internal val DeliveryPollCollector4: FlowCollector<Any?> = DeliveryLoginEventCollector()

/** GoFood (and later platforms') login status. */
fun DeliveryPollCollector5(activity: MainActivity) = DeliveryPollCollector(activity.lifecycleScope, activity)

/** Customer display: order entered / bill paid / bill closed. */
fun Screen2EventCollector1(activity: MainActivity) = RefreshScreen2EventCollector(activity.lifecycleScope, activity)

/** Customer display: the CRM customer logged out. */
fun Screen2EventCollector2(activity: MainActivity) = CrmLogoutEventCollector(activity.lifecycleScope, activity)

/** Customer display: its settings changed (cds_event_*), the display is drawn again. */
fun Screen2EventCollector3(activity: MainActivity) = ShopDataReloadCollector(activity.lifecycleScope, activity)

fun ShopChangeEventCollector(activity: MainActivity) = ShopChangeEventCollector(activity.lifecycleScope, activity)

fun CallerIdEventCollector(activity: MainActivity) = CallerIdEventEmitter(activity.lifecycleScope, activity)

fun ElectronicScaleEventCollector(activity: MainActivity) = ElectronicScaleEventCollector(activity.lifecycleScope, activity)

/** A USB device was attached: the scale reconnects. */
suspend fun ElectronicScaleEventCoroutine() = electronicScaleEventCoroutine()

/** A USB device was detached. */
suspend fun ElectronicScaleEventRetryCoroutine() = electronicScaleEventRetryCoroutine()

/** The customer display's page (0 idle, 1 order, 3 paid). */
val ScreenState.step: Int
    get() = currentStep()

fun ScreenState.setScreen(step: Int) = setStep(step)

fun ScreenState.screen(): Int = currentStep()
