/*
 * Injects a TagPrinterDetailActivity; its Hilt base class casts its component to this interface.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity;

public interface TagPrinterDetailActivityInjector {
    void injectTagPrinterDetailActivity(TagPrinterDetailActivity tagPrinterDetailActivity);
}
