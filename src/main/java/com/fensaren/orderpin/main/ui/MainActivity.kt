/*
 * Hosts the main Compose screen and, for each available customer display in the main view model's
 * list, a secondary presentation whose content follows the view model's flow step. On the first
 * window-focus callback it attaches lifecycle observers, binds the printer status service and
 * loads data. It also starts coroutine collectors on many app-wide event and websocket flows,
 * connects the electronic scale, registers a USB attach/detach receiver and asks for missing
 * permissions. Collectors and USB coroutines run in lifecycleScope, so they end with the activity.
 * Key events go to the scan-gun handler, and onDestroy stops monitoring, polling, the printer
 * binding, the USB receiver and the caller ID listener.
 */
package com.fensaren.orderpin.main.ui

import account.AccountManager
import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.event.broadcast.EventFlowBroadcaster
import camera.StartMultiCamera
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.BarUtils
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.delivery.common.service.PollService
import com.fensaren.hardware.screen2.DisplaySetting
import com.fensaren.module_checkout.ui.view.screen2.billSuccess
import com.fensaren.module_common.utils.CallerIDType
import com.fensaren.module_common.utils.ScanGunManager
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel
import com.fensaren.module_delivery.grab_food.background_poll.VeltaLiaBackgroundViewModel
import com.fensaren.module_delivery.shopee_food.poll.ShopeePollViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.orderpin.main.MainViewModel
import com.fensaren.orderpin.main.drarador.ElectronicScaleViewModel
import com.fensaren.orderpin.main.view_model.V2WorkBenchViewModel
import com.fensaren.orderpin.print.AutoPrintViewModel
import com.fensaren.orderpin.print.service.PrinterStatusService
import com.fensaren.project_common.net.NetworkStateManager
import dagger.hilt.android.AndroidEntryPoint
import delivery.DeliveryEventBus
import app.events.EventBus
import app.event.EventBusHolder
import app.common.ui.MainEventHolder
import app.common.ui.SecondaryEventHolder
import app.common.ui.TertiaryEventHolder
import app.common.ui.ToastManager
import veltalia.VeltaLiaAccountState
import app.event.holder.DualEventFlowHolder
import kotlinx.coroutines.launch
import app.log.LogUtils
import events.BluetoothPermissionEvents
import platform.PlatformAccountRules
import printer.PrinterTagManager
import app.register.CommonDialogForScreen2MainEvent
import app.register.CommonLoadingViewForScreen2MainEvent
import app.register.CommonToastForScreen2MainEvent
import app.common.util.SoundUtils
import app.common.util.UdpCallerIdListener
import app.websocket.AppWebSocketManager

@Route(path = "/app/main")
@AndroidEntryPoint
class MainActivity(
    @JvmField
    @Autowired(name = "page_name")
    var pageName: String = ""
) : Hilt_MainActivity() {
    /**
     * Each view model is created lazily on first access and scoped to this activity, so every
     * later access returns the same instance.
     */
    val mainViewModel: MainViewModel by viewModels()
    private val autoPrintViewModel: AutoPrintViewModel by viewModels()
    val v2WorkBenchViewModel by viewModels<V2WorkBenchViewModel>()
    val veltaLiaBackgroundViewModel: VeltaLiaBackgroundViewModel by viewModels()
    val shopeePollViewModel: ShopeePollViewModel by viewModels()
    val callerIdViewModel: CallerIDViewModel by viewModels()
    val shiftViewModel by viewModels<ShiftViewModel>()
    val electronicScaleViewModel by viewModels<ElectronicScaleViewModel>()

    /**
     * Kept so onDestroy can stop the monitor started in collectEvents; it stays null until then,
     * which the safe call in onDestroy tolerates.
     */
    private var networkStateManager: NetworkStateManager? = null
    /**
     * Guards against registering the USB receiver twice and against unregistering it when it was
     * never registered.
     */
    private var usbReceiverRegistered = false
    /**
     * True until the first onWindowFocusChanged call finishes its one-time setup; that call runs
     * the setup whether the window gains or loses focus.
     */
    private var firstFocus = true

    /**
     * Clears all presentations when the list is empty. Otherwise it opens one per available entry
     * on that entry's displayId, with the cart text size taken from the entry, and renders
     * SinglePresentationView inside it. Unavailable entries are skipped.
     */
    @Composable
    fun PresentationView() {
        println("PresentationView")
        if (mainViewModel.cdsList.isEmpty()) {
            clearPresentations()
        }
        mainViewModel.cdsList.forEach { cds ->
            if (cds.isAvaliable()) {
                val displaySetting = DisplaySetting(textSize = cds.cartTextDisplaySize)
                initPresentation(
                    display = cds.displayId,
                    displaySetting
                ) {
                    SinglePresentationView(cds)
                }
            }
        }
    }

    @Composable
    fun SinglePresentationView(cds: CDSModel) {
        // Re-reads the entry from the current list by displayId and uses the first match, falling
        // back to the passed-in entry; println returns Unit, which let ignores. Example: if the
        // list holds two entries with displayId 2, the first one's images are shown on display 2.
        val cds = println("cdsList: ${mainViewModel.cdsList.size}").let {
            val cdsList = mainViewModel.cdsList.filter { it.displayId == cds.displayId }
            if (cdsList.isNotEmpty()) {
                val item = cdsList[0]
                item
            } else {
                cds
            }
        }

        println("step: ${mainViewModel.flowState.step}")

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Steps 0 and 1 both show the camera view with this entry's images and the current
            // display text. Step 3 shows the bill success screen. Any other step, such as 2, shows
            // only the overlays below.
            when (mainViewModel.flowState.step) {
                0 -> {
                    StartMultiCamera(
                        mainViewModel.flowState,
                        cds.images,
                        mainViewModel.displayText.value
                    )
                }

                1 -> {
                    StartMultiCamera(
                        mainViewModel.flowState,
                        cds.images,
                        mainViewModel.displayText.value
                    )
                }

                /**交易成功界面*/
                3 -> {
                    billSuccess(mainViewModel.billModel)
                    // Runs as part of composing step 3, so it is invoked on each recomposition
                    // while that step shows, with the bill's current error message and the confirm
                    // action.
                    mainViewModel.handleBillMessage(
                        mainViewModel.billModel.errorMsg.value,
                        MainActivityConfirmAction
                    )
                }
                else -> {}
            }
            // Drawn after the step content in the same Box, so the dialog, loading and toast
            // layers sit on top of it for every step.
            CommonDialogForScreen2MainEvent()
            CommonLoadingViewForScreen2MainEvent()
            CommonToastForScreen2MainEvent()
        }
    }

    /**判断是否即使绑定的包不在运行也需要直接运行该包 绑定自动启动该包*/
    fun bindPrinterService() {
        // BIND_AUTO_CREATE creates the service if it is not running; the connection object belongs
        // to mainViewModel, and unbindPrinterService passes the same object back.
        Intent(this, PrinterStatusService::class.java
        ).also { intent ->
            bindService(intent, mainViewModel.printerServiceConnection, BIND_AUTO_CREATE)
        }
    }

    override fun setStatusBarTransparent() {
        super.setStatusBarTransparent()
        // Called after super, so this transparent colour is the last one applied.
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
    }

    /**注册USB插拔事件*/
    fun registerUsbReceiver() {
        // A second call is a no-op while the flag is set.
        if (usbReceiverRegistered) return

        val filter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }

        // From Android 13 the exported flag is passed explicitly; older versions use the
        // two-argument overload. Registration uses the application context, so
        // unregisterUsbReceiver uses it too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            applicationContext.registerReceiver(
                usbReceiver,
                filter,
                Context.RECEIVER_EXPORTED
            )
        } else {
            applicationContext.registerReceiver(
                usbReceiver,
                filter
            )
        }
        // Set only after registerReceiver returns, so a throwing registration leaves it false.
        usbReceiverRegistered = true
        
        // 更新 USB 插拔状态标签（使用 PrinterTagManager 统一管理）
        PrinterTagManager.update(this)
    }

    /**USB插拔事件*/
    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                    // Each broadcast starts its own coroutine in lifecycleScope, so that work is
                    // cancelled once the activity is destroyed. Actions other than attach and
                    // detach match no branch and are ignored.
                    lifecycleScope.launch {
                        ElectronicScaleEventCoroutine()
                    }
                }
                UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    lifecycleScope.launch {
                        ElectronicScaleEventRetryCoroutine()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both composables share this content block; view models, collectors and the service
        // binding are set up later, on the first window focus, not here.
        setContent {
            MainContent()
            PresentationView()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Everything in this block runs once. Adding an observer replays lifecycle events up to
        // the current state, so both view models catch up before loadData.
        if (firstFocus) {
            lifecycle.addObserver(mainViewModel)
            lifecycle.addObserver(autoPrintViewModel)
            bindPrinterService()
            mainViewModel.loadData()

            autoPrintViewModel.initData()
            v2WorkBenchViewModel.initData()
            collectEvents()
            collectCallerIdEvent()
            callerIdViewModel.initData()

            shiftViewModel.initAutoBatchSettlement(this@MainActivity)
            // The scale event collector starts before initAndConnect, so a subscriber already
            // exists when connecting begins.
            collectElectronicScaleEvent()
            electronicScaleViewModel.initAndConnect(this)
            registerUsbReceiver()
            /**检查并请求所有必要权限*/
            requestStoragePermissions()

            // Cleared only after every step above has returned.
            firstFocus = false
        }
    }

    /**
     * 动态权限：获取内存卡读取权限和位置权限
     */
    fun requestStoragePermissions() {
        /**检查文件读取权限和位置权限，一次性请求所有未授予的权限*/
        val needStoragePermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED
        val needLocationPermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED

        val permissions = mutableListOf<String>()

        if (needStoragePermission) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        // Missing fine location adds both fine and coarse. Example: storage granted and fine
        // location denied yields [ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION]; all granted
        // yields an empty list and no request.
        if (needLocationPermission) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }

        // All missing permissions go into one system request with request code 1.
        if (permissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toTypedArray(), 1)
        }
    }

    /**
     * For key codes above 6, a press of any key other than Delete (67) is sent to onKeyDown and
     * then consumed. Delete goes to the default dispatch, and releases are consumed without
     * handling. Codes 0 to 6 other than Back are consumed, while Back goes to the default
     * dispatch. Example: a scanner's KEYCODE_A (29) down reaches ScanGunManager; its up event does
     * not.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event != null) {
            // 判断是否按压键盘非Backspace键位(键码为67)
            if (event.keyCode > 6) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // 非删除键则调用onKeyDown方法
                    if (event.keyCode != 67) {
                        onKeyDown(event.keyCode, event)
                    } else {
                        // 删除键交由父类处理
                        return super.dispatchKeyEvent(event)
                    }
                }
            } else if (!(event.keyCode == KeyEvent.KEYCODE_BACK)) {
                // 非返回键必须拦截
            } else {
                return super.dispatchKeyEvent(event)
            }
        }
        // Returning true marks every event not passed to the default dispatch as handled, so
        // focused views never receive it.
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is left to the default handling. Every other code goes to the scan gun manager, and
        // then the default handling also runs.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
            }
            else -> ScanGunManager.onKeyEvent(event)
        }
        // dispatchKeyEvent ignores this result and returns true regardless.
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first.
        SoundUtils.resume()
    }

    /**
     * Every flow gets its own launch because collect on a flow that never completes does not
     * return, and it would block any collector after it in the same coroutine.
     * ToastManager.eventFlow is collected twice here and again in refreshScreen2Event,
     * collectShopChangeEvent and collectCallerIdEvent, each with its own subscription. The first
     * launch uses launchWhenCreated, which suspends collection while the lifecycle is below
     * CREATED.
     */
    fun collectEvents() {
        lifecycleScope.launchWhenCreated {
            ToastManager.eventFlow.collect(MainEventCollector(this@MainActivity))
        }

        lifecycleScope.launch {
            AppWebSocketManager.dishListStateFlow
                .collect(DishListEventCollector(this@MainActivity))
        }
        lifecycleScope.launch {
            BluetoothPermissionEvents.events
                .collect(EventCollector2(this@MainActivity))
        }
        lifecycleScope.launch {
            DualEventFlowHolder.secondaryEvents
                .collect(EventCollector3)
        }
        lifecycleScope.launch {
            AppWebSocketManager.printerSyncFlow
                .collect(EventCollector4(this@MainActivity))
        }
        lifecycleScope.launch {
            AppWebSocketManager.operationSettingFlow
                .collect(EventCollector5(this@MainActivity))
        }
        lifecycleScope.launch {
            AppWebSocketManager.paymentSettingFlow
                .collect(OrderEventResetCollector(this@MainActivity))
        }
        lifecycleScope.launch {
            AppWebSocketManager.subOrderFlow
                .collect(TableCallEventResetCollector(this@MainActivity))
        }
        lifecycleScope.launch {
            AppWebSocketManager.companySettingFlow
                .collect(ShiftEventResetCollector(this@MainActivity))
        }

        lifecycleScope.launch {
            AppWebSocketManager.topUpRuleFlow
                .collect(ReceiptEventResetCollector(this@MainActivity))
        }
        lifecycleScope.launch {
            AppWebSocketManager.newOrderDeliveryFlow
                .collect(AutoUpdateOffCollector(this@MainActivity))
        }
        lifecycleScope.launch {
            AppWebSocketManager.extraOptionListFlow
                .collect(FilterResetCollector(this@MainActivity))
        }
        lifecycleScope.launch {
            AppWebSocketManager.pinSupportFlow
                .collect(EventCollector12(this@MainActivity))
        }
        lifecycleScope.launch {
            AppWebSocketManager.dishesSettingFlow
                .collect(EventCollector13(this@MainActivity))
        }

        lifecycleScope.launch {
            AppWebSocketManager.smsSettingFlow
                .collect(EventCollector14(this@MainActivity))
        }
        lifecycleScope.launch {
            AppWebSocketManager.autoPrintSettingFlow
                .collect(EventCollector15(this@MainActivity))
        }
        lifecycleScope.launch {
            AppWebSocketManager.onlineOrderStatusSettingFlow
                .collect(EventCollector16(this@MainActivity))
        }
        lifecycleScope.launch {
            AppWebSocketManager.fenveTixHandleFlow
                .collect(EventCollector17(this@MainActivity))
        }
        lifecycleScope.launch {
            EventBusHolder.eventFlow
                .collect(EventCollector18(this@MainActivity))
        }
        lifecycleScope.launch {
            EventBus.events
                .collect(EventCollector19(this@MainActivity))
        }
        // An order's type was converted (OrderPin:Order:Update, 100014): the conversion slip prints.
        lifecycleScope.launch {
            AppWebSocketManager.orderTypeConvertFlow
                .collect(OrderTypeConvertCollector(this, this@MainActivity))
        }
        // As with the order type collector, this is the launched coroutine's own scope, passed
        // alongside the activity.
        lifecycleScope.launch {
            ToastManager.eventFlow
                .collect(TrialGuideDialogCollector(this, this@MainActivity))
        }
        collectShopChangeEvent()
        refreshScreen2Event()
        collectDeliveryPollEvents()
        // Becoming available clears the view model's network error flag; the remaining callback
        // argument is the no-op action. Because collectEvents runs only from the first-focus
        // setup, one monitor is created.
        networkStateManager = NetworkStateManager(this).apply {
            startMonitoring(
                context = this@MainActivity,
                onAvailable = { mainViewModel.setNetworkError(false) },
                MainActivityNoOpAction
            )
        }
    }

    /**收集Delivery平台轮询相关事件*/
    fun collectDeliveryPollEvents() {
        // Each of the five delivery and account flows gets its own coroutine.
        // DeliveryPollCollector4 is passed as is, with no activity reference, while the others are
        // built with this activity.
        lifecycleScope.launch {
            EventFlowBroadcaster.events
                .collect(DeliveryPollCollector1(this@MainActivity))
        }

        lifecycleScope.launch {
            VeltaLiaAccountState.accountFlow
                .collect(DeliveryPollCollector2(this@MainActivity))
        }

        lifecycleScope.launch {
            AccountManager.accountFlow
                .collect(DeliveryPollCollector3(this@MainActivity))
        }

        lifecycleScope.launch {
            DeliveryEventBus.events
                .collect(DeliveryPollCollector4)
        }

        lifecycleScope.launch {
            PlatformAccountRules.rulesFlow
                .collect(DeliveryPollCollector5(this@MainActivity))
        }
    }

    /**收集电子秤相关事件*/
    fun collectElectronicScaleEvent() {
        // Called before electronicScaleViewModel.initAndConnect in the first-focus setup.
        lifecycleScope.launch {
            TertiaryEventHolder.eventFlow
                .collect(ElectronicScaleEventCollector(this@MainActivity))
        }
    }

    /**
     * Starts one collector per flow: the toast, secondary and main event holders.
     */
    fun refreshScreen2Event() {
        lifecycleScope.launch {
            ToastManager.eventFlow
                .collect(Screen2EventCollector1(this@MainActivity))
        }
        lifecycleScope.launch {
            SecondaryEventHolder.eventFlow
                .collect(Screen2EventCollector2(this@MainActivity))
        }
        lifecycleScope.launch {
            MainEventHolder.eventFlow
                .collect(Screen2EventCollector3(this@MainActivity))
        }
    }

    fun collectShopChangeEvent() {
        lifecycleScope.launch {
            ToastManager.eventFlow
                .collect(ShopChangeEventCollector(this@MainActivity))
        }
    }

    fun collectCallerIdEvent() {
        lifecycleScope.launch {
            ToastManager.eventFlow
                .collect(CallerIdEventCollector(this@MainActivity))
        }
    }

    /**
     * If the activity is destroyed before its first focus, nothing is bound and unbindService
     * throws IllegalArgumentException, which onDestroy's catch logs.
     */
    fun unbindPrinterService() {
        unbindService(mainViewModel.printerServiceConnection)
    }

    /**注销USB插拔事件*/
    fun unregisterUsbReceiver() {
        // The flag clears only after a successful unregister; an IllegalArgumentException for an
        // unregistered receiver is printed and leaves the flag set.
        if (usbReceiverRegistered) {
            try {
                applicationContext.unregisterReceiver(usbReceiver)
                usbReceiverRegistered = false
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        // All teardown shares one try. The first exception skips every later step, such as
        // unbinding the printer service or unregistering the USB receiver, and is logged.
        // super.onDestroy always runs.
        try {
            networkStateManager?.stopMonitoring(this)
            mainViewModel.release()
            mainViewModel.dismissDialogs(supportFragmentManager)
            veltaLiaBackgroundViewModel.stopPolling()
            shopeePollViewModel.stopPolling()
            PollService.stop(this)
            callerIdMonitor?.stop2()

            unbindPrinterService()
            unregisterUsbReceiver()

            LogUtils.logEvent("Exception", mapOf("msg" to "onDestroy()"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
    /**
     * Holds the caller ID listener; it is null until updateCallerIdService first builds one, is
     * replaced there, and is stopped in onDestroy.
     */
    private var callerIdMonitor: UdpCallerIdListener? = null

    fun updateCallerIdService() {
        callerIdViewModel.updateData {
            // Runs in the callback given to updateData. A listener is built only when caller ID is
            // enabled and the port string is non-empty; otherwise any existing listener is
            // stopped.
            if (callerIdViewModel.callerIdEnabled.value && callerIdViewModel.portString.value.isNotEmpty()) {
                // The old listener is stopped before the field is replaced, so the field never
                // drops a listener that is still running.
                callerIdMonitor?.stop2()
                // brandId 0 selects WhozzCalling and any other value Shenjian. Example: brandId 1
                // with port string "5000" starts a Shenjian listener on port 5000.
                // OrderUpdateAction receives this activity.
                callerIdMonitor = UdpCallerIdListener(
                    this,
                    callerIdViewModel.portString.value.toInt(),
                    if (callerIdViewModel.brandId.value == 0)
                        CallerIDType.WhozzCalling
                    else
                        CallerIDType.Shenjian,
                    OrderUpdateAction(this)
                )
                callerIdMonitor?.start()
            } else {
                callerIdMonitor?.stop2()
            }
        }
    }

}
