/*
 * Shared Boolean callback that ignores the value it is given.
 */
package com.fensaren.module_printer.printer.printer_setting.detail.view_model

internal val BooleanNoOpLambda = { _: Boolean -> }
