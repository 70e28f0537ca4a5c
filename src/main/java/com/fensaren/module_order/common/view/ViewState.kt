package com.fensaren.module_order.common.view

/** What one of the order screen's panels shows: whether it is visible and its text. */
data class ViewState(val visible: Boolean = false, val text: String = "")
