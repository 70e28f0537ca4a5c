package reportapi

import com.fensaren.data.report.model.ReportPrintDataV3Model
import com.fensaren.data.report.model.ReportPushConfigModel
import com.fensaren.data.report.model.ShopOrderDetailReportModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** The backend's report service (written from the report repository's calls). */
interface ReportApi {

    /** The shop's orders report for a period (the report's filters in [params]). */
    @POST("orderpin/report/b/v1/shop/order_detail")
    suspend fun getShopOrderDetailReport(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<ShopOrderDetailReportModel>

    /** Whether and when the shop's reports are pushed to its owners. */
    @GET("orderpin/report/b/v1/push_config/{shop_id}")
    suspend fun getReportPushConfig(@Path("shop_id") shopId: String): BaseModel<ReportPushConfigModel>

    /** The sales report to print for a period. */
    @POST("orderpin/report/b/v3/print_data")
    suspend fun getReportPrintDataV3(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ReportPrintDataV3Model>
}
