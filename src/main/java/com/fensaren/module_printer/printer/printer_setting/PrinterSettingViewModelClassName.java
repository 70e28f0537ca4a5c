package com.fensaren.module_printer.printer.printer_setting;

public final class PrinterSettingViewModelClassName {
    // Name of the view model class, used as its key
    public static String getViewModelClassName() {
        // This is a string literal, not a class reference, so renaming or moving the class will
        // not update it.
        return "com.fensaren.module_printer.printer.printer_setting.PrinterSettingViewModel";
    }
}
