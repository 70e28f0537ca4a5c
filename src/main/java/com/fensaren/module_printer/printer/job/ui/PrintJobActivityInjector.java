/*
 * Injects a PrintJobActivity; Hilt_PrintJobActivity casts its component to this interface.
 */
package com.fensaren.module_printer.printer.job.ui;

public interface PrintJobActivityInjector {
    void injectPrintJobActivity(PrintJobActivity printJobActivity);
}
