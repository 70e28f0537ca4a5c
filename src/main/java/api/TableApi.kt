/*
 * Declares the table-service endpoints as suspend Retrofit methods, each wrapped in the BaseModel
 * envelope. Every method carries the same two static headers, secret:delivery and
 * url_key:domain_api_disoo, so a method added here needs them too if it is to be sent like its
 * neighbours. The three GET calls take only query parameters (shop_id, or order_id and shop_id).
 * Every other call posts a Map<String, Any?> whose keys the caller must supply, because nothing
 * here names them.
 */
package api

import com.fensaren.data.table.model.ChangeTableResultModel
import com.fensaren.data.table.model.DishRefundResultModel
import com.fensaren.data.table.model.EmptyTableListModel
import com.fensaren.data.table.model.GenerateTableCodeModel
import com.fensaren.data.table.model.NonTableListModel
import com.fensaren.data.table.model.PhoneTableDetailModel
import com.fensaren.data.table.model.TableCodeModel
import com.fensaren.data.table.model.TableFilterGroupListModel
import com.fensaren.data.table.model.TableGroupStatusListModel
import com.fensaren.data.table.model.TableListModel
import com.fensaren.data.table.model.TableSimpleInfoModel
import com.fensaren.data.table.model.TableStatusListModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The backend's table service: the table plan (tables, groups, floor-plan items, status counts),
 * moving an order to another table, closing a table, table QR codes (query, generate a temporary
 * code, clear, print on the cloud printer) and taking back dishes of a table order.
 * TableRepository calls it through its per-call error handlers.
 */
@JvmSuppressWildcards
interface TableApi {

    /**
     * Returns the whole plan as one TableListModel rather than a paged BaseListModel, so there is
     * no page wrapper to unwrap.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table/list")
    suspend fun getTableList(@Body params: Map<String, Any?>): BaseModel<TableListModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table/group/filter_list")
    suspend fun getTableFilterGroupList(@Body params: Map<String, Any?>): BaseModel<TableFilterGroupListModel>

    /**
     * A GET with shop_id only; queryTableStatusCount below, also keyed by shop_id, returns status
     * counts rather than per-group status.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/table/b/v1/table/group/status_list")
    suspend fun getTableGroupStatusList(@Query("shop_id") shopId: String): BaseModel<TableGroupStatusListModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/table/b/v1/table/status_count")
    suspend fun queryTableStatusCount(@Query("shop_id") shopId: String): BaseModel<TableStatusListModel>

    /**
     * Floor-plan items that are not tables are fetched separately from getTableList.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table/layout/non_table_list")
    suspend fun getLayoutNonTableItemList(@Body params: Map<String, Any?>): BaseModel<NonTableListModel>

    /**
     * Returns only empty tables, as an EmptyTableListModel.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table/empty_list")
    suspend fun queryAllEmptyTableList(@Body params: Map<String, Any?>): BaseModel<EmptyTableListModel>

    /**
     * The payload is untyped, so callers look only at the BaseModel envelope.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table/close")
    suspend fun closeTable(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * Moves an order to another table and returns a ChangeTableResultModel for the move.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table/order/change_table")
    suspend fun changeOrderTable(@Body params: Map<String, Any?>): BaseModel<ChangeTableResultModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table/code/list")
    suspend fun queryTableCode(@Body params: Map<String, Any?>): BaseModel<TableCodeModel>

    /**
     * Returns a GenerateTableCodeModel, not the TableCodeModel that queryTableCode and
     * queryTableScanResult return.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table/code/generate")
    suspend fun generateTableCode(@Body params: Map<String, Any?>): BaseModel<GenerateTableCodeModel>

    /**
     * Both clear and cloud-print return untyped payloads; of the temporary-code calls, only
     * queryTemporaryCodePrintContent returns content.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table/code/temporary/clear")
    suspend fun clearTemporaryCode(@Body params: Map<String, Any?>): BaseModel<Any>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table/code/temporary/cloud_print")
    suspend fun printTemporaryCode(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * The payload is a raw Map<String, Any>, so callers read the print content by key, with no
     * model.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table/code/temporary/print_content")
    suspend fun queryTemporaryCodePrintContent(@Body params: Map<String, Any?>): BaseModel<Map<String, Any>>

    /**
     * Returns the same TableCodeModel type as queryTableCode, here for the result of a scanned
     * code.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table/code/scan_result")
    suspend fun queryTableScanResult(@Body params: Map<String, Any?>): BaseModel<TableCodeModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table/simple_info")
    suspend fun queryTableSimpleInfo(@Body params: Map<String, Any?>): BaseModel<TableSimpleInfoModel>

    /**
     * Looked up by order_id together with shop_id, not by a table id, and returns a
     * PhoneTableDetailModel.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/table/b/v1/table/detail")
    suspend fun getTableDetail(
        @Query("order_id") orderId: String,
        @Query("shop_id") shopId: String,
    ): BaseModel<PhoneTableDetailModel>

    /**
     * Posts the dishes to take back, described by the body map, and returns a
     * DishRefundResultModel.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table/order/dishes/return")
    suspend fun returnDishes(@Body params: Map<String, Any?>): BaseModel<DishRefundResultModel>
}
