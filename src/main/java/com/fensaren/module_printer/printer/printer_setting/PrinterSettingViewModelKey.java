package com.fensaren.module_printer.printer.printer_setting;

import if_.d;

import sf.a_2;

public final class PrinterSettingViewModelKey implements a_2 {
    public static String providerKey() {
        // The only input is the class-name string above, so the two must stay in step.
        return d.d(PrinterSettingViewModelClassName.getViewModelClassName());
    }
}
