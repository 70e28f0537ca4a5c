/*
 * Handles rejecting and accepting ShopeeFood orders. It holds the Compose state for the cancel
 * dialog: the selected reason page, the free-text remark and a loading flag. It reports each
 * outcome through optional callbacks and toasts. Every repository response is wrapped by
 * toApiResult and unwrapped by resolveResult into a model, and that model's error field picks the
 * branch. Both actions end with refreshReadyList, which pushes the order's detail and then reloads
 * and pushes the order list.
 */
package com.fensaren.module_delivery.order_list.view_model

import com.fensaren.module_delivery.order_detail.printOrder
import account.AccountManager
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.ext.request
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.ext.getAndPushShopeeOrderList
import com.fensaren.module_common.ext.handleRequestError
import com.fensaren.module_delivery.common.model.OrderIdModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel
import com.fensaren.module_delivery.shopee_food.repository.ShopeeFoodRepository
import kotlinx.coroutines.launch
import kotlin.reflect.KClass

class ShopeeOperationViewModel(
    private val shopeeFoodRepository: ShopeeFoodRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository
) :
    ViewModel() {
    /**
     * Index of the chosen cancel reason: 0 to 2 follow the order of cancelReasons, and 3 means
     * another reason typed into cancelRemark.
     */
    var currentPage by mutableStateOf(0)
    /**
     * The position of each entry must match the currentPage-to-code mapping in rejectShopeeOrder,
     * or the wrong reason code is sent.
     */
    val cancelReasons: Array<String> = arrayOf(
        StringResUtils.getStringResource(R.string.refund_out_of_stock),
        StringResUtils.getStringResource(R.string.refund_store_was_closed),
        StringResUtils.getStringResource(R.string.refund_store_was_busy)
    )
    var cancelRemark by mutableStateOf("")
    /**
     * Only set to true here, in refreshReadyList; this class never resets it.
     */
    val isLoading = mutableStateOf(false)

    //拒单
    fun rejectShopeeOrder(orderId: String, onSuccess: (() -> Unit)?) {
        viewModelScope.launch {
            // For example, currentPage 1 sends 10019, and any value outside 0 to 2 falls through
            // to 10050.
            val cancelReason = when (currentPage) {
                //out of stock
                0 -> 10017
                //store was closed
                1 -> 10019
                //store was busy
                2 -> 10052
                //other reason
                3 -> 10050
                else -> 10050
            }
            val remark = cancelRemark
            // The remark is checked before any network call, so a blank "other" reason returns
            // early without cancelling or refreshing.
            if (cancelReason == 10050 && remark.isBlank()) {
                ToastHelper.showErrorRes(R.string.common_enter_other_reason)
                return@launch
            }
            //调用拒单api
            val cancelOrderResult =
                request { toApiResult(shopeeFoodRepository.cancelOrder(orderId, cancelReason, remark)) }
            // The toast is shown, but the flow does not stop; resolveResult turns the error into a
            // model whose error field is checked next.
            if (cancelOrderResult is ApiResult.Error) {
                handleRequestError(showToast = true, error = cancelOrderResult)
            }
            val cancelOrderBaseModel = resolveResult(cancelOrderResult, ShopeeBaseModel::class)
            if (cancelOrderBaseModel.error != 0) {
                ToastHelper.showError()
            } else {
                // After a successful cancel the order info is fetched again, and onSuccess runs
                // only if that call also succeeds.
                val infoResult =
                    request { toApiResult(shopeeFoodRepository.fetchOrderInfo(orderId)) }
                if (infoResult is ApiResult.Error) {
                    handleRequestError(showToast = true, error = infoResult)
                }
                val infoBaseModel = resolveResult(infoResult, ShopeeBaseModel::class)
                if (infoBaseModel.error == 0) {
                    onSuccess?.invoke()
                } else {
                    ToastHelper.showError()
                }
            }
            // Runs whether the cancel succeeded or failed.
            refreshReadyList(orderId)
        }
    }

    //接单
    fun confirmOrder(
        orderId: String,
        orderSource: String,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?
    ) {
        viewModelScope.launch {
            val info =
                request { toApiResult(shopeeFoodRepository.fetchOrderInfo(orderId)) }
            if (info is ApiResult.Error) {
                handleRequestError(showToast = true, error = info)
            }
            val infoModel = resolveResult(info, ShopeeBaseModel::class)
            // If the info fetch fails, onFailure is called and nothing is printed.
            if (infoModel.error != 0) {
                ToastHelper.showError()
                onFailure?.invoke()
            } else {
                val recordResult =
                    request { toApiResult(shopeeFoodRepository.fetchOrderRecord(orderId)) }
                if (recordResult is ApiResult.Error) {
                    handleRequestError(showToast = true, error = recordResult)
                }
                // The result is discarded, so a failed record fetch only shows a toast and still
                // leads to printing and onSuccess.
                resolveResult(recordResult, ShopeeBaseModel::class)
                //打印
                viewModelScope.launch {
                    val model = OrderPrintModel()
                    model.orderId = orderId
                    // Fixed values that tag the print as an online order synced from a third
                    // party.
                    model.orderType = "online"
                    model.subType = "thirdparty_sync"
                    model.operatorId = userRepository.getUserId2()
                    model.orderSource = orderSource
                    ShopUtil.printOrder(shopRepository, "thirdparty_new_order", model)
                }
                onSuccess?.invoke()
            }
            refreshReadyList(orderId)
        }
    }

    private suspend fun refreshReadyList(orderId: String) {
        // When logged out, the whole refresh is skipped, including the list reload and the loading
        // flag.
        if (!AccountManager.isLoggedIn()) return
        val orderDetailResult =
            request { toApiResult(shopeeFoodRepository.getOrderDetail(orderId)) }
        if (orderDetailResult is ApiResult.Error) {
            // Errors during the refresh are handled without a toast.
            handleRequestError(showToast = false, error = orderDetailResult)
        }
        val orderDetailModel = resolveResult(orderDetailResult, String::class)
        // Only a non-empty detail string is pushed.
        if (orderDetailModel.isNotEmpty()) {
            shopeeFoodRepository.pushShopeeFoodOrderDetail(
                OrderIdModel(orderId, 0, true),
                orderDetailModel
            )
        }
        isLoading.value = true
        // The view model itself is passed as the coroutine scope, and the lambda forwards each
        // state and timestamp to fetchOrderList.
        return getAndPushShopeeOrderList(
            coroutineScope = this@ShopeeOperationViewModel,
            shopeeFoodRepository = shopeeFoodRepository,
            route = "normal", updateTimestamp = { state, time ->
                shopeeFoodRepository.fetchOrderList(state, time)
            })
    }

    // Wraps a raw response: models report their own success, anything else only fails when missing
    private fun <T> toApiResult(data: T?): ApiResult<T> {
        // A model judges its own success, and a failed model is kept as the error's data so
        // resolveResult returns it unchanged.
        return if (data is IBaseModel) {
            if (data.success()) {
                ApiResult.Success(data)
            } else {
                ApiResult.Error(
                    errorType = ApiError.Unknown,
                    errorCode = data.resultCode,
                    errorMsg = data.errorMsg,
                    data = data
                )
            }
        } else {
            // A null response becomes error code -1 with no data, which makes resolveResult build
            // a default instance.
            if (data == null) {
                ApiResult.Error(
                    errorType = ApiError.Unknown,
                    errorCode = -1,
                    errorMsg = "response is empty",
                    data = data
                )
            } else {
                ApiResult.Success(data)
            }
        }
    }

    // On error without data, builds a default instance carrying the error code and message
    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> resolveResult(result: ApiResult<*>, clz: KClass<T>): T {
        if (result is ApiResult.Error) {
            // Data already attached to the error, such as a failed model, is returned as it is.
            return (result.data ?: kotlin.run {
                val constructor =
                    clz.constructors.find { it.parameters.all { it.isOptional } } ?: kotlin.run {
                        throw RuntimeException("error model need all isOptional constructor or empty constructor")
                    }
                val newInstance = constructor.callBy(emptyMap<kotlin.reflect.KParameter, Any?>())
                // The error code and message are copied only when the new instance is an
                // IBaseModel.
                if (newInstance is IBaseModel) {
                    newInstance.resultCode = result.errorCode
                    newInstance.errorMsg = result.errorMsg
                }
                newInstance
            }) as T
        } else {
            // T is erased, so this cast is unchecked here, and a type mismatch only fails where
            // the caller uses the value.
            return (result as ApiResult.Success<*>).data as T
        }
    }
}
