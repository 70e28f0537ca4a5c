/*
 * Holds the Compose state for accepting or rejecting a GoFood delivery order and sends those
 * actions through GoFoodRepository. Rejecting reads the state the UI has set (reason index,
 * toggled item indices and free-text description), builds a RejectRequestModel and submits it.
 * Accepting sends the accept request and then starts a print job. After either succeeds,
 * refreshToAcceptList reloads the order detail and the order lists for the caller's filter.
 * Callers must set the reason and item selections before calling rejectOrder, because it reads
 * them when its coroutine starts.
 */
package com.fensaren.module_delivery.order_list.view_model

import com.fensaren.module_delivery.order_detail.printOrder
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import app.veltalia.beforeUpdateOrder
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.delivery.go_food.GoFoodRepository
import com.fensaren.data.delivery.go_food.model.OrderType
import com.fensaren.data.delivery.go_food.model.OutOfStockItem
import com.fensaren.data.delivery.go_food.model.RejectRequestModel
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_delivery.R
import platform.PlatformAccountRules
import kotlinx.coroutines.launch

class GoFoodOperationViewModel(
    private val goFoodRepository: GoFoodRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {

    private val isSubmitting =
        mutableStateOf(false)

    /**
     * Positions in detailModel.dishesItemInfo.items that the user has marked out of stock;
     * toggleSelection keeps each position at most once.
     */
    private var selectedIndices =
        mutableStateListOf<Int>()
    private val isRefreshing =
        mutableStateOf(false)


    /**
     * selectedReasonIndex points into this array, and the chosen string is sent as the reason
     * code, so the order of entries matters.
     */
    private val rejectReasons = arrayOf(
        "ITEMS_OUT_OF_STOCK",
        "HIGH_DEMAND",
        "RESTAURANT_CLOSED",
        "OTHERS"
    )

    /**
     * -1 means no reason has been chosen yet; rejectOrder stops early while the value is negative.
     */
    private val selectedReasonIndex =
        mutableStateOf(-1)

    private val rejectDescription =
        mutableStateOf("")


    private val isLoading =
        mutableStateOf(false)

    fun getRejectReasons(): Array<String> {
        return rejectReasons
    }

    fun getRejectDescription(): String {
        return rejectDescription.value
    }

    /**
     * Any string not matched here, including "OTHERS", gets the "others" label.
     */
    fun reasonToStringRes(reason: String): Int {
        return when (reason) {
            "ITEMS_OUT_OF_STOCK" -> R.string.go_food_items_out_of_stock
            "RESTAURANT_CLOSED" -> R.string.go_food_restaurant_closed
            "HIGH_DEMAND" -> R.string.go_food_high_demand
            else -> R.string.go_food_others
        }

    }


    fun getSelectedIndices(): SnapshotStateList<Int> {
        return selectedIndices
    }

    fun getSelectedReasonIndex(): Int {
        return selectedReasonIndex.value
    }

    fun isLoading(): Boolean {
        return isLoading.value
    }

    fun getRefreshState() = isRefreshing

    fun isSelected(index: Int): Boolean {
        return selectedIndices.any { it == index }
    }

    // Refreshes the order's detail, then reloads the order lists shown under the given filter.
    private suspend fun refreshToAcceptList(orderId: String, filter: String) {
        // When the account rules block GoFood requests, nothing is refreshed and isRefreshing
        // keeps its value.
        if (!PlatformAccountRules.shouldRequest(Platform.gofood)) {
            return
        }
        val shopId = ShopUtil.getShopId2(shopRepository)
        goFoodRepository.requestOrderDetailAndPush(
            shopId,
            0,
            orderId,
            true
        )
        // Set only after the detail request returns; no code in this class sets it back to false.
        isRefreshing.value = true
        // "all" reloads both the awaiting-acceptance and the ongoing lists; any other filter
        // string reloads only the order detail.
        when (filter) {
            "to_accept" -> {
                goFoodRepository.requestAndPushOrderList(
                    ShopUtil.getShopId2(shopRepository),
                    orderType = OrderType.AWAITING_ACCEPTANCE
                )
            }

            "preparing" -> {
                goFoodRepository.requestAndPushOrderList(
                    ShopUtil.getShopId2(shopRepository),
                    orderType = OrderType.ONGOING
                )
            }

            "all" -> {
                goFoodRepository.requestAndPushOrderList(
                    ShopUtil.getShopId2(shopRepository),
                    orderType = OrderType.AWAITING_ACCEPTANCE
                )
                goFoodRepository.requestAndPushOrderList(
                    ShopUtil.getShopId2(shopRepository),
                    orderType = OrderType.ONGOING
                )
            }
        }

    }

    fun rejectOrder(
        detailModel: DeliveryOrderDetailModel,
        filter: String,
        onDone: (() -> Unit)?,
    ) {
        viewModelScope.launch {
            // When beforeUpdateOrder returns true, the reject is dropped before any request is
            // built.
            if (beforeUpdateOrder(Platform.gofood.name)) {
                return@launch
            }

            // With the default of -1, the reject stops here and no request is sent.
            if (getSelectedReasonIndex() < 0 || getSelectedReasonIndex() > getRejectReasons().size) {
                return@launch
            }
            val model = RejectRequestModel()
            model.cancel_reason_code = getRejectReasons()[getSelectedReasonIndex()]
            // Each selected position adds that item's id as an OutOfStockItem and its name as a
            // variant, in selection order; for example, selections [2, 0] send item 2 first and
            // item 0 second. A missing dishesItemInfo or items list gives an empty string instead.
            if (model.cancel_reason_code == "ITEMS_OUT_OF_STOCK") {
                model.out_of_stock_variants = ArrayList()
                model.out_of_stock_items = ArrayList()
                for (i in getSelectedIndices()) {
                    model.out_of_stock_items!!.add(
                        OutOfStockItem(
                            detailModel.dishesItemInfo?.items?.get(i)?.id ?: ""
                        )
                    )
                    model.out_of_stock_variants!!.add(
                        detailModel.dishesItemInfo?.items?.get(i)?.name ?: ""
                    )
                }
            }
            // Only the "OTHERS" reason sends the free-text description; for other reasons it stays
            // unset even if the user typed one.
            if (model.cancel_reason_code == "OTHERS") {
                model.cancel_reason_description = getRejectDescription()
            }
            val result = goFoodRepository.rejectOrder(
                detailModel.platformOrderId,
                model
            )
            // refreshToAcceptList suspends, so onDone runs only after the detail and the lists
            // have been reloaded.
            if (result.isSuccess) {
                setProcessing(false)
                setLoading(false)
                refreshToAcceptList(detailModel.platformOrderId, filter)
                onDone?.invoke()

            } else {
                // On failure an error toast is shown and onDone is not called.
                isRefreshing.value = true
                ToastHelper.showDefaultError()
            }

        }

    }

    fun toggleSelection(index: Int) {
        // Removes the index if it is already present and adds it otherwise, so toggling 3 twice
        // leaves the list as it was.
        if (selectedIndices.any { it == index }) {
            selectedIndices.remove(index)
        } else {
            selectedIndices.add(index)
        }
    }

    fun confirmOrder(
        orderId: String,
        orderSource: String,
        filter: String,
        onSuccess: (() -> Unit)?,
        onFail: (() -> Unit)?,
    ) {
        viewModelScope.launch {
            val result = goFoodRepository.acceptOrder(
                orderId
            )
            if (result.isSuccess) {
                setProcessing(false)
                // The refresh finishes before printing starts and before onSuccess runs.
                refreshToAcceptList(orderId, filter)
                // Printing runs in its own coroutine, so onSuccess is called without waiting for
                // the print to finish.
                viewModelScope.launch {
                    val orderPrint = OrderPrintModel()
                    orderPrint.orderId = orderId
                    orderPrint.orderType = "online"
                    orderPrint.subType = "thirdparty_sync"
                    orderPrint.operatorId = userRepository.getUserId2()
                    orderPrint.orderSource = orderSource
                    ShopUtil.printOrder(
                        shopRepository,
                        "thirdparty_new_order",
                        orderPrint
                    )
                }
                onSuccess?.invoke()
            } else {
                // On failure nothing is refreshed and no print is started.
                ToastHelper.showDefaultError()
                onFail?.invoke()
            }
        }
    }

    fun setLoading(isLoading: Boolean) {
        this.isLoading.value = isLoading
    }

    fun setRejectDescription(description: String) {
        rejectDescription.value = description
    }

    fun setSelectedReasonIndex(index: Int) {
        selectedReasonIndex.value = index
    }

    /**
     * The methods in this class only clear this flag; setting it to true is left to callers.
     */
    fun setProcessing(submitting: Boolean) {
        this.isSubmitting.value = submitting
    }

    fun isProcessing(): Boolean {
        return isSubmitting.value
    }

}
