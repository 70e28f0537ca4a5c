/*
 * Keeps the CDS list as Compose state and runs repository loads and deletes in viewModelScope.
 */
package com.fensaren.orderpin.main.cds

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.ui.MainEventHolder
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.launch
import repository.CDSRepository

class CDSViewModel : ViewModel() {

    val cdsList = mutableStateListOf<CDSModel>()

    fun deleteCDS(cdsModel: CDSModel) {
        viewModelScope.launch {
            CDSRepository.deleteCds(cdsModel)
            // The entry is not removed from cdsList here. The delete is announced on the shared
            // flow, and CDSFragment answers any EventModel by calling initPage, which rebuilds the
            // whole list.
            MainEventHolder.eventFlow.emitWithDebugLog(EventModel("cds_event_delete"))
        }
    }

    fun initPage() {
        viewModelScope.launch {
            cdsList.clear()
            cdsList.addAll(CDSRepository.getAllCds())
        }
    }
}
