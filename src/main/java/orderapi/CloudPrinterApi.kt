/*
 * Declares the cloud printer endpoints as Retrofit suspend functions: one print call, one read of
 * the shop's auto-print setting, a delivery print tag, and four sync calls that post print
 * records. The callers build each body map and choose its keys, and every reply comes back wrapped
 * in BaseModel.
 */
package orderapi

import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The shop's cloud printers: print an order, sync report / code print records to them, and the
 * auto-print conditions. Each call carries the same two header entries as the other services.
 */
@JvmSuppressWildcards
interface CloudPrinterApi {

    /**
     * The body map allows null values (Any?), unlike deliveryPrintTag below, whose map is
     * Map<String, Any>.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/printer/v1/cloud_printer/print_order")
    suspend fun cloudPrint(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * This is the only GET here. shopId fills {shop_id} and is URL-encoded by Retrofit. The
     * setting arrives as an untyped Map<String, Any> that callers read by key.
     */
    @GET("orderpin/printer/v1/cloud_printer/auto_print_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getCloudAutoPrintSetting(@Path("shop_id") shopId: String): BaseModel<Map<String, Any>>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/printer/v1/cloud_printer/delivery_print_tag")
    suspend fun deliveryPrintTag(@Body params: Map<String, Any>): BaseModel<Any>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/printer/v1/cloud_printer/report_shift_print_record/sync")
    suspend fun syncReportShiftPrintRecord(@Body params: Map<String, Any?>): BaseModel<Any>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/printer/v1/cloud_printer/report_print_record/sync")
    suspend fun syncReportPrintRecord(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * The paths shift_report_print_record and report_shift_print_record swap the same two words.
     * This call and syncReportShiftPrintRecord therefore reach different endpoints, so check the
     * method name before calling.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/printer/v1/cloud_printer/shift_report_print_record/sync")
    suspend fun syncShiftReportPrintRecord(@Body params: Map<String, Any?>): BaseModel<Any>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/printer/v1/cloud_printer/code_print_record/sync")
    suspend fun syncCodePrintRecord(@Body params: Map<String, Any?>): BaseModel<Any>
}
