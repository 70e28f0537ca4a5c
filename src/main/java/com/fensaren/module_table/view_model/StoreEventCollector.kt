/*
 * Reacts to store events collected from a flow. A null value or an unrecognised event name is
 * ignored. "table" refreshes the table list, and "operate_setting" reloads company settings before
 * refreshing the view model's settings.
 */
package com.fensaren.module_table.view_model

import app.common.util.ShopUtil
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.FlowCollector

class StoreEventCollector(private val viewModel: TableViewModel) : FlowCollector<EventModel?> {
    override suspend fun emit(value: EventModel?) {
        value?.apply {
            when (event) {
                "table" -> {
                    viewModel.refreshTableList()
                }
                "operate_setting" -> {
                    ShopUtil.getCompanySetting(viewModel.shopRepository, isForced = false)
                    viewModel.refreshSetting()
                }
            }
        }
    }
}
