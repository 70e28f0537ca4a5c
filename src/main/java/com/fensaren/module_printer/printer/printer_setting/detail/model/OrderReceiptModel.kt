package com.fensaren.module_printer.printer.printer_setting.detail.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.printer.constant.OrderReceipt

/**
 * Pairs one OrderReceipt with an editable copy count, held as Compose state and starting at one.
 */
data class OrderReceiptModel(
    val orderReceipt: OrderReceipt,
    val count: MutableState<Int> = mutableStateOf(1),
)
