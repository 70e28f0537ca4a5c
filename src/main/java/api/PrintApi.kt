package api

import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_printer.printer.model.OfflinePrinterModel
import com.fensaren.module_printer.printer.model.PrintReceiptModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * The print service calls of the printer module (PrintRepository): print an order's receipts on
 * the shop's printers, query a receipt's print content, list the offline cloud printers and update
 * a printer's settings.
 */
@JvmSuppressWildcards
interface PrintApi {

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/printer/v1/print/order")
    suspend fun printOrder(@Body params: Map<String, Any?>): BaseModel<Any>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/printer/v1/print/receipt/query")
    suspend fun queryPrintReceipt(@Body params: Map<String, Any?>): BaseModel<PrintReceiptModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/printer/v1/cloud_printer/offline_list")
    suspend fun getOfflineCloudPrinterList(@Body params: Map<String, Any?>): BaseModel<BaseListModel<OfflinePrinterModel>>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/printer/v1/printer_setting/update")
    suspend fun updatePrinterSetting(@Body params: Map<String, Any?>): BaseModel<Any>
}
