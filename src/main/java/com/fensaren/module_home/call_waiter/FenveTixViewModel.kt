package com.fensaren.module_home.call_waiter

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.util.ShopUtil
import app.fenvetix.state.FenveTixState
import com.fensaren.data.call_waiter.model.FenveTixDetailModel
import com.fensaren.data.call_waiter.repository.FenveTixRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import kotlinx.coroutines.launch

/**
 * The call-waiter (FenveTix) requests of the shop: the list the call-waiter panel and the table
 * page show, the request that just came in (FenveTixState.fenveTixDetailState), the pending count
 * of the home header's badge (FenveTixState.pendingCount), and handling requests.
 * New and handled requests are announced over the websocket (OrderPin:FenveTix:Notify / Handle,
 * carrying the request's id); the pages then call [handleEvent] / [fetchRecords].
 */
class FenveTixViewModel(
    private val fenveTixRepository: FenveTixRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {

    /** The requests listed, newest first. */
    val records = mutableStateListOf<FenveTixDetailModel>()

    /** Which requests are listed: "pending" (default), "handled" or "all". */
    val statusFilter = mutableStateOf("pending")

    /** The table whose requests are listed; null lists every table's. */
    val selectedTableId = mutableStateOf<String?>(null)

    val loadState = mutableStateOf(LoadState.NoLoading)

    fun initData() {
        fetchRecords()
    }

    fun refresh() = fetchRecords()

    fun refreshData() = fetchRecords()

    fun refreshState() = reloadFenveTixState()

    /** Reloads the list and the pending count. */
    fun fetchRecords() {
        viewModelScope.launch {
            loadRecords()
        }
    }

    private suspend fun loadRecords() {
        loadState.value = LoadState.Loading
        val shopId = ShopUtil.getShopId(shopRepository)
        fenveTixRepository.getFenveTixList(shopId, statusFilter.value, selectedTableId.value)
            .onSuccess { model ->
                val items = model.items.orEmpty().sortedByDescending { it.create_at ?: 0L }
                records.clear()
                records.addAll(items)
                FenveTixState.pendingCount.value = model.pending_count ?: items.count { it.isPending }
                loadState.value = LoadState.Completed
            }
            .onFailure {
                loadState.value = LoadState.Error
            }
    }

    /** A new request came in ([recordId]): it is read and shown on the call-waiter panel. */
    fun handleEvent(recordId: String) {
        viewModelScope.launch {
            fenveTixRepository.getFenveTixDetail(recordId).onSuccess { detail ->
                FenveTixState.fenveTixDetailState.value = detail
                if (detail.isPending) {
                    FenveTixState.dialogVisible.value = true
                }
            }
        }
    }

    /** A request was handled (possibly on another device): the request shown is brought up to date. */
    fun notifyRefresh() = reloadFenveTixState()

    /** Reads the shown request again; once it is no longer pending it is no longer shown. */
    fun reloadFenveTixState() {
        val shown = FenveTixState.fenveTixDetailState.value ?: return
        viewModelScope.launch {
            fenveTixRepository.getFenveTixDetail(shown.record_id).onSuccess { detail ->
                FenveTixState.fenveTixDetailState.value = if (detail.isPending) detail else null
            }
        }
    }

    /** Staff handled the request [recordId]. */
    fun updateRecord(recordId: String) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            fenveTixRepository.updateFenveTixRecord(shopId, recordId, "handled").onSuccess {
                if (FenveTixState.fenveTixDetailState.value?.record_id == recordId) {
                    FenveTixState.fenveTixDetailState.value = null
                }
                loadRecords()
            }
        }
    }

    /** Staff handled every pending request listed. */
    fun handleAll() {
        val ids = records.filter { it.isPending }.map { it.record_id }
        if (ids.isEmpty()) return
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            fenveTixRepository.batchHandleFenveTixRecords(shopId, ids).onSuccess {
                FenveTixState.fenveTixDetailState.value = null
                loadRecords()
            }
        }
    }

    /** Lists only the requests of table [tableId] (an empty id lists every table's). */
    fun handleSelection(tableId: String) {
        selectedTableId.value = tableId.ifEmpty { null }
    }

    fun updateFilter(status: String) {
        statusFilter.value = status
    }
}
