package com.fensaren.module_home.change_schedule.ui.view

/** One row of the shift's special-case detail dialog: name, count and formatted amount. */
data class SalesDetailItem(
    val name: String = "",
    val quantity: Int = 0,
    val amount: String = "",
)
