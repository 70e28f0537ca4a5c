/*
 * Screen for adding a printer or changing its settings. It takes printer parameters through the
 * @Autowired fields, whose defaults stand for any key that is not set. onCreate picks the setting
 * type, passes every value to SettingDetailViewModel and then shows the settings composable.
 */
package com.fensaren.module_printer.printer.printer_setting.detail

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_printer.printer.constant.SettingType
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import dagger.hilt.android.AndroidEntryPoint
import screen.DishSettingSpacers

/**
 * The route path below names this screen, and Hilt supplies the view model's dependencies.
 */
@AndroidEntryPoint
@Route(path = "/module_printer/setting_detail")
class LocalPrinterDetailActivity : Hilt_LocalPrinterDetailActivity() {

    /**
     * The default of 0 is passed to initSetting as the width when no width is routed.
     */
    @JvmField
    @Autowired(name = "printer_width")
    var printerWidth = 0

    /**
     * This flag is sent together with printerManuallyResolution, which is only meaningful next to
     * it.
     */
    @JvmField
    @Autowired(name = "printer_is_manually_resolution")
    var printerIsManuallyResolution = false

    // 1 opens the add-printer flow, any other value the printer settings
    @JvmField
    @Autowired(name = "printer_setting_type")
    var printerSettingType = 2

    /**
     * These string keys default to empty, so an absent extra reaches the view model as "".
     */
    @JvmField
    @Autowired(name = "printer_device_sn")
    var printerDeviceSn = ""

    @JvmField
    @Autowired(name = "preference_key_device_name")
    var deviceName = ""

    @JvmField
    @Autowired(name = "printer_type")
    var printerType = ""

    @JvmField
    @Autowired(name = "printer_brand")
    var printerBrand = ""

    @JvmField
    @Autowired(name= "printer_mode")
    var printerMode = ""

    @JvmField
    @Autowired(name= "printer_resolution")
    var printerResolution = "180dpi"

    @JvmField
    @Autowired(name= "printer_manually_resolution")
    var printerManuallyResolution = 384f

    /**
     * viewModels() creates the view model lazily; its first access is in onCreate.
     */
    val viewModel: SettingDetailViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // addObserver compiles only because SettingDetailViewModel is a LifecycleObserver, and
        // from here it follows this activity's lifecycle.
        lifecycle.addObserver(viewModel)
        // For example, 1 gives ADD_PRINTER, while the default 2 or any other value gives
        // PRINTER_SETTINGS.
        val type = if (printerSettingType == 1)
            SettingType.ADD_PRINTER
        else
            SettingType.PRINTER_SETTINGS

        // The arguments are positional, so adjacent String parameters swapped here would still
        // compile.
        viewModel.initSetting(
            type,
            printerDeviceSn,
            deviceName,
            printerType,
            printerWidth,
            printerBrand,
            printerMode,
            printerResolution,
            printerIsManuallyResolution,
            printerManuallyResolution
        )

        // The content is set after initSetting, so the view model already holds the routed values
        // at the first composition.
        setContent {
            DishSettingSpacers.SettingDetailScreen()
        }
    }
}
