package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.runtime.Composable

/** The print-type dialog of the shift list (ShiftListPrintDialog). */
@Composable
fun shiftListPrintDialog(show: Boolean, onDismiss: () -> Unit, onSaveClick: (List<String>) -> Unit) {
    ShiftListPrintDialog(show = show, onDismiss = onDismiss, onSaveClick = onSaveClick)
}

/** The label of a shift report section key (same as [getPrintTypeName]). */
fun getPaymentTypeKey(type: String): String = getPrintTypeName(type)
