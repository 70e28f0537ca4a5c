package api

import com.fensaren.data.cash_box.model.CashOperationModel
import com.fensaren.data.cash_box.model.ClerkListModel
import com.fensaren.data.cash_box.model.PayInOutOptionModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Cash drawer (cash box) endpoints of the backend.
 */
interface CashBoxApi {

    /** 钱箱存取款备注设置 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/v1/cash_drawer/operation_setting/{shop_id}")
    suspend fun getOperationSetting(@Path("shop_id") shopId: String): BaseModel<PayInOutOptionModel>

    /** 更新钱箱存取款备注设置 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/cash_drawer/operation_setting/update")
    suspend fun updateOperationSetting(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /** 可操作钱箱的员工 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/v1/cash_drawer/clerks/{shop_id}")
    suspend fun getClerks(@Path("shop_id") shopId: String): BaseModel<ClerkListModel>

    /** 打开钱箱（记录一次开箱） */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/cash_drawer/open")
    suspend fun openCashBox(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /** 存款/取款 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/cash_drawer/operation")
    suspend fun operationCashBox(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /** 钱箱操作记录 */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/cash_drawer/record/list")
    suspend fun getCashRecords(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<CashOperationModel>
}
