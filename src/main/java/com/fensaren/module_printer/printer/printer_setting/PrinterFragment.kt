/*
 * Hosts the printer settings Compose screen inside a white FrameLayout and links it to three
 * fragment-scoped view models. onCreateView builds the view and then calls onViewReady and
 * collectEvents. onViewReady initialises the page, registers a Bluetooth adapter-state receiver
 * and reloads tag printers. collectEvents applies the starting print mode once and subscribes to
 * page events, Bluetooth request events and Bluetooth state events. Permission results and adapter
 * state are written into PrinterSettingViewModel, which also observes this fragment's lifecycle
 * from onCreate.
 */
package com.fensaren.module_printer.printer.printer_setting

import com.fensaren.module_common.ext.collectWithLifecycle

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.data.printer.print.bluetooth.BluetoothMonitorReceiver
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.TagPrinterManageViewModel
import com.fensaren.module_printer.printer.printer_setting.ui.template.view_model.TemplateViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.bluetooth.BluetoothHelper
import events.BluetoothStateEvents
import events.PrinterEventBus
import ui.PrinterSettingScreen

@Route(path = "/module_printer/printer_page")
@AndroidEntryPoint
class PrinterFragment : Hilt_PrinterFragment() {
    /**
     * Each view model is created lazily on first access and scoped to this fragment, so all three
     * survive view recreation.
     */
    private val printerSettingViewModel: PrinterSettingViewModel by viewModels()
    private val templateViewModel: TemplateViewModel by viewModels()
    private val tagPrinterManageViewModel: TagPrinterManageViewModel by viewModels()

    /**
     * Filled by ARouter injection, then overwritten in onCreateView and setArguments; 0, 1 and 2
     * choose the receipt, tag and template pages.
     */
    @Autowired(name = "print_mode")
    @JvmField
    var printMode: Int? = null

    /** 用于页面首次启动时只应用一次初始模式 */
    private var initialModeApplied = false


    /**
     * Called from the ComposeView built in onCreateView, so the whole screen is drawn by
     * PrinterSettingScreen.
     */
    @Composable
    override fun Content() {
        PrinterSettingScreen()
    }

    /**
     * Writes the page key straight into currentPage rather than going through setPage, which the
     * page event stream uses.
     */
    private fun applyPrintMode() {
        // Values other than 0, 1 and 2, including null, leave the current page unchanged.
        when (printMode) {
            0 -> printerSettingViewModel.currentPage.value = "receipt_printer" // 小票
            1 -> printerSettingViewModel.currentPage.value = "tag_printer"     // 标签
            2 -> printerSettingViewModel.currentPage.value = "template"
        }
    }

    /**
     * Runs on every onCreateView; the flag keeps a recreated view from resetting a page the user
     * has since chosen.
     */
    override fun collectEvents() {
        super.collectEvents()

        // 只在首次 collectEvent 时应用一次
        if (!initialModeApplied) {
            initialModeApplied = true
            applyPrintMode()
        }

        // Only the receipt_printer page event is handled; any other string is ignored.
        PrinterEventBus.pageEvents().collectWithLifecycle(this) {
            when (it) {
                "receipt_printer" -> {
                    printerSettingViewModel.setPage(it)
                }
            }
        }

        PrinterEventBus.bluetoothEvents().collectWithLifecycle(this) {
            when (it) {
                "event_request_bluetooth_permission" -> {
                    // The permission dialog is only launched on S and later; below S nothing is
                    // requested here.
                    if (!BluetoothHelper.hasBluetoothPermission()) {
                        if (BluetoothHelper.isAtLeastS()) {
                            permissionLauncher.launch(arrayOf(Manifest.permission.BLUETOOTH_CONNECT,
                                                              Manifest.permission.BLUETOOTH_SCAN))
                        }
                    }
                }
                "event_open_bluetooth" -> {
                    if (!BluetoothHelper.hasBluetoothPermission()) {
                        if (BluetoothHelper.isAtLeastS()) {
                            permissionLauncher.launch(arrayOf(Manifest.permission.BLUETOOTH_CONNECT,
                                                              Manifest.permission.BLUETOOTH_SCAN))
                        }
                    }
                    // Runs right after launching the permission request without waiting for its
                    // answer; if refreshAdapter returns false, the system Bluetooth settings
                    // screen opens.
                    if (!BluetoothHelper.refreshAdapter()) {
                        val i = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                        bluetoothSettingsLauncher.launch(i)
                    }
                }
            }
        }

        // Only "on" and "off" change bluetoothEnabled; other strings leave it as it is.
        BluetoothStateEvents.stateEvents().collectWithLifecycle(this) {
            when (it) {
                "on" -> {
                    printerSettingViewModel.bluetoothEnabled.value = true
                }
                "off" -> {
                    printerSettingViewModel.bluetoothEnabled.value = false
                }
            }
        }

        // Waits until the fragment is resumed; below S without permission neither branch runs, so
        // the granted flag stays unchanged.
        lifecycleScope.launchWhenResumed {
            if (!BluetoothHelper.hasBluetoothPermission()) {
                if (BluetoothHelper.isAtLeastS()) {
                    permissionLauncher.launch(arrayOf(Manifest.permission.BLUETOOTH_CONNECT,
                                                      Manifest.permission.BLUETOOTH_SCAN))
                }
            } else {
                printerSettingViewModel.bluetoothPermissionGranted.value = true
            }
        }
    }

    /**
     * Its result callback is empty, so nothing is read back when the user returns from the
     * settings screen.
     */
    private val bluetoothSettingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}


    /**
     * Permission is considered granted only if both entries are true; a missing key counts as
     * false, so CONNECT granted with SCAN denied gives false.
     */
    @RequiresApi(Build.VERSION_CODES.S)
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            printerSettingViewModel.bluetoothPermissionGranted.value =
                permissions.getOrDefault(Manifest.permission.BLUETOOTH_CONNECT,
                                         false) && permissions.getOrDefault(
                    Manifest.permission.BLUETOOTH_SCAN,
                    false)
        }

    private lateinit var bluetoothReceiver: BroadcastReceiver
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the view model react to this fragment's lifecycle events directly.
        lifecycle.addObserver(printerSettingViewModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // With a non-null bundle that lacks the key, getInt returns 0, which selects the receipt
        // page; a null bundle leaves printMode null and the page unchanged.
        printMode = arguments?.getInt("print_mode")

        return FrameLayout(requireContext()).apply {
            setBackgroundColor(Color.WHITE)
            val composeView = ComposeView(requireContext()).apply {
                setContent {
                    this@PrinterFragment.Content()
                }
            }
            // Both run before the ComposeView is attached, so the receiver and event collectors
            // are in place before the screen first composes.
            onViewReady()
            collectEvents()
            addView(
                composeView
            )
        }
    }

    override fun onDestroy() {
        // Balances the registration made in onViewReady against the same activity.
        activity?.unregisterReceiver(bluetoothReceiver)
        super.onDestroy()
    }

    override fun onViewReady() {
        printerSettingViewModel.initPage()
        templateViewModel.registerImagePicker(this)
        // A receiver from an earlier view is unregistered first, so recreating the view never
        // leaves two receivers registered.
        if (::bluetoothReceiver.isInitialized) activity?.unregisterReceiver(bluetoothReceiver)
        bluetoothReceiver = BluetoothMonitorReceiver()
        val filter = IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        }
        // On API 33 and later the receiver is registered with an explicit exported flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity?.registerReceiver(bluetoothReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            activity?.registerReceiver(bluetoothReceiver, filter)
        }
        tagPrinterManageViewModel.reload()
    }

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        // A bundle without the key yields 0, the receipt page; a null bundle yields null, which
        // applyPrintMode ignores.
        printMode = args?.getInt("print_mode", 0)

        // 如果已经 collectEvent，之后再次传入 print_mode，立即生效
        if (initialModeApplied) applyPrintMode()
    }

    override fun onRefresh() {
        super.onRefresh()
        // Re-reads the permission on refresh, since it can change while the screen is in the
        // background.
        printerSettingViewModel.bluetoothPermissionGranted.value = BluetoothHelper.hasBluetoothPermission()
        templateViewModel.resumeData()
        tagPrinterManageViewModel.refreshPrinterList()
    }
}
