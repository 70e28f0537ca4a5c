/*
 * Turns the editable kitchen model into a stored KitchenSetting and appends it to the caller's
 * list.
 */
@file:JvmName("KitchenReceiptModelKt")

package com.fensaren.module_printer.printer.printer_setting.detail.model

import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.module_common.printer.PaperType

/**
 * Reads the current state values, so the entry is a snapshot; calling twice appends a duplicate.
 */
fun KitchenReceiptModel.mapSettingListExtension(list: MutableList<KitchenSetting>) {
    val kitchenSetting = KitchenSetting(
        this.noteString.value,
        this.showNote.value,
        this.printProductScope,
        listOf(
            ReceiptSetting("kitchen_delivery", receiptDeliveryOrder.value),
            ReceiptSetting("kitchen_preparation", receiptPosOrder.value),
            ReceiptSetting(
                PaperType.kitchen_remove_dish.name,
                removeDishReceiptQuantity.value
            ),
        ),
    )
    list.add(kitchenSetting)
}
