package com.fensaren.data.report.repository

import android.content.Context
import app.log.LogUtils
import com.fensaren.data.report.model.ReportPrintDataV3Model
import com.fensaren.data.report.model.ReportPushConfigModel
import com.fensaren.data.report.model.ShopOrderDetailReportModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import reportapi.ReportApi

/** The shop's reports from the backend. */
class ReportRepository(
    private val context: Context,
    internal val reportApi: ReportApi,
) {

    /** The shop's orders report; failures are logged and come back as the error model. */
    suspend fun getShopOrderDetailReport(params: Map<String, Any>): BaseModel<ShopOrderDetailReportModel> =
        withContext(Dispatchers.IO) {
            ShopOrderDetailReportApiErrorHandler(LogUtils.buildCallStack(), this@ReportRepository, params).invoke()
        }

    /** The shop's report push setting; failures are logged and come back as the error model. */
    suspend fun getReportPushConfig(shopId: String): BaseModel<ReportPushConfigModel> =
        withContext(Dispatchers.IO) {
            ReportPushConfigApiErrorHandler(LogUtils.buildCallStack(), this@ReportRepository, shopId).invoke()
        }

    /** The sales report of [shopId] between [startDate] and [endDate] for the report types asked. */
    suspend fun getReportPrintDataV3(
        shopId: String,
        startDate: Long,
        endDate: Long,
        reportTypes: List<String>,
    ): Result<ReportPrintDataV3Model> = withContext(Dispatchers.IO) {
        try {
            val response = reportApi.getReportPrintDataV3(
                mapOf(
                    "shop_id" to shopId,
                    "start_time" to startDate,
                    "end_time" to endDate,
                    "report_types" to reportTypes,
                )
            )
            val data = response.data
            if (response.code == 0 && data != null) Result.success(data) else Result.failure(CommonApiException(response.msg))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
