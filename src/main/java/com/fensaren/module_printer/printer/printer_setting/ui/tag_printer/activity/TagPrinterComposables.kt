/*
 * Keeps the tag printer page in a stored composable lambda that an activity's setContent can
 * invoke.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity

import androidx.compose.runtime.Composable
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.ui.page.TagPrinterPage

object TagPrinterComposables {
    val tagPrinterContent: @Composable () -> Unit = {
        TagPrinterPage()
    }
}
