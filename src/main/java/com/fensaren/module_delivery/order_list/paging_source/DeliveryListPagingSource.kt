/*
 * Supplies pages of unclosed delivery orders to Paging, keyed by an anchor id string that the
 * server returns with each page. Each load writes the anchor and shop id into the shared query map
 * and calls the API on the IO dispatcher. Network loss, thrown errors and nonzero response codes
 * are all logged as apiError events. A zero-code response becomes a page and also pushes order
 * counts to onRefresh.
 */
package com.fensaren.module_delivery.order_list.paging_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.common.util.ShopUtil
import app.delivery.api2.DeliveryApi
import app.log.DefaultXid
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.net.handleApiException
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.order_list.model.DeliveryListItemModel
import com.fensaren.module_delivery.order_list.model.DeliveryListModel
import com.fensaren.module_delivery.order_list.model.OrderQuantityModel
import http.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class DeliveryListPagingSource(
    private val deliveryApi: DeliveryApi,
    private val shopRepository: ShopRepository,
    private val queryParams: MutableMap<String, Any>,
    private val onRefresh: (OrderQuantityModel) -> Unit,
) :
    PagingSource<String, DeliveryListItemModel>() {
    /**
     * With no refresh key, an invalidated source reloads from the first page, because a null key
     * becomes an empty anchor.
     */
    override fun getRefreshKey(state: PagingState<String, DeliveryListItemModel>): String? {
        return null
    }

    override suspend fun load(params: LoadParams<String>): LoadResult<String, DeliveryListItemModel> {
        // A null key means the first page and is sent as an empty anchor.
        val anchorId = params.key ?: ""
        // These writes change the caller's map, so the anchor and shop id persist in it between
        // loads.
        queryParams["anchor_id"] = anchorId
        queryParams["shop_id"] = ShopUtil.getShopId2(shopRepository)
        // Captured before switching to the IO dispatcher, so the logged stack shows the caller of
        // load.
        val stackTrace = LogUtils.buildCallStack()
        val result: BaseModel<DeliveryListModel> = withContext(Dispatchers.IO) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.logEvent("apiError", mapOf(
                        "phase" to 5,
                        "msg" to "Network disconnect",
                        "stackTrace" to stackTrace,
                    ), shouldReportToSentry = true)
                    // The catch below handles this, so a disconnect logs a phase 5 event and then
                    // a phase 3 event.
                    throw HttpException(ApiResponse.error<DeliveryListModel>(-1, null))
                }

                deliveryApi.getUnclosedOrderList(queryParams).also {
                    // A nonzero code is still returned as the result, and the check at the end
                    // turns it into LoadResult.Error.
                    if (it.code != 0) {
                        LogUtils.logEvent("apiError", mapOf(
                            "phase" to 4,
                            "code" to it.code,
                            "msg" to it.msg,
                            "xid" to (it.xid ?: DefaultXid.get()),
                            "stackTrace" to stackTrace,
                        ), shouldReportToSentry = true)
                        DefaultXid.reset()
                    }
                }
            } catch (t: Throwable) {
                val (xid, httpLog) = (t as? HttpException)?.let { ex ->
                    val headers = ex.response()?.headers()
                    val xid = headers?.get("x-tid")
                    val body = ex.response()?.errorBody()?.source()?.use {
                        val buffer = okio.Buffer()
                        // The read is capped at 8 KiB: a 500-byte body reads 500 bytes, and a
                        // 20000-byte body reads 8192.
                        val contentLength = ex.response()?.errorBody()?.contentLength() ?: 0L
                        // an unknown length (-1) falls back to the 8 KiB cap
                        it.read(buffer, minOf(8192L, if (contentLength < 0) 8192L else contentLength))
                        buffer.readUtf8()
                    }
                    xid to body
                } ?: (null to null)
                val apiException = ApiException.from(t)
                handleApiException(apiException, true)
                LogUtils.logEvent("apiError", mapOf(
                    "phase" to 3,
                    "exception" to t::class.java.simpleName,
                    "e.code" to if (t is HttpException) t.code() else "",
                    "code" to apiException.code,
                    "msg" to apiException.message,
                    "httpMsg" to httpLog,
                    "xid" to (xid ?: DefaultXid.get()),
                    "stackTrace" to stackTrace,
                ), shouldReportToSentry = true)
                DefaultXid.reset()
                // Converts the failure into a BaseModel, so both paths give one result for the
                // code check below.
                apiException.toResponse()
            }
        }

        with(result) {
            return if (code == 0) {
                val orders = data?.items
                with(data?.orderQuantityList) {
                    if (this != null) {
                        // Runs on every successful page load, not only on refresh, whenever the
                        // response carries counts.
                        onRefresh(this)
                    }
                }
                // A null or blank anchor from the server becomes a null next key, which ends
                // paging.
                LoadResult.Page(
                    orders.orEmpty(),
                    if (anchorId.isEmpty()) null else anchorId,
                    if (data?.anchorId.isNullOrBlank()) null else data?.anchorId
                )
            } else {
                // Any nonzero code, including one from a converted exception, surfaces as a load
                // error.
                LoadResult.Error(Exception())
            }
        }
    }
}
