/*
 * Builds a PrintJobKey from a work entry's print id and printer serial.
 */
@file:JvmName("PrintJobKeyKt")

package com.fensaren.module_printer.printer.model

import com.fensaren.export_db.entity.PrintWorkListEntity

fun PrintWorkListEntity.toKey () = PrintJobKey(printId, printerSn)
