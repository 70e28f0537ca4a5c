/*
 * Two printer setting modes, each pairing the same key string with its own integer type.
 */
package com.fensaren.module_printer.printer.constant

enum class SettingType(val key: String = "printer_setting_type", val type: Int) {
    ADD_PRINTER(key = "printer_setting_type", type = 1),
    PRINTER_SETTINGS(key = "printer_setting_type", type = 2)
}
