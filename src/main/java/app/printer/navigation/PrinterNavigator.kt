/*
 * Wraps router navigation for the printer module. Each function builds a route path, attaches
 * extras under fixed string keys and then navigates. Two functions open the same setting_detail
 * route: one fills the device fields with empty strings and fixes text mode and 180dpi, and the
 * other passes caller values plus the manual-resolution flag and value. The add-tag-printer route
 * is opened either bare or with an id and width. The printer page is returned as a Fragment from
 * the navigation result instead of being navigated to.
 */
package app.printer.navigation

import androidx.fragment.app.Fragment
import com.fensaren.module_printer.printer.constant.SettingType
import app.router.ArouterNavigator

/**
 * 打印机模块路由跳转封装
 */
object PrinterNavigator {

    fun navigateToPrinterSetting(
        settingType: SettingType,
        printerType: String,
        width: Int
    ) {
        // The setting type supplies its own extra key as well as its value. The serial number,
        // device name and brand are sent as empty strings, and the mode and resolution are fixed.
        ArouterNavigator.build("/module_printer/setting_detail")
            .withInt(settingType.key, settingType.type)
            .withString("printer_device_sn", "")
            .withString("preference_key_device_name", "")
            .withString("printer_type", printerType)
            .withInt("printer_width", width)
            .withString("printer_brand", "")
            .withString("printer_mode", "text")
            .withString("printer_resolution", "180dpi")
            .navigation()
    }

    /**
     * 添加标签打印机
     */
    fun navigateToAddTagPrinter() {
        ArouterNavigator.navigate("/module_printer/add_tag_printer")
    }

    fun navigateToPrinterSettingDetail(
        settingType: SettingType,
        sn: String,
        printerName: String,
        printerType: String,
        width: Int,
        printBrand: String,
        printMode: String,
        printerResolution: String?,
        isManuallyResolution: Boolean,
        manualResolution: Float
    ) {
        // Same route and keys as navigateToPrinterSetting. Here printerResolution may be null and
        // is passed through unchanged, and two extra keys carry the manual-resolution choice.
        ArouterNavigator.build("/module_printer/setting_detail")
            .withInt(settingType.key, settingType.type)
            .withString("printer_device_sn", sn)
            .withString("preference_key_device_name", printerName)
            .withString("printer_type", printerType)
            .withInt("printer_width", width)
            .withString("printer_brand", printBrand)
            .withString("printer_mode", printMode)
            .withString("printer_resolution", printerResolution)
            .withBoolean("printer_is_manually_resolution", isManuallyResolution)
            .withFloat("printer_manually_resolution", manualResolution)
            .navigation()
    }

    fun navigateToAddTagPrinterById(printerId: Int, width: Int) {
        // Same route as navigateToAddTagPrinter, but with the printer id and paper width attached.
        ArouterNavigator.build("/module_printer/add_tag_printer")
            .withInt("printer_id", printerId)
            .withInt("printer_width", width)
            .navigation()
    }

    /**
     * 获取打印机页面 Fragment
     */
    fun getPrinterPageFragment(printMode: Int = 0): Fragment {
        // A null or non-Fragment navigation result makes this cast throw. The printMode default of
        // 0 is forwarded as is.
        return ArouterNavigator.build("/module_printer/printer_page")
            .withInt("print_mode", printMode)
            .navigation() as Fragment
    }
}
