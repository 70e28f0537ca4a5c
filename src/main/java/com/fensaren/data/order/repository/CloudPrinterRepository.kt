/*
 * Each request switches to Dispatchers.IO, builds a parameter map and calls one CloudPrinterApi
 * endpoint. It then turns the reply's code into a Result<Boolean> through one of two private
 * mappers, so offline, unbound and other API codes reach callers as Result failures rather than
 * thrown errors. getCloudAutoPrintSetting instead returns the reply's data map.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.exception.CloudPrinterEmptyException
import com.fensaren.data.order.exception.CloudPrinterOfflineException
import com.fensaren.data.printer.exception.CloudPrintNotBind
import com.fensaren.data.printer.exception.CloudPrintOffline
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import orderapi.CloudPrinterApi

/**
 * Sends print jobs to the shop's cloud printers. Code 15006 means the cloud printer is offline
 * and 27005 that none is bound to the shop; order prints and failed-report reprints report them
 * as CloudPrinterOffline/EmptyException, the report and code syncs as CloudPrintOffline/NotBind.
 */
class CloudPrinterRepository(
    internal val cloudPrinterApi: CloudPrinterApi,
) {
    /**
     * Prints one order, or one of its sub-orders, on the cloud printers; it returns success(true)
     * only when the reply code is 0.
     */
    suspend fun cloudPrint(
        shopId: String,
        parentOrderId: String,
        subOrderId: String?,
        orderSource: String?,
        paperType: String,
        printSpuIds: List<String>,
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        // Kept mutable so the optional keys below can be added; print_spu_ids is sent even when
        // the list is empty.
        val params = mutableMapOf<String, Any?>(
            "shop_id" to shopId,
            "order_id" to parentOrderId,
            "paper_type" to paperType,
            "print_spu_ids" to printSpuIds,
        )
        // A null or blank sub-order id or order source is left out of the request rather than sent
        // as an empty value.
        if (!subOrderId.isNullOrBlank()) params["sub_order_id"] = subOrderId
        if (!orderSource.isNullOrBlank()) params["order_source"] = orderSource
        cloudPrinterApi.cloudPrint(params).toOrderPrintResult()
    }

    /** Prints the labels of a delivery order on the shop's cloud label printers. */
    suspend fun printDeliveryTag(shopId: String, orderId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        cloudPrinterApi.deliveryPrintTag(mapOf("shop_id" to shopId, "order_id" to orderId)).toOrderPrintResult()
    }

    /**
     * Succeeds only when the code is 0 and data is present; a 0 reply without data still fails
     * with CommonApiException, and codes 15006 and 27005 are not told apart here.
     */
    suspend fun getCloudAutoPrintSetting(shopId: String): Result<Map<String, Any>> = withContext(Dispatchers.IO) {
        val response = cloudPrinterApi.getCloudAutoPrintSetting(shopId)
        val data = response.data
        if (response.code == 0 && data != null) Result.success(data) else Result.failure(CommonApiException())
    }

    /**
     * Shift print records of one settlement; the codes go through toSyncResult, so offline and
     * unbound come back as CloudPrintOffline and CloudPrintNotBind.
     */
    suspend fun syncReportShiftPrintRecord(shopId: String, settlementSn: String, isSyncOperation: Boolean): Result<Boolean> =
        withContext(Dispatchers.IO) {
            cloudPrinterApi.syncReportShiftPrintRecord(
                mapOf("shop_id" to shopId, "settlement_sn" to settlementSn, "is_sync_operation" to isSyncOperation)
            ).toSyncResult()
        }

    /**
     * Unlike the other sync calls it maps through toOrderPrintResult, so offline and unbound
     * appear as CloudPrinterOfflineException and CloudPrinterEmptyException; no shop_id is sent.
     */
    suspend fun syncReportPrintRecordFailed(
        originalId: String,
        startTime: Long,
        endTime: Long,
        reportTypes: List<String>,
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        cloudPrinterApi.syncReportPrintRecord(
            mapOf(
                "original_id" to originalId,
                "start_time" to startTime,
                "end_time" to endTime,
                "report_types" to reportTypes,
            )
        ).toOrderPrintResult()
    }

    suspend fun syncShiftReportPrintRecord(shopId: String, shiftId: String, reportTypes: List<String>): Result<Boolean> =
        withContext(Dispatchers.IO) {
            cloudPrinterApi.syncShiftReportPrintRecord(
                mapOf("shop_id" to shopId, "shift_id" to shiftId, "report_types" to reportTypes)
            ).toSyncResult()
        }

    /**
     * The code's print record is reported with the shop id, and the codes are mapped by
     * toSyncResult.
     */
    suspend fun syncCodePrintRecordFailed(shopId: String, code: String): Result<Boolean> = withContext(Dispatchers.IO) {
        cloudPrinterApi.syncCodePrintRecord(mapOf("shop_id" to shopId, "code" to code)).toSyncResult()
    }

    /**
     * For example, code 15006 gives Result.failure(CloudPrinterOfflineException()), and any
     * unlisted code such as 1 gives CommonApiException.
     */
    private fun BaseModel<*>.toOrderPrintResult(): Result<Boolean> = when (code) {
        0 -> Result.success(true)
        15006 -> Result.failure(CloudPrinterOfflineException())
        27005 -> Result.failure(CloudPrinterEmptyException())
        else -> Result.failure(CommonApiException())
    }

    /**
     * Same codes as toOrderPrintResult but with the printer-package exceptions, so a caller must
     * check for the exception type that matches the method it called.
     */
    private fun BaseModel<*>.toSyncResult(): Result<Boolean> = when (code) {
        0 -> Result.success(true)
        15006 -> Result.failure(CloudPrintOffline())
        27005 -> Result.failure(CloudPrintNotBind())
        else -> Result.failure(CommonApiException())
    }
}
