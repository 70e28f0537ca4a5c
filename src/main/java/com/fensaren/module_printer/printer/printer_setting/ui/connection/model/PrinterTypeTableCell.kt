/*
 * Holds one table cell's width, plus optional text and a nullable support flag.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.connection.model

data class PrinterTypeTableCell(
    val width:Int,
    val text:String?=null,
    val isSupport:Boolean?=null
)
