/*
 * Builds the data behind a settlement history table. initPage runs in viewModelScope: it shows a
 * loading text, reads the company's pay channels into two flags, builds the column headers and
 * trims them by those flags, then creates the paged query for the current shop and clears the
 * loading text. The UI reads pagingFlow, headers, loadingText and the flags, so initPage must run
 * before any rows appear.
 */
package com.fensaren.module_home.change_schedule.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.shop.model.isWalLeePay
import com.fensaren.data.shop.model.isWyndMePay
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_home.R
import ext.BooleanUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class SettlementHistoryViewModel(
    private val shopRepository: ShopRepository,
    private val changeScheduleRepository: ChangeScheduleRepository,
) : ViewModel() {
    /**
     * Compose state, so assigning it triggers recomposition; it stays null until initPage has
     * built the query.
     */
    var pagingFlow: Flow<PagingData<UnSettledTransactionModel>>? by mutableStateOf(null)
    /**
     * Query arguments kept across calls; each initPage call overwrites shop_id.
     */
    private val params = mutableMapOf<String, Any>()

    // 加载中显示
    val loadingText = mutableStateOf("")

    fun setLoadingText(text: String) {
        loadingText.value = text
    }

    fun clearLoadingText() {
        loadingText.value = ""
    }

    /**
     * Not snapshot state: readers see its new contents only when they recompose, for example after
     * loadingText is cleared at the end of initPage.
     */
    var headers = mutableListOf<String>()
        private set
    /**
     * These defaults hold until initPage sets them.
     */
    val wyndMePayEnabled = mutableStateOf(true)
    val walLeePayEnabled = mutableStateOf(false)

    fun initPage() {
        viewModelScope.launch {

            setLoadingText(StringUtils.getString(R.string.common_loading))


            // orFalse turns a missing setting or channel list into false.
            wyndMePayEnabled.value = BooleanUtils.orFalse(
                ShopUtil.getCompanySetting(shopRepository)?.payChannelList?.any {
                    it.isWyndMePay();
                })

            walLeePayEnabled.value = BooleanUtils.orFalse(
                ShopUtil.getCompanySetting(shopRepository)?.payChannelList?.any {
                    it.isWalLeePay();
                })

            headers.clear()
            headers.addAll(
                listOf(
                    StringUtils.getString(R.string.table_meal_number),
                    StringUtils.getString(R.string.end_transaction_ID),
                    StringUtils.getString(R.string.order_status),
                    "${StringUtils.getString(R.string.common_amount)}(${MoneyFormatter.getCurrencySign()})",
                    StringUtils.getString(R.string.settlement_device),
                    "${StringUtils.getString(R.string.tips_tips)}(${MoneyFormatter.getCurrencySign()})",
                    StringUtils.getString(R.string.common_time),
                    StringUtils.getString(R.string.settlement_error_message)
                )
            )
            // Columns are removed by matching their label text. With both flags true, the 8
            // columns lose 1 and then 3, leaving 4.
            if (wyndMePayEnabled.value) {
                headers.remove(StringUtils.getString(R.string.order_status))
            }

            if (walLeePayEnabled.value) {
                headers.remove(StringUtils.getString(R.string.end_transaction_ID))
                headers.remove("${StringUtils.getString(R.string.tips_tips)}(${MoneyFormatter.getCurrencySign()})")
                headers.remove(StringUtils.getString(R.string.settlement_error_message))
            }

            params["shop_id"] = ShopUtil.getShopId2(shopRepository)

            // cachedIn keeps loaded pages in viewModelScope. Each initPage call replaces the flow
            // with a new one.
            pagingFlow = changeScheduleRepository.querySettlementHistoryPagingData(params)
                .cachedIn(viewModelScope)
            clearLoadingText()
        }

    }

}
