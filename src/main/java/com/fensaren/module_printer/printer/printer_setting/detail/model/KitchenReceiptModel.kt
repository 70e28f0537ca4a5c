package com.fensaren.module_printer.printer.printer_setting.detail.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.export_db.entity.PrintProductScope

/**
 * Holds the kitchen receipt options as Compose state for editing: one delivery and one POS copy,
 * no remove-dish copies, all products, no note. printProductScope is a plain var, so replacing it
 * triggers no recomposition.
 */
data class KitchenReceiptModel(
    val receiptDeliveryOrder: MutableState<Int> = mutableStateOf(1),
    val receiptPosOrder: MutableState<Int> = mutableStateOf(1),
    val removeDishReceiptQuantity: MutableState<Int> = mutableStateOf(0),
    var printProductScope: PrintProductScope = PrintProductScope(),
    val showNote: MutableState<Boolean> = mutableStateOf(false),
    val isAllProduct: MutableState<Boolean> = mutableStateOf(true),
    val noteString: MutableState<String> = mutableStateOf(""),
)
