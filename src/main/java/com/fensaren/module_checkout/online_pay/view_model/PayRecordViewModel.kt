/*
 * Holds the state for a paged list of online pay records for the current shop, filtered to the
 * staticCode pay type. getPayRecordList builds the query map and the paging flow. search and
 * refreshQueryParams rewrite that same query map, and search then asks pagingItems to refresh.
 * pagingItems is only read here, so it must be set from outside for a search to reload anything.
 */
package com.fensaren.module_checkout.online_pay.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import com.fensaren.data.online_pay.model.OnlinePayRecordModel
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import onlinepay.buildQueryParams
import app.common.util.ShopUtil

class PayRecordViewModel(
    private val onlinePayRepository: OnlinePayRepository, private val shopRepository: ShopRepository
) : ViewModel() {

    /**
     * Set to Completed only once getPayRecordList has built the paging flow.
     */
    var loadState: LoadState by mutableStateOf(LoadState.NoLoading)

    val keyword: MutableState<String> = mutableStateOf("")

    val refreshing = mutableStateOf(false)

    var pageNumber: Int = 0

    val records = mutableStateListOf<OnlinePayRecordModel>()

    fun search(keyword: String) {
        // A blank keyword clears the id filter. A non-blank one must parse as a Long, so "1024"
        // gives 1024L; anything else returns with neither the params nor the list changed.
        if (keyword.isNotBlank()) {
            refreshQueryParams(keyword.toLongOrNull() ?: return)
        } else refreshQueryParams(null)

        refresh()
    }

    /**
     * Set by getPayRecordList or by the first refreshQueryParams. Reading it before either
     * coroutine has assigned it throws.
     */
    lateinit var recordListQueryParams: MutableMap<String, Any?>
    var pagingFlow: Flow<PagingData<OnlinePayRecordModel>>? = null
    var pagingItems: LazyPagingItems<OnlinePayRecordModel>? = null

    fun getPayRecordList() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)
            recordListQueryParams = onlinePayRepository.buildQueryParams(
                listOf(shopId),
                payType = "staticCode"
            )
            pagingFlow = onlinePayRepository.getPayRecords(recordListQueryParams)
            loadState = LoadState.Completed
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // Does nothing while pagingItems is null.
            pagingItems?.refresh()
        }
    }

    /**
     * The default id of 0L differs from the null that search passes for a blank keyword.
     */
    fun refreshQueryParams(id: Long? = 0L, payType: String = "staticCode") {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)
            val queryParams = onlinePayRepository.buildQueryParams(
                listOf(shopId),
                payType = payType,
                id = id,
            )
            // If getPayRecordList has not assigned the map yet, it is built here first so that the
            // clear and putAll below have a target.
            if (!::recordListQueryParams.isInitialized) {
                val shopId = ShopUtil.getShopId2(shopRepository)
                this@PayRecordViewModel.recordListQueryParams = onlinePayRepository.buildQueryParams(
                    listOf(shopId),
                    payType = payType,
                    id = id,
                )
            }
            // The map is cleared and refilled rather than reassigned, so every holder of this map
            // instance sees the new entries.
            this@PayRecordViewModel.recordListQueryParams.clear()
            this@PayRecordViewModel.recordListQueryParams.putAll(queryParams)
        }
    }
}
