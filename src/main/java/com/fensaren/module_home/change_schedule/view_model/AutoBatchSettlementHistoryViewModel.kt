/*
 * Loads and pages the server settlement history for the current shop once the observed lifecycle
 * is created. First it reads the shop's payment configuration and picks a supported pay channel.
 * It then pages server settlement records for that channel's platform. Results reach the UI
 * through Compose state and pagingFlow. settleRequest is filled before the pager is built and is
 * handed to every paging source the pager creates.
 */
package com.fensaren.module_home.change_schedule.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.blankj.utilcode.util.StringUtils.getString
import com.fensaren.data.change_schedule.model.ServerSettleRequestModel
import com.fensaren.data.change_schedule.model.TransactionItem
import com.fensaren.data.change_schedule.paging.ServerSettleRecordPagingSource
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.model.isAdyenPay
import com.fensaren.data.shop.model.isDeJaVooPay
import com.fensaren.data.shop.model.isStripePay
import com.fensaren.data.shop.model.isSunbayPay
import com.fensaren.data.shop.model.isWalLeePay
import com.fensaren.data.shop.model.isWyndMePay
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.AutoBatchSettlementEntity
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import app.common.util.ShopUtil
import login.LoginService
import api.ChangeScheduleApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Loading starts from onCreate, so the instance has to be added as a lifecycle observer unless
 * initPayDeviceType is called directly.
 */
class AutoBatchSettlementHistoryViewModel(
    private val loginService: LoginService,
    private val shopRepository: ShopRepository,
    private val changeScheduleApi: ChangeScheduleApi,
    private val changeScheduleRepository: ChangeScheduleRepository,
) : ViewModel(), DefaultLifecycleObserver {

    // 自动批量结算记录
    val settlementEntities = mutableStateListOf<AutoBatchSettlementEntity>()
    val statusMessage = mutableStateOf("")
    /**
     * Column titles for the table. getServerSettlementHistory and refreshHeaders each replace the
     * whole list, and they produce different column sets.
     */
    var headers = mutableStateListOf<String>()

    // 服务端结算请求参数
    var settleRequest = ServerSettleRequestModel()

    // 服务端交易分页数据
    var pagingFlow = MutableStateFlow<PagingData<TransactionItem>>(PagingData.empty())

    // 加载状态
    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    // 当前商户的支付渠道
    val selectedPayChannel = mutableStateOf<PayChannelListModel?>(null)

    // 是否显示交易数量
    val showTransactionQuantity = mutableStateOf(false)


    /**
     * 获取服务端结算历史
     */
    fun getServerSettlementHistory(
        platform: String
    ) {
        // This coroutine does not finish on its own. stateIn yields a StateFlow, whose collect
        // never completes, so it runs until viewModelScope is cancelled.
        viewModelScope.launch {
            setStatusMessage(getString(R.string.common_loading))
            headers.clear()
            headers.addAll(
                listOf(
                    getString(R.string.settlement_settlement_type),
                    getString(R.string.order_status),
                    getString(R.string.settlement_settlement_amount),
                    getString(R.string.settlement_device),
                    getString(R.string.common_time),
                    getString(R.string.settlement_error_message),
                )
            )

            // Platform and shop id are written into the shared request before the pager exists, so
            // the first paging source already sees them.
            settleRequest.platform = platform
            settleRequest.shopId = ShopUtil.getShopId2(shopRepository)
            Pager(
                PagingConfig(
                    pageSize = 20,
                )
            ) {
                // The factory runs for the first load and again on each invalidation, and each new
                // source is given settleRequest.
                ServerSettleRecordPagingSource(changeScheduleApi).apply {
                    setRequest(settleRequest)
                }
            }.flow.cachedIn(viewModelScope)
                .stateIn(
                    scope = viewModelScope,
                    started = SharingStarted.Eagerly,
                    initialValue = PagingData.empty()
                ).collect {
                    // The StateFlow's initial PagingData.empty() is delivered as well. The load
                    // state therefore becomes Completed and the loading text is cleared as soon as
                    // collection starts, not only after server data arrives.
                    pagingFlow.value = it
                    setLoadState(LoadState.Completed)
                    clearStatusMessage()
                }

        }
    }

    /**
     * 清空结果文本
     */
    fun clearStatusMessage() {
        statusMessage.value = ""
    }

    /**
     * 刷新表头
     */
    private fun refreshHeaders() {
        headers.clear()
        headers.addAll(
            listOf(
                getString(R.string.settlement_settlement_type),
                getString(R.string.order_status),
            )
        )
        // Example: for a sunbay channel the headers are type, status, quantity, amount, SN, time
        // and error, seven columns. For any other channel the quantity column is left out, giving
        // six.
        if (showTransactionQuantity.value) {
            headers.add(
                getString(R.string.settlement_transaction_quantity)
            )
        }
        headers.addAll(
            listOf(
                getString(R.string.settlement_settlement_amount),
                "SN",
                getString(R.string.common_time),
                getString(R.string.settlement_error_message),
            )
        )
    }

    /**
     * 设置支付设备类型
     */
    fun initPayDeviceType() {
        viewModelScope.launch {
            ShopUtil.getPaymentConfiguration(
                shopRepository,
                false,
                ShopUtil.getShopId2(shopRepository)
            ).also {
                // Takes the first channel, in list order, that matches any of the six supported
                // pay types. A null configuration or channel list, or no match, leaves it null.
                selectedPayChannel.value =
                    it?.payChannelList?.firstOrNull { payChannel ->
                        payChannel.isDeJaVooPay()
                                || payChannel.isWyndMePay()
                                || payChannel.isWalLeePay()
                                || payChannel.isStripePay()
                                || payChannel.isAdyenPay()
                                || payChannel.isSunbayPay()
                    }
            }
            if (selectedPayChannel.value != null) {
                showTransactionQuantity.value =
                    selectedPayChannel.value?.enum == "sunbay"
                // A matched channel whose enum is null falls back to an empty platform string.
                getServerSettlementHistory(selectedPayChannel.value?.enum ?: "")
            } else {
                // With no supported channel, the history is requested for the "payments_hub"
                // platform.
                getServerSettlementHistory("payments_hub")
            }
            // Called after the quantity flag is set, because the column set depends on it.
            refreshHeaders()
        }
    }

    fun setLoadState(state: LoadState) {
        loadState.value = state
    }

    fun setStatusMessage(text: String) {
        statusMessage.value = text
    }

    override fun onCreate(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onCreate(owner)
        initPayDeviceType()
    }

}
