/*
 * Acts on main-screen events from the activity. Page change requests navigate or open a web page
 * and then refresh the workbench, and auto batch settlement events update the shift view model's
 * settlement state. emit has no catch, so a data payload of the wrong type throws out of emit and
 * ends the collect call.
 */
package com.fensaren.orderpin.main.ui

import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.MainChangePageEventModel
import kotlinx.coroutines.flow.FlowCollector
import java.util.Calendar

class MainEventCollector(
    val activity: MainActivity
) : FlowCollector<EventModel> {
    override suspend fun emit(value: EventModel) {
        when (value.event) {
            "main_event_change_page" -> {
                val model = value.data as MainChangePageEventModel
                // Unknown page names navigate nowhere but still reach the refresh below, and
                // "order_record" shows the home page.
                when (model.mainPage) {
                    "home" -> activity.mainViewModel.navigateTo("home")
                    "cash drawer" -> activity.mainViewModel.navigateTo("cash drawer")
                    "hardware" -> activity.mainViewModel.navigateTo("hardware")
                    "order_record" -> activity.mainViewModel.navigateTo("home")
                    "web_page" -> {
                        // A null, empty or whitespace-only URL opens nothing.
                        if (!model.webPageUrl.isNullOrBlank()) {
                            activity.mainViewModel.openWebPage(model.webPageUrl!!)
                        }
                    }
                    else -> {}
                }
                activity.v2WorkBenchViewModel.refresh()
            }
            "main_event_auto_batch_settlement_config" -> {
                activity.shiftViewModel.autoBatchSettlementState.value.enable = (value.data as AutoBatchSettlementSettingModel).enable
                activity.shiftViewModel.autoBatchSettlementState.value.time = (value.data as AutoBatchSettlementSettingModel).time
                // The shift is restarted with the enable flag and time that were just stored.
                activity.shiftViewModel.startShift(activity, activity.shiftViewModel.autoBatchSettlementState.value.enable, activity.shiftViewModel.autoBatchSettlementState.value.time)
            }
            "main_event_auto_batch_settlement_error_dealed" -> {
                activity.shiftViewModel.autoBatchSettlementState.value.lastAutoSettlementTime = Calendar.getInstance().getTime()
            }
        }
    }
}
