/*
 * Hosts the Compose home page and routes many app-wide event flows into per-event collector
 * objects. The call order starts in onCreate, which registers the login and home view models as
 * lifecycle observers. initData then starts the view models, prepares the reminder sound and sets
 * the delivery filter. collectEvent launches one coroutine per flow in the fragment's
 * lifecycleScope, and each handler builds a fresh collector from the fragment and that scope and
 * forwards the event to it. The companion lets code outside the class reach the private view
 * models and player.
 */
package com.fensaren.module_home.new_ui

import account.AccountManager
import android.media.MediaPlayer
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import appevent.EventFlowHolder2
import appstate.AppStateHolder
import app.fenvetix.state.FenveTixState
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.export_db.entity.CustomData
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel
import com.fensaren.module_home.call_waiter.FenveTixViewModel
import com.fensaren.module_home.change_schedule.getoff.GetOffStatViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.module_login.LoginViewModel
import app.common.ui.ToastManager
import dagger.hilt.android.AndroidEntryPoint
import eventbus.EventBusHolder
import app.events2.EventModelFlow
import app.events2.SelectionEventFlow
import app.event.holder.DualEventFlowHolder
import eventholder.EventFlowHolder
import app.event.holder.EventFlowRelay
import app.events.EventBus
import veltalia.VeltaLiaAccountState
import kotlinx.coroutines.launch
import app.navigation.bar.HomeNavigationHelper
import app.events3.OrderEvents
import platform.DeliveryLoginState
import platform.PlatformAccountRules
import app.websocket.AppWebSocketManager

@AndroidEntryPoint
@Route(path = "/module_home/new_home_page")
class HomeFragment : Hilt_HomeFragment() {
    /**
     * Each view model is scoped to this fragment and created lazily on first access. homeViewModel
     * and loginViewModel are first touched in onCreate, and the rest in initData.
     */
    private val homeViewModel: HomeViewModel by viewModels()
    private val shiftViewModel: ShiftViewModel by viewModels()
    private val getOffStatViewModel: GetOffStatViewModel by viewModels()
    private val fenveTixViewModel: FenveTixViewModel by viewModels()
    private val loginViewModel: LoginViewModel by viewModels()
    private val deliveryOrderListViewModel: DeliveryOrderListViewModel by viewModels()
    private val deliveryAccountViewModel: DeliveryAccountViewModel by viewModels()

    /**
     * Created at construction in the idle state. playNewOrderReminder loads and prepares it, and
     * onDestroy releases it, after which it cannot be used again.
     */
    private val mediaPlayer = MediaPlayer()

    // Guards against collecting the event flows more than once
    private var eventsCollected = false

    @Composable
    override fun SetContent() {
        // The child fragment manager is passed so the page can host fragments nested inside this
        // one.
        HomePage(childFragmentManager)
    }

    /**
     * The base implementation runs first. The flag makes the body run once per fragment instance:
     * the collectors live in the fragment's lifecycleScope, so a second call would add a duplicate
     * collector to every flow, and each event would then be handled twice.
     */
    override fun collectEvent() {
        super.collectEvent()

        if (eventsCollected) return
        eventsCollected = true

        // Every coroutine launched here is cancelled when the fragment is destroyed, which ends
        // its collect loop.
        lifecycleScope.launch {
            EventBusHolder.events.collect { event ->
                handleEventBusEvent(event)
            }
        }

        // Collection pauses while the lifecycle is below CREATED. The same flow is also collected
        // by observeAttendanceEvents, observeCallerIdEvents, observeShiftEvents and
        // observeShopChangeEvents, each with its own handler.
        lifecycleScope.launchWhenCreated {
            ToastManager.eventFlow.collect { event ->
                handleToastEvent(event)
            }
        }

        lifecycleScope.launch {
            SelectionEventFlow.selectionEvents.collect { event ->
                handleSelectionEvent(event)
            }
        }

        lifecycleScope.launch {
            OrderEvents.events.collect { event ->
                handleOrderEvent(event)
            }
        }

        lifecycleScope.launch {
            // Each flow from AppWebSocketManager gets its own coroutine, so a slow handler on one
            // flow does not hold up the others.
            AppWebSocketManager.orderUpdateFlow.collect { order ->
                handleOrderUpdate(order)
            }
        }

        lifecycleScope.launch {
            AppWebSocketManager.newOrderDeliveryFlow.collect { eventData ->
                handleNewOrderDelivery(eventData)
            }
        }

        lifecycleScope.launch {
            AppWebSocketManager.onlineOrderFlow.collect { order ->
                handleOnlineOrder(order)
            }
        }

        lifecycleScope.launch {
            AppWebSocketManager.selfDeliveryFlow.collect { eventData ->
                handleSelfDelivery(eventData)
            }
        }

        lifecycleScope.launch {
            AppWebSocketManager.selfPickupFlow.collect { eventData ->
                handleSelfPickup(eventData)
            }
        }

        lifecycleScope.launch {
            AppWebSocketManager.dineInOrderFlow.collect { order ->
                handleDineInOrder(order)
            }
        }

        lifecycleScope.launch {
            AppWebSocketManager.fenveTixNotifyFlow.collect { data ->
                handleFenveTixNotify(data)
            }
        }

        lifecycleScope.launch {
            AppWebSocketManager.fenveTixHandleFlow.collect { data ->
                handleFenveTixHandle(data)
            }
        }

        lifecycleScope.launch {
            FenveTixState.events.collect { event ->
                handleFenveTixState(event)
            }
        }

        lifecycleScope.launch {
            AppWebSocketManager.subOrderFlow.collect { order ->
                handleSubOrder(order)
            }
        }

        // Like the collectors above, these run in the fragment's lifecycle scope: the guard above
        // launches them only once, so a view-scoped collector would end with the first view.
        lifecycleScope.launch {
            AppStateHolder.foregroundFlow.collect { event ->
                handleForegroundState(event)
            }
        }

        lifecycleScope.launch {
            AppStateHolder.visibleFlow.collect { event ->
                handleVisibleState(event)
            }
        }

        lifecycleScope.launch {
            EventFlowHolder2.events.collect { event ->
                handleAppEvent(event)
            }
        }

        // These helpers launch further collectors. They are reached only through the guarded path
        // above, so they too are launched once.
        observeShopChangeEvents()
        observeCallerIdEvents()
        observeAttendanceEvents()
        observeShiftEvents()
        observeStoreManageEvents()
        observePlatformEvents()
        observeVeltaLiaEvents()
        observeShopeeFoodEvents()
        observeGoFoodEvents()
        observeDeliveryLogin()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering the view models as observers lets them receive this fragment's lifecycle
        // callbacks from this point on.
        lifecycle.addObserver(loginViewModel)
        lifecycle.addObserver(homeViewModel)
    }

    override fun initData() {
        super.initData()

        // The callback passed to initQuickSwitch resets the shift view model's attendance mode to
        // 0.
        loginViewModel.initQuickSwitch {
            shiftViewModel.setAttendanceMode(0)
        }

        homeViewModel.initPage()
        // Only loads and prepares the sound; nothing here starts playback.
        playNewOrderReminder()
        fenveTixViewModel.initData()
        shiftViewModel.initData()
        deliveryAccountViewModel.loadDeliverySetting()

        // Waits until the fragment is resumed before reading the login status. The filter is
        // enabled only when checkPlatformLoginStatus returns false; if it returns true, the filter
        // is turned off.
        lifecycleScope.launchWhenResumed {
            deliveryOrderListViewModel.setFilterEnabled(!deliveryOrderListViewModel.checkPlatformLoginStatus())
        }

        deliveryOrderListViewModel.initPage(false, true)
    }

    /**
     * firstResume comes from the base class, so the refresh below is skipped on the first resume,
     * when initData has just loaded the same data.
     */
    override fun onResume() {
        if (!firstResume) {
            // When the caller-id flag is set, this resume only clears the flag and skips the
            // refresh. The next resume refreshes as usual.
            if (HomeNavigationHelper.callerIdPortFlag) {
                HomeNavigationHelper.callerIdPortFlag = false
                // super.onResume must run on every path, or Fragment throws
                // SuperNotCalledException; this is why the early return calls it first.
                super.onResume()
                return
            }
            lifecycleScope.launch {
                // The resume event is emitted into the same flow this fragment collects, so the
                // collectors launched in collectEvent and the observe helpers receive it too. The
                // reloads below run after the emit returns.
                ToastManager.eventFlow.emit(EventModel("main_event_resume_data"))
                deliveryAccountViewModel.loadDeliverySetting()
                deliveryOrderListViewModel.refreshDeliveryList()
            }
        }
        super.onResume()
    }

    override fun onDestroy() {
        // Releasing frees the player's native resources before the base teardown runs.
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * A separate coroutine on ToastManager.eventFlow, so attendance handling runs independently of
     * the other collectors of that flow.
     */
    private fun observeAttendanceEvents() {
        lifecycleScope.launch {
            ToastManager.eventFlow.collect { event ->
                handleAttendanceEvent(event)
            }
        }
    }

    private fun observeCallerIdEvents() {
        lifecycleScope.launch {
            ToastManager.eventFlow.collect { event ->
                handleCallerIdEvent(event)
            }
        }
    }

    /**
     * Delivers DeliveryLoginState values from PlatformAccountRules to the delivery-login
     * collector.
     */
    private fun observeDeliveryLogin() {
        lifecycleScope.launch {
            PlatformAccountRules.loginFlow.collect { status ->
                handleDeliveryLoginStatus(status)
            }
        }
    }

    private fun observeGoFoodEvents() {
        lifecycleScope.launch {
            EventBus.events.collect { event ->
                handleGoFoodEvent(event)
            }
        }
    }

    /**
     * Two independent coroutines: one for VeltaLia events and one for VeltaLia account state
     * strings.
     */
    private fun observeVeltaLiaEvents() {
        lifecycleScope.launch {
            EventFlowHolder.events.collect { event ->
                handleVeltaLiaEvent(event)
            }
        }
        lifecycleScope.launch {
            VeltaLiaAccountState.events.collect { state ->
                handleVeltaLiaState(state)
            }
        }
    }

    /**
     * Only the primary stream of DualEventFlowHolder is collected here.
     */
    private fun observePlatformEvents() {
        lifecycleScope.launch {
            DualEventFlowHolder.primaryEvents.collect { event ->
                handlePlatformActionEvent(event)
            }
        }
    }

    /**
     * As with VeltaLia, events and login-status strings are collected in separate coroutines.
     */
    private fun observeShopeeFoodEvents() {
        lifecycleScope.launch {
            EventFlowRelay.events.collect { event ->
                handleShopeeFoodEvent(event)
            }
        }
        lifecycleScope.launch {
            AccountManager.events.collect { status ->
                handleShopeeFoodState(status)
            }
        }
    }

    private fun observeStoreManageEvents() {
        // Like the toast collector in collectEvent, this one pauses while the lifecycle is below
        // CREATED.
        lifecycleScope.launchWhenCreated {
            EventModelFlow.eventModelFlow.collect { event ->
                handleStoreManageEvent(event)
            }
        }
    }

    // Loads and prepares the new-order reminder sound
    private fun playNewOrderReminder() {
        // A detached fragment has no context, so the call silently does nothing. The asset
        // descriptor is closed by use once setDataSource has copied its offset and length, and
        // prepare runs after that. openFd works only for assets stored uncompressed. Any failure
        // is printed and swallowed, which leaves the player unprepared.
        context?.let { safeContext ->
            try {
                safeContext.assets.openFd("new_order_reminder.mp3").use { afd ->
                    mediaPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                }
                mediaPlayer.prepare()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Another independent collector on ToastManager.eventFlow, this one for shift handling.
     */
    private fun observeShiftEvents() {
        lifecycleScope.launch {
            ToastManager.eventFlow.collect { event ->
                handleShiftEvent(event)
            }
        }
    }

    /**
     * Another independent collector on ToastManager.eventFlow, this one for shop-change handling.
     */
    private fun observeShopChangeEvents() {
        lifecycleScope.launch {
            ToastManager.eventFlow.collect { event ->
                handleShopChangeEvent(event)
            }
        }
    }

    /**
     * Each handler builds a new collector for every event, so collectors keep no state between
     * events. Anything lasting must live in the fragment or its view models, which are passed in
     * along with lifecycleScope.
     */
    private suspend fun handleEventBusEvent(event: EventModel) = QuickSwitchEventCollector(this, lifecycleScope).emit(event)

    private suspend fun handleToastEvent(event: EventModel) = HomeEventCollector(this).emit(event)

    private suspend fun handleSelectionEvent(event: Boolean) = HomeFragmentCollectEventInlined2Collector(lifecycleScope, this).emit(event)

    private suspend fun handleOrderEvent(event: EventModel) = CheckoutSuccessEmitter(lifecycleScope, this).emit(event)

    private suspend fun handleOrderUpdate(order: String) = OrderPinEventEmitter(lifecycleScope, this).emit(order)

    private suspend fun handleNewOrderDelivery(eventData: String) = RestartTimerEmitter(lifecycleScope, this).emit(eventData)

    private suspend fun handleOnlineOrder(order: String) = RestartTimerEmitterAlt(lifecycleScope, this).emit(order)

    private suspend fun handleSelfDelivery(eventData: String) = RestartTimerEmitterNoPin(lifecycleScope, this).emit(eventData)

    private suspend fun handleSelfPickup(eventData: String) = CollectSelfPickupEvent.EventCollector(lifecycleScope, this).emit(eventData)

    private suspend fun handleDineInOrder(order: String) = CollectDineInOrderEvent.EventCollector(lifecycleScope, this).emit(order)

    private suspend fun handleFenveTixNotify(data: String) = StringEventCollector(this, lifecycleScope).emit(data)

    private suspend fun handleFenveTixHandle(data: String) = EventRefreshCollector(this, lifecycleScope).emit(data)

    private suspend fun handleFenveTixState(event: EventModel) = WaiterUpdateCollector(this, lifecycleScope).emit(event)

    private suspend fun handleSubOrder(order: CustomData) = CustomDataCollector(this, lifecycleScope).emit(order)

    private suspend fun handleForegroundState(event: Boolean) = HomeFragmentCollectEventInlined14Collector(lifecycleScope, this).emit(event)

    /**
     * Visibility changes are collected but deliberately ignored, so values from visibleFlow have
     * no effect.
     */
    private fun handleVisibleState(event: Boolean) {}

    private suspend fun handleAppEvent(event: EventModel) = HomeFragmentCollectEventInlined16Collector(lifecycleScope, this).emit(event)

    private suspend fun handleAttendanceEvent(event: EventModel) = AttendanceEventCollector(this, lifecycleScope).emit(event)

    private suspend fun handleCallerIdEvent(event: EventModel) = CallerIdEventCollector(this, lifecycleScope).emit(event)

    private suspend fun handleDeliveryLoginStatus(status: DeliveryLoginState) = DeliveryLoginCollector(this, lifecycleScope).emit(status)

    private suspend fun handleGoFoodEvent(event: String) = CollectGoFoodEventLambda.CollectGoFoodEventCollector(lifecycleScope, this).emit(event)

    /**
     * A VeltaLia event goes to two collectors in order: first the service-status emitter, then the
     * same collector type that handles EventFlowHolder2 app events. A throw in the first stops the
     * second.
     */
    private suspend fun handleVeltaLiaEvent(event: EventModel) { listOf(VeltaLiaServiceStatusEmitter(lifecycleScope, this), HomeFragmentCollectEventInlined16Collector(lifecycleScope, this)).forEach { it.emit(event) } }

    private suspend fun handleVeltaLiaState(state: String) = VeltaLiaAccountStateEmitter(lifecycleScope, this).emit(state)

    private suspend fun handlePlatformActionEvent(event: EventModel) = PlatformEventCollector(lifecycleScope, this).emit(event)

    private suspend fun handleShopeeFoodEvent(event: EventModel) = ShopeeFoodEventCollector(lifecycleScope, this).emit(event)

    private suspend fun handleShopeeFoodState(status: String) = ShopeeFoodLoginStatus.ShopeeFoodEventCollector(lifecycleScope, this).emit(status)

    /**
     * Unlike most handlers, SettingEventCollector receives only the fragment and no coroutine
     * scope.
     */
    private suspend fun handleStoreManageEvent(event: EventModel) = SettingEventCollector(this).emit(event)

    private suspend fun handleShiftEvent(event: EventModel) = ShiftEventCollector(lifecycleScope, this).emit(event)

    private suspend fun handleShopChangeEvent(event: EventModel) = ShopChangeEventCollector(lifecycleScope, this).emit(event)

    /**
     * These accessors expose the private view models and player, so code outside the class can
     * reach the same instances the fragment uses.
     */
    companion object {
        /** The fragment's HomeViewModel, for the event collectors. */
        fun homeViewModelOf(fragment: HomeFragment): HomeViewModel = fragment.homeViewModel

        /** The fragment's new-order reminder player, for the event collectors. */
        fun mediaPlayerOf(fragment: HomeFragment): MediaPlayer = fragment.mediaPlayer

        // The fragment's other view models, for the event collectors (see HomeFragmentCalls.kt).
        fun shiftViewModelOf(fragment: HomeFragment): ShiftViewModel = fragment.shiftViewModel

        fun fenveTixViewModelOf(fragment: HomeFragment): FenveTixViewModel = fragment.fenveTixViewModel

        fun loginViewModelOf(fragment: HomeFragment): LoginViewModel = fragment.loginViewModel

        // Returns the same fragment-scoped instance whose filter and list initData and onResume
        // set up.
        fun deliveryOrderListViewModelOf(fragment: HomeFragment): DeliveryOrderListViewModel =
            fragment.deliveryOrderListViewModel

        fun deliveryAccountViewModelOf(fragment: HomeFragment): DeliveryAccountViewModel =
            fragment.deliveryAccountViewModel
    }
}
