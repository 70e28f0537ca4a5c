/*
 * Shared empty action for places that need a no-argument callback.
 */
package com.fensaren.module_printer.printer.printer_setting.detail.view_model

internal val NoOpActionA = { }
