package com.fensaren.data.call_waiter.repository

import app.fenvetix.api.FenveTixApi
import com.fensaren.data.call_waiter.model.FenveTixDetailModel
import com.fensaren.data.call_waiter.model.FenveTixListModel
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The shop's call-waiter (FenveTix) requests on the server: listing them, reading one, and marking
 * them handled. A reply with a nonzero code is a failure carrying the server's message.
 */
class FenveTixRepository(private val fenveTixApi: FenveTixApi) {

    /** The requests of [shopId]; [status] ("pending" / "handled") and [tableId] narrow them when given. */
    suspend fun getFenveTixList(
        shopId: String,
        status: String? = null,
        tableId: String? = null,
        pageNum: Int = 1,
        pageSize: Int = 100,
    ): Result<FenveTixListModel> = withContext(Dispatchers.IO) {
        val params = mutableMapOf<String, Any>(
            "shop_id" to shopId,
            "page_num" to pageNum,
            "page_size" to pageSize,
        )
        if (!status.isNullOrBlank() && status != "all") params["status"] = status
        if (!tableId.isNullOrBlank()) params["table_id"] = tableId
        val resp = fenveTixApi.getFenveTixList(params)
        if (resp.code == 0 && resp.data != null) Result.success(resp.data) else Result.failure(CommonApiException(resp.msg))
    }

    suspend fun getFenveTixDetail(recordId: String): Result<FenveTixDetailModel> = withContext(Dispatchers.IO) {
        val resp = fenveTixApi.getFenveTixDetail(recordId)
        if (resp.code == 0 && resp.data != null) Result.success(resp.data) else Result.failure(CommonApiException(resp.msg))
    }

    /** Sets the request's [status] ("handled" when staff took care of it). */
    suspend fun updateFenveTixRecord(shopId: String, recordId: String, status: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            val resp = fenveTixApi.updateFenveTixRecord(
                mapOf("shop_id" to shopId, "record_id" to recordId, "status" to status)
            )
            if (resp.code == 0) Result.success(Unit) else Result.failure(CommonApiException(resp.msg))
        }

    /** Marks all of [recordIds] handled. */
    suspend fun batchHandleFenveTixRecords(shopId: String, recordIds: List<String>): Result<Unit> =
        withContext(Dispatchers.IO) {
            val resp = fenveTixApi.batchHandleFenveTixRecords(
                mapOf("shop_id" to shopId, "record_ids" to recordIds)
            )
            if (resp.code == 0) Result.success(Unit) else Result.failure(CommonApiException(resp.msg))
        }
}
