/*
 * Returns PrinterSettingViewModel's class name as a key string, failing if that name is null.
 */
package com.fensaren.module_printer.printer.printer_setting;

import dagger.internal.Preconditions;

public final class PrinterSettingViewModelKey {
    public static String providerKey() {
        return Preconditions.checkNotNullFromProvides(PrinterSettingViewModelClassName.getViewModelClassName());
    }
}
