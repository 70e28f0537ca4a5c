/*
 * Injects a PrinterFragment; Hilt_PrinterFragment casts its component to this interface.
 */
package com.fensaren.module_printer.printer.printer_setting;

public interface PrinterFragmentInjector {
    void injectPrinterFragment(PrinterFragment printerFragment);
}
