/*
 * Stores an order receipt's enum name and its current copy count.
 */
@file:JvmName("OrderReceiptModelKt")

package com.fensaren.module_printer.printer.printer_setting.detail.model

import com.fensaren.export_db.entity.ReceiptSetting

/**
 * Each call appends an entry without checking for one with the same name.
 */
fun OrderReceiptModel.mapSettingListExtension(list: MutableList<ReceiptSetting>) {
    list.add(
        ReceiptSetting(
            orderReceipt.name,
            count.value
        )
    )
}
