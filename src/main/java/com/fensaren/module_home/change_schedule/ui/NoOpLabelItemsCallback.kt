/*
 * Accepts a label and an optional item list and does nothing with either.
 */
package com.fensaren.module_home.change_schedule.ui

import com.fensaren.module_home.change_schedule.ui.view.SalesDetailItem

object NoOpLabelItemsCallback : (String, List<SalesDetailItem>?) -> Unit {
    override fun invoke(label: String, items: List<SalesDetailItem>?) {}
}
