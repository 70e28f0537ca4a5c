/*
 * Declares Retrofit suspend calls for receipt templates, cloud printer lists, test and QR-code
 * printing, print-content queries, local printer info and print-task updates, and the
 * currency-symbol print setting, each sending the same two fixed headers. GET calls take the shop
 * id as a path segment, while POST calls send a map as the JSON body.
 */
package printer.api

import com.fensaren.data.printer.model.CloudPrinterModel
import com.fensaren.data.printer.model.CustomCurrencySymbolModel
import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Keeps the map parameters as plain generic types in the JVM signatures that Retrofit inspects.
 */
@JvmSuppressWildcards
interface PrinterApi {

    @GET("orderpin/printer/v1/store_receipts_template_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getReceiptTemplate(@Path("shop_id") shopId: String): BaseModel<ReceiptTemplateModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/printer/v1/cloud_printer/list")
    suspend fun getCloudPrinterList(@Body params: Map<String, Any?>): BaseModel<CloudPrinterModel>

    /**
     * Unlike the other map bodies, this one is declared with non-null values.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/printer/v1/store_receipts_template_setting/print_test")
    suspend fun printTestReceipt(@Body params: Map<String, Any>): BaseModel<Any>

    /**
     * Order and delivery print content come back as untyped maps, so callers read fields by key
     * with no compile-time shape.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/printer/print_content/query")
    suspend fun queryPrintContent(@Body params: Map<String, Any?>): BaseModel<Map<String, Any?>>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/delivery/b/v1/order/print_content/query")
    suspend fun queryDeliveryPrintContent(@Body params: Map<String, Any?>): BaseModel<Map<String, Any?>>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/printer/v1/local_printer/printer_info/upload")
    suspend fun uploadPrinterInfo(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * The reply data is a map with non-null values rather than a model class.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/printer/v1/local_printer/print_task/update")
    suspend fun updatePrintTask(@Body params: Map<String, Any?>): BaseModel<Map<String, Any>>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/printer/v1/cloud_printer/print_qr_code")
    suspend fun printQrCode(@Body params: Map<String, Any?>): BaseModel<Any>

    /**
     * A v2 template detail call, separate from the v1 per-shop setting that getReceiptTemplate
     * fetches.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/printer/v2/receipts_template/detail")
    suspend fun getReceiptTemplateDetail(@Body params: Map<String, Any?>): BaseModel<NewReceiptTemplateModel>

    @GET("orderpin/printer/v1/printer_setting/currency_symbol_print_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getCurrencySymbolPrintSetting(@Path("shop_id") shopId: String): BaseModel<CustomCurrencySymbolModel>

}
