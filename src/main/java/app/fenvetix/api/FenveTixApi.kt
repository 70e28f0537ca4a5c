/*
 * Retrofit interface for call-waiter record endpoints. The list, update and batch calls post a
 * free-form map as the request body, and the detail call puts the record id in the path. Each call
 * sends the same two fixed headers and returns its result wrapped in BaseModel.
 * @JvmSuppressWildcards keeps Map<String, Any> free of Java wildcard types, which Retrofit needs
 * to choose a body converter.
 */
package app.fenvetix.api

import com.fensaren.data.call_waiter.model.FenveTixDetailModel
import com.fensaren.data.call_waiter.model.FenveTixListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 呼叫服务Api
 */
@JvmSuppressWildcards
interface FenveTixApi {
    
    /**
     * 获取呼叫服务记录列表
     */
    @POST("o2oms/dishes_table/v2/call_waiter_record/list/query")
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * Which keys the params map needs is left to the caller and the server.
     */
    suspend fun getFenveTixList(
        @Body params: Map<String, Any>
    ): BaseModel<FenveTixListModel>
    
    /**
     * 获取呼叫服务记录详情
     */
    @GET("o2oms/dishes_table/v2/call_waiter_record/query/{record_id}")
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * Retrofit URL-encodes recordId before placing it in the path.
     */
    suspend fun getFenveTixDetail(
        @Path("record_id") recordId: String
    ): BaseModel<FenveTixDetailModel>
    
    /**
     * 更新呼叫服务记录
     */
    @POST("o2oms/dishes_table/v2/call_waiter_record/update")
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * The payload is typed as Any, so callers get only the BaseModel wrapper fields in typed form.
     */
    suspend fun updateFenveTixRecord(
        @Body params: Map<String, Any>
    ): BaseModel<Any>
    
    /**
     * 批量处理呼叫服务记录
     */
    @POST("o2oms/dishes_table/v2/call_waiter_record/batch_handle")
    @Headers(
        "secret:merchant",
        "url_key:domain_api_disoo"
    )
    /**
     * The body map goes to the server as given, and nothing here checks its keys.
     */
    suspend fun batchHandleFenveTixRecords(
        @Body params: Map<String, Any>
    ): BaseModel<Any>
}
