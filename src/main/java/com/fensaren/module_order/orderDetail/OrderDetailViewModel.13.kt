package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.bar_tab.exception.BarTabExistException
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.ext.isGiftCardOrder
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.model.TableCodeModel
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import kotlinx.coroutines.launch
import v4.LoginService

internal class OrderDetailViewModel(
    private val shopRepository: ShopRepository,
    private val loginService: LoginService,
    private val printerRepository: PrinterRepository,
    private val barTabRepository: BarTabRepository,
) : OrderBaseViewModel() {
    /**
     * 状态变量
     */
    //订单详情前端本地模型
    var orderDetail = mutableStateOf<OrderDetailModel?>(null)

    var isGiftCardQueryLoading by mutableStateOf(false)
    val isRefreshing = mutableStateOf(false)
    var isPrintDialogVisible = mutableStateOf(false)
    var tableCodeModel = mutableStateOf<TableCodeModel?>(null)
    private var isRecessPrintOpen by mutableStateOf(true)

    var tableCode2 = ""

    fun confirmCreateTabName(tabName: String) {
        viewModelScope.launch {
            // Stored before the check so the later order page or bar tab mode switch reads the
            // same name.
            tabName2.value = tabName
            dishCancelVisible.value = false
            ToastManager.showMessage(StringUtils.getString(R.string.common_loading))
            val checkBarTabExistResp =
                barTabRepository.checkBarTabExist(ShopUtil.getShopId2(shopRepository), tabName2.value)
            if (checkBarTabExistResp.isSuccess) {
                // Loading is hidden on both paths before any navigation or error handling.
                ToastManager.hide()
                if (errorMessage2.value != null) {
                    openOrderPage("bar_tab", tabName = tabName2.value)
                } else {
                    viewModelScope.launch { switchToBarTabMode() }

                }
            }
            checkBarTabExistResp.exceptionOrNull()?.let { exception ->
                ToastManager.hide()
                handleOrderError(BarTabExistException()){}
            }
        }
    }

    /**
     * Returns false while orderDetail is still null, not only for gift card orders.
     */
    fun isNotGiftCardOrder(): Boolean = orderDetail.value?.isGiftCardOrder() == false

    suspend fun createBarTab(
        customerName: String?,
        transactionId: String?,
        transactionId2: String?,
        authAmount: Long?,
        cardNumber: String?,
        cardType: String?,
        deviceId: String?,
        deviceName: String?,
        edcType: String?,
        authCode: String?,
        entryMethod: String?,
        transactionTime: Long?,
        rrn: String?,
        paySubChannel: String?,
    ) {
        ToastManager.showMessage(StringUtils.getString(R.string.common_loading))

        barTabRepository.createBarTab(
            ShopUtil.getShopId2(shopRepository),
            transactionId,
            transactionId2,
            authAmount,
            customerName,
            cardNumber,
            cardType,
            deviceId,
            deviceName,
            edcType,
            authCode,
            entryMethod,
            transactionTime,
            rrn,
            paySubChannel,
        ).onSuccess {
            ToastHelper.showErrorText(StringUtils.getString(R.string.common_success))
        }.onFailure {
            handleError(it,this::loadOrderDetailByIdSharedActions)
        }
        // Runs after either outcome, so the loading toast shown above is always dismissed.
        ToastManager.hide()
    }

    fun collectDistinctDishes(isSubOrder: Boolean): List<DishesItem> {
        val subListItems =
            if (isSubOrder) {
                orderDetail.value?.newSubOrders.orEmpty().toMutableList()
            } else {
                // New sub-orders come first and history ones are appended, which sets which
                // duplicate survives below.
                orderDetail.value?.newSubOrders.orEmpty().toMutableList().apply {
                    addAll(orderDetail.value?.hisSubOrders.orEmpty())
                }
            }
        val cacheRacks = ArrayList<DishesItem>()
        subListItems.forEach {
            cacheRacks.addAll(it.dishesItems.items.orEmpty())
        }
        // distinctBy keeps the first item per spuId, so a dish in a new sub-order wins over the
        // same spuId in a history one, and items differing only in other fields collapse into one.
        return cacheRacks.distinctBy { it.spuId }
    }

    fun loadTableCode() {
        // With an empty tableCode2 no query runs and tableCodeModel keeps whatever it held.
        if (tableCode2.isNotEmpty()) {
            viewModelScope.launch {
                // Cleared before the query so a failed lookup leaves null instead of the previous
                // table's model.
                tableCodeModel.value = null

                tableRepository.queryTableCode(tableCode2).onSuccess {
                    tableCodeModel.value = it
                }
            }
        }
    }
}
