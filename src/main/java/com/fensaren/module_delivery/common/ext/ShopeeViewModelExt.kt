/*
 * Pulls Shopee order lists page by page on the IO dispatcher, reports each page to the repository,
 * then fetches and reports the detail of every order that report names. Paging continues while the
 * push response asks for more data, using the cursor it returns. requestShopee and
 * requestOrErrorModel turn every outcome into a value of the expected type, so callers test
 * emptiness or success() instead of catching failures. The remaining functions adapt the same
 * calls to other calling shapes.
 */
package com.fensaren.module_delivery.common.ext

import account.AccountManager
import androidx.lifecycle.ViewModel
import com.fensaren.module_common.ext.handleRequestError as handleCommonRequestError
import com.fensaren.module_common.ext.safeRequest
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.common.model.OrderIdModel
import com.fensaren.module_delivery.shopee_food.order.model.ShopeeFoodOrderListPushModel
import com.fensaren.module_delivery.shopee_food.repository.ShopeeFoodRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取ShopeeList 并 获取详情 并 上报
 * @param shopeeFoodRepository ShopeeFoodRepository
 * @param orderType 上报时使用的订单类型
 * @param requestShopeeOrder 按 last_id / last_timestamp 请求订单列表
 */
suspend fun ViewModel.getAndPushShopeeOrderList(
    shopeeFoodRepository: ShopeeFoodRepository,
    orderType: String,
    requestShopeeOrder: (suspend (last_id: String, last_timestamp: Long) -> String)
) {
    withContext(Dispatchers.IO) {
        // Stops before any request when the token is already known to be invalid.
        if (AccountManager.isTokenInvalid()) {
            return@withContext
        }

        // "0" and 0 form the cursor for the first page; later pages use next_id and next_timestamp
        // from the push response.
        var lastId = "0"
        var lastTimestamp = 0L

        while (true) {
            val result = requestShopee { requestShopeeOrder(lastId, lastTimestamp) }

            // An empty list body ends paging.
            if (result.isEmpty()) {
                break
            }

            // Push errors go to the common handler without the token check and without a toast.
            val model = requestOrErrorModel<BaseModel<ShopeeFoodOrderListPushModel>>(
                { handleCommonRequestError(false, it) }
            ) {
                shopeeFoodRepository.pushShopeeFoodOrderList(result, orderType)
            }

            // A failed push stops paging, so no details are fetched for that page.
            if (!model.success()) {
                break
            }

            // Details are fetched before the next page is requested, so each page is fully
            // reported before moving on.
            getDetailAndPush(model.data?.req_order_list, shopeeFoodRepository)

            if (model.data?.req_more_data == true) {
                // Missing cursor values fall back to the first-page values "0" and 0.
                lastId = model.data?.next_id ?: "0"
                lastTimestamp = model.data?.next_timestamp ?: 0L
            } else {
                break
            }
        }
    }
}

/**
 * 逐个获取订单详情，详情不为空时上报
 */
suspend fun ViewModel.getDetailAndPush(
    list: List<OrderIdModel>?,
    shopeeFoodRepository: ShopeeFoodRepository
) {
    // A null list does nothing; orders are handled one at a time, and an order whose detail comes
    // back empty is not pushed.
    list?.forEach {
        val result = requestShopee { shopeeFoodRepository.getOrderDetail(it.orderId) }

        if (result.isNotEmpty()) {
            shopeeFoodRepository.pushShopeeFoodOrderDetail(it, result)
        }
    }
}

/**
 * Shopee 接口的错误处理，额外检查 token 是否失效
 */
fun ViewModel.handleShopeeRequestError(showToast: Boolean, error: ApiResult.Error) {
    // Passing TokenInvalidChecker makes token errors also call AccountManager.onTokenInvalid.
    handleCommonRequestError(showToast, error, TokenInvalidChecker)
}

/**
 * 使用 Shopee 错误处理的请求
 */
suspend inline fun <reified T> ViewModel.requestShopee(
    showToast: Boolean = false,
    crossinline api: suspend () -> T
): T {
    return requestOrErrorModel({ handleShopeeRequestError(showToast, it) }, api)
}

/**
 * 执行请求并转换为 ApiResult；出错时回调 onError，
 * 没有错误数据时用空构造（或全部可选参数的构造）创建 T
 */
@PublishedApi
internal suspend inline fun <reified T> ViewModel.requestOrErrorModel(
    noinline onError: (ApiResult.Error) -> Unit,
    crossinline api: suspend () -> T
): T {
    // An IBaseModel succeeds only when success() is true; otherwise it becomes an Error carrying
    // its errorMsg, its resultCode and the model itself as data. A null response becomes an Error
    // with code -1 and no data, and any other value is a Success.
    val result: ApiResult<T> = safeRequest {
        val response = api()
        if (response is IBaseModel) {
            if (response.success()) {
                ApiResult.Success(response)
            } else {
                ApiResult.Error(
                    ApiError.Unknown,
                    response.errorMsg,
                    errorCode = response.resultCode,
                    data = response
                )
            }
        } else if (response == null) {
            ApiResult.Error(ApiError.Unknown, "response is empty", errorCode = -1, data = response)
        } else {
            ApiResult.Success(response)
        }
    }

    if (result is ApiResult.Error) {
        onError(result)
        val data = result.data
        // With no error data, T is built by reflection from the first constructor whose parameters
        // are all optional. If T is an IBaseModel, the error code and message are copied onto it,
        // so a null response yields a model with resultCode -1.
        if (data == null) {
            val constructor = T::class.constructors.firstOrNull { function ->
                function.parameters.isEmpty() || function.parameters.all { it.isOptional }
            } ?: throw RuntimeException("error model need all isOptional constructor or empty constructor")
            val model = constructor.callBy(emptyMap())
            if (model is IBaseModel) {
                model.resultCode = result.errorCode
                model.errorMsg = result.errorMsg
            }
            return model
        }
        // A failed IBaseModel response is returned unchanged, so the caller sees success() as
        // false.
        return data as T
    }
    return (result as ApiResult.Success<T>).data as T
}

/** [getAndPushShopeeOrderList] with the view model passed as the first argument. */
@JvmName("getAndPushShopeeOrderListOf")
suspend fun getAndPushShopeeOrderList(
    viewModel: ViewModel,
    shopeeFoodRepository: ShopeeFoodRepository,
    orderType: String,
    requestShopeeOrder: (suspend (last_id: String, last_timestamp: Long) -> String),
) = viewModel.getAndPushShopeeOrderList(shopeeFoodRepository, orderType, requestShopeeOrder)

/** [getAndPushShopeeOrderList] with the argument names the operation view model uses. */
suspend fun ViewModel.getAndPushShopeeOrderList(
    coroutineScope: ViewModel,
    shopeeFoodRepository: ShopeeFoodRepository,
    route: String,
    updateTimestamp: (suspend (last_id: String, last_timestamp: Long) -> String),
) = coroutineScope.getAndPushShopeeOrderList(shopeeFoodRepository, route, updateTimestamp)

/** [handleShopeeRequestError] as a function object. */
class ShopeeRequestErrorHandler(
    private val viewModel: ViewModel,
    private val showFullError: Boolean,
) : (ApiResult.Error) -> Unit {
    // Forwards showFullError as the showToast flag.
    override fun invoke(error: ApiResult.Error) = viewModel.handleShopeeRequestError(showFullError, error)
}
