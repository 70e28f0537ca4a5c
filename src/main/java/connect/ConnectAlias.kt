package connect

import app.common.util.StringResUtils
import com.fensaren.module_printer.R

/**
 * The name shown for a printer connection type or brand ("lan", "usb", "bluetooth", "brother").
 * Other values are shown as they are.
 */
fun String.connectAlias(): String = when (this) {
    "lan" -> StringResUtils.getStringResource(R.string.printer_connect_method_lan)
    "usb" -> StringResUtils.getStringResource(R.string.printer_connect_type_usb)
    "bluetooth" -> StringResUtils.getStringResource(R.string.printer_connect_method_bluetooth)
    "brother" -> "Brother"
    else -> this
}
