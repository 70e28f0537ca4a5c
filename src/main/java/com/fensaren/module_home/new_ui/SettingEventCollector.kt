/*
 * Calls showSetting(true) on the home view model when any of the five listed setting events
 * arrives; null values and other events are ignored.
 */
package com.fensaren.module_home.new_ui

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.FlowCollector

class SettingEventCollector(
    private val fragment: HomeFragment,
) : FlowCollector<EventModel?> {
    override suspend fun emit(value: EventModel?) {
        if (value != null) {
            when (value.event) {
                "shop_setting",
                "e_invoice_setting",
                "payment_setting",
                "shift_setting",
                "operate_setting",
                -> {
                    fragment.homeViewModel.showSetting(true)
                }
            }
        }
    }
}
