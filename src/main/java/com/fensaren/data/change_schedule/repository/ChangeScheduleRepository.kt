/*
 * Wraps the shift, attendance, settlement, tips, cloud-print and business-data endpoints of
 * ChangeScheduleApi as coroutine calls that return Kotlin Result values. Each suspend method
 * builds a parameter map and runs the request inside withContext(Dispatchers.IO). It then maps the
 * response code outside that block, on the caller's dispatcher. Code 0 becomes Result.success,
 * selected nonzero codes become specific exception types, and CommonApiException is the fallback.
 * Two methods return Paging flows instead, and each source they create gets the API and a query
 * map owned by the caller. Exceptions thrown by an API call itself are not caught here, so they
 * propagate to the caller instead of becoming a Result.failure.
 */
package com.fensaren.data.change_schedule.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import api.ChangeScheduleApi
import com.fensaren.data.change_schedule.data_source.AttendanceStaffListPagingSource
import com.fensaren.data.change_schedule.data_source.SettlementHistoryListPagingSource
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockConflictTimeException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockDuplicateException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockNoRoleException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockNotCloseException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockPINNotSetException
import com.fensaren.data.change_schedule.exception.ChangeScheduleHadCurrentShiftException
import com.fensaren.data.change_schedule.exception.ChangeScheduleShiftFeatureIsCloseException
import com.fensaren.data.change_schedule.exception.ChangeScheduleShiftNotCloseException
import com.fensaren.data.change_schedule.exception.ChangeScheduleTipsNotEntryException
import com.fensaren.data.change_schedule.model.TransactionSettleUpdateModel
import com.fensaren.data.order.exception.AssignToEmployeePermissionException
import com.fensaren.data.printer.exception.CloudPrintNotBind
import com.fensaren.data.printer.exception.CloudPrintOffline
import com.fensaren.project_common.net.CommonApiException
import app.database.dao.PlaceholderDao as AutoBatchSettlementDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * description: 换班模块仓库
 */
class ChangeScheduleRepository(
    internal val changeScheduleApi: ChangeScheduleApi,
    private val autoBatchSettlementDao: AutoBatchSettlementDao
) {

    /**
     * 查询考勤状态
     */
    suspend fun getAttendanceStatus(
        shopId: String,
        supplierId: String,
        userId: String
    ) = withContext(Dispatchers.IO) {
        // The three ids are always sent under their snake_case keys, even when a caller passes an
        // empty string.
        changeScheduleApi.getAttendanceStatus(
            hashMapOf(
                "shop_id" to shopId,
                "supplier_id" to supplierId,
                "user_id" to userId
            )
        )
    }.let {
        // Success needs both code 0 and non-null data, so a code-0 reply without data still
        // becomes a CommonApiException failure; the !! below only runs after that null check.
        if (it.code == 0 && it.data != null) {
            Result.success(it.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 查询当前班次
     */
    suspend fun queryCurrentShift(
        shopId: String,
        isQueryAllUserShift: Boolean = false
    ) = withContext(Dispatchers.IO) {
        // is_query_all_user_shift is always sent, so the default false reaches the server as an
        // explicit false rather than being omitted.
        val params = mapOf<String, Any>(
            "shop_id" to shopId,
            "is_query_all_user_shift" to isQueryAllUserShift
        )
        changeScheduleApi.currentShift(params)
    }.let {
        // Only codes 0, 28004 and 28002 are told apart; every other code, known or not, becomes
        // CommonApiException, so callers can branch on the exception type alone.
        when (it.code) {
            0 -> Result.success(it.data!!)
            28004 -> {
                Result.failure(ChangeScheduleShiftFeatureIsCloseException())
            }

            28002 -> {
                Result.failure(ChangeScheduleHadCurrentShiftException())
            }

            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * 开启（换班）班次
     */
    suspend fun startChangeSchedule(
        shopId: String,
        startCash: Long,
        isPunchIn: Boolean,
        punchIn: Map<String, Any>?
    ) = withContext(Dispatchers.IO) {
        // The map is typed Any? because punchIn may be null even when isPunchIn is true, and that
        // null is then sent as the punch_in value.
        val params = mutableMapOf<String, Any?>(
            "start_cash" to startCash,
            "shop_id" to shopId
        )
        // When isPunchIn is false, neither is_punch_in nor punch_in is sent, so any punchIn map
        // passed alongside false is dropped; is_punch_in is never sent as false.
        if (isPunchIn) {
            params["is_punch_in"] = true
            params["punch_in"] = punchIn
        }
        changeScheduleApi.startChangeSchedule(params)
    }.let {
        when (it.code) {
            // The success value is it.data as returned and may be null; unlike
            // getAttendanceStatus, there is no null check.
            0 -> Result.success(it.data)
            28002 -> {
                Result.failure(ChangeScheduleHadCurrentShiftException())
            }

            28004 -> {
                Result.failure(ChangeScheduleShiftFeatureIsCloseException())
            }

            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * 结束班次
     */
    suspend fun shiftEnd(
        actualMoney: Long,
        expectedMoney: Long,
        shiftId: String,
        shopId: String
    ) = withContext(Dispatchers.IO) {
        // Both amounts are sent as Longs under actual_end_cash and expected_cash exactly as given,
        // so any unit conversion must happen before this call.
        changeScheduleApi.shiftEnd(
            mapOf(
                "shop_id" to shopId,
                "shift_id" to shiftId,
                "actual_end_cash" to actualMoney,
                "expected_cash" to expectedMoney
            )
        )
    }.let {
        when (it.code) {

            0 -> Result.success(it.data)

            // For this endpoint, 28003 is the code mapped to
            // ChangeScheduleHadCurrentShiftException; a 28002 reply here falls through to
            // CommonApiException.
            28003 -> {
                Result.failure(ChangeScheduleHadCurrentShiftException())
            }

            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * 当前班次还剩下的待完成的交易
     */
    suspend fun queryUnSettledTransactionList(
        shopId: String,
        startTime: Long,
        endTime: Long,
        deviceId: String? = null,
        isLimitDevice: Boolean? = null
    ) = withContext(Dispatchers.IO) {
        changeScheduleApi.unSettledTransactionList(
            buildMap<String, Any> {
                put("shop_id", shopId)
                // Zero or negative times count as unset and are omitted. For example, startTime 0
                // with endTime 1700 sends only end_time 1700.
                if (startTime > 0L) {
                    put("start_time", startTime)
                }
                if (endTime > 0L) {
                    put("end_time", endTime)
                }
                // Null deviceId and isLimitDevice are left out entirely rather than sent as null,
                // which a buildMap typed as Any would not accept anyway.
                if (deviceId != null) {
                    put("device_id", deviceId)
                }
                if (isLimitDevice != null) {
                    put("is_limit_device", isLimitDevice)
                }
            }
        )
    }.let {
        // Code 0 alone decides success, and the data inside the successful Result may be null.
        if (it.code == 0) Result.success(it.data)
        else Result.failure(CommonApiException())
    }

    /**
     * 查询考勤人员分页数据
     */
    fun queryAttendanceStaffPagingData(
        queryParams: MutableMap<String, Any>,
        onFirstResult: (Int) -> Unit
    ) = Pager(
        config = PagingConfig(pageSize = 20)
    ) {
        // Pager calls this factory for each new source generation, such as after an invalidation.
        // Every generation receives the same queryParams instance and onFirstResult callback, not
        // copies made here. The page size of 20 passed to the source matches the PagingConfig.
        AttendanceStaffListPagingSource(
            changeScheduleApi,
            queryParams,
            20,
            onFirstResult
        )
    }.flow

    /**
     * 当前还剩下的待完成交易分页数据
     */
    fun querySettlementHistoryPagingData(
        queryParams: MutableMap<String, Any>
    ) = Pager(
        config = PagingConfig(pageSize = 20)
    ) {
        // As with the attendance pager, each new source receives the caller's queryParams instance
        // and a page size of 20 that matches the PagingConfig.
        SettlementHistoryListPagingSource(
            changeScheduleApi,
            queryParams,
            20
        )
    }.flow

    /**
     * 考勤
     */
    suspend fun attendancePunchInOrOut(
        isClockIn: Boolean,
        params: Map<String, Any>,
    ) = withContext(Dispatchers.IO) {
        // The same params map goes to whichever endpoint is called; isClockIn alone chooses
        // between clockIn and clockOut.
        if (isClockIn) {
            changeScheduleApi.clockIn(params)
        } else {
            changeScheduleApi.clockOut(params)
        }
    }.let {
        // Codes 15020, 15022, 15023 and 15024 map to the clock-specific exceptions, and 2011 maps
        // to AssignToEmployeePermissionException, so callers can tell these cases apart by type;
        // any other code becomes CommonApiException.
        when (it.code) {
            0 -> {
                // A code-0 reply without data counts as a failure rather than a success holding
                // null.
                if (it.data != null) {
                    Result.success(it.data!!)
                } else {
                    Result.failure(CommonApiException())
                }
            }

            15024 -> Result.failure(ChangeScheduleClockPINNotSetException())
            15022 -> Result.failure(ChangeScheduleClockNoRoleException())
            2011 -> Result.failure(AssignToEmployeePermissionException())
            15023 -> Result.failure(ChangeScheduleClockDuplicateException())
            15020 -> Result.failure(ChangeScheduleClockConflictTimeException())
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * 获取考勤服务器时间戳
     */
    suspend fun getAttendanceServerTime() = withContext(Dispatchers.IO) {
        changeScheduleApi.attendanceServerTime()
    }.let {
        // As in getAttendanceStatus, success requires both code 0 and non-null data.
        if (it.code == 0 && it.data != null) Result.success(it.data!!)
        else Result.failure(CommonApiException())
    }

    /**
     * 结算当前班次
     */
    suspend fun shiftSettlementSettle(shopId: String) = withContext(Dispatchers.IO) {
        changeScheduleApi.shiftSettlementSettle(
            mapOf(
                "shop_id" to shopId
            )
        )
    }.let {
        // 28009, 28010 and 28015 map to ChangeScheduleShiftNotCloseException,
        // ChangeScheduleTipsNotEntryException and ChangeScheduleClockNotCloseException
        // respectively, so a caller can tell which condition blocked settlement.
        when (it.code) {
            0 -> Result.success(it.data)
            28009 -> {
                Result.failure(ChangeScheduleShiftNotCloseException())
            }

            28010 -> {
                Result.failure(ChangeScheduleTipsNotEntryException())
            }

            28015 -> {
                Result.failure(ChangeScheduleClockNotCloseException())
            }

            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * 结算明细-已售餐品，传入参数 is_query_for_pending：true为未结束settlement数据。false 为已完成settlement数据。分页大小默认为20
     */
    suspend fun shiftSettlementSoldDishesList(
        shopId: String,
        shiftSettlementId: String = "",
        isQueryForPending: Boolean = true,
        pageNum: Int = 1,
        pageSize: Int = 20
    ) = withContext(Dispatchers.IO) {
        // page_num and page_size are always sent, with defaults of 1 and 20. shift_settlement_id
        // is added only when non-empty, so the default leaves it out.
        changeScheduleApi.shiftSettlementSoldDishesList(
            buildMap<String, Any> {
                put("shop_id", shopId)
                put("is_query_for_pending", isQueryForPending)
                put("page_num", pageNum)
                put("page_size", pageSize)
                if (shiftSettlementId.isNotEmpty()) {
                    put("shift_settlement_id", shiftSettlementId)
                }
            }
        )
    }.let {
        // Code 0 alone decides success, and the data carried may be null.
        if (it.code == 0) Result.success(it.data)
        else Result.failure(CommonApiException())
    }

    /**
     * 查询结算详情
     *
     * @param shopId 门店ID
     * @param shiftSettlementId 班次结算ID(为空获取当前班次，不为空则获取历史)
     * @param isQueryForPending 是否获取未结束settlement数据(true为未结束settlement数据。false 为已完成settlement数据)
     * @param isShowReportNumber 是否展示总单数
     */
    suspend fun getShiftSettlementDetail(
        shopId: String,
        shiftSettlementId: String = "",
        isQueryForPending: Boolean = true,
        isShowReportNumber: Boolean = false
    ) = withContext(Dispatchers.IO) {
        changeScheduleApi.shiftSettlementDetail(
            buildMap<String, Any> {
                // is_show_report_number is always sent, false by default. As in the sold-dishes
                // query, shift_settlement_id is omitted when empty.
                put("is_query_for_pending", isQueryForPending)
                put("shop_id", shopId)
                put("is_show_report_number", isShowReportNumber)
                if (shiftSettlementId.isNotEmpty()) {
                    put("shift_settlement_id", shiftSettlementId)
                }
            }
        )
    }.let {
        if (it.code == 0) Result.success(it.data)
        else Result.failure(CommonApiException())
    }

    /**
     * 班次交收打印结算
     */
    suspend fun cloudPrintShiftSettlement(
        shopId: String,
        shiftSettlementId: String = "",
        isQueryForPending: Boolean = true
    ) = withContext(Dispatchers.IO) {
        changeScheduleApi.cloudPrint(
            buildMap<String, Any> {
                put("shop_id", shopId)
                // The pending flag goes out under is_print_for_pending, even though the parameter
                // is named isQueryForPending.
                put("is_print_for_pending", isQueryForPending)
                if (shiftSettlementId.isNotEmpty()) {
                    put("shift_settlement_id", shiftSettlementId)
                }
            }
        )
    }.let {
        // Response data is ignored and success is simply true. 15006 maps to CloudPrintOffline and
        // 27005 to CloudPrintNotBind, the same mapping that cloudPrintShiftDetail uses.
        when (it.code) {
            0 -> Result.success(true)
            15006 -> Result.failure(CloudPrintOffline())
            27005 -> Result.failure(CloudPrintNotBind())
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * 班次详情打印
     */
    suspend fun cloudPrintShiftDetail(
        shopId: String,
        shiftId: String,
        reportType: List<String>
    ) = withContext(Dispatchers.IO) {
        // reportType is sent as a list under report_types; an empty list is passed through
        // unchanged.
        changeScheduleApi.cloudPrintClockInV2(
            mapOf(
                "shop_id" to shopId,
                "shift_id" to shiftId,
                "report_types" to reportType,
            )
        )
    }.let {
        when (it.code) {
            0 -> Result.success(true)
            15006 -> Result.failure(CloudPrintOffline())
            27005 -> Result.failure(CloudPrintNotBind())
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * 查询未录入的小费列表
     */
    suspend fun queryUnEnterTipsList(
        shopId: String,
        startTime: Long,
        endTime: Long
    ) = withContext(Dispatchers.IO) {
        // Unlike queryUnSettledTransactionList, zero or negative times are sent as given rather
        // than omitted.
        changeScheduleApi.unEnterTipsList(
            mutableMapOf(
                "shop_id" to shopId,
                "start_time" to startTime,
                "end_time" to endTime
            )
        )
    }.let {
        if (it.code == 0) Result.success(it.data)
        else Result.failure(CommonApiException())
    }

    /**
     * 修改收银机的提点信息
     * 提点 e.payment_method可接受的枚举：cash（现金），non_cash（非现金/抵用券），third_party_payment（第三方支付）
     */
    suspend fun updateEnterTips(
        shopId: String,
        tips: List<MutableMap<String, Any>>
    ): Result<Boolean> {
        // params holds a reference to the tips list, not a copy. The normalization below therefore
        // still changes what is sent, even though params is built first.
        val params = mapOf(
            "tips" to tips,
            "shop_id" to shopId
        )
        // This rewrites the caller's maps in place, on the caller's dispatcher before the switch
        // to IO. For example, "cash" stays "cash", while "voucher" becomes payment_method
        // "third_party_payment" with sub_payment_method "voucher". A missing or non-String value
        // becomes "third_party_payment" with sub_payment_method "". Running this again on the same
        // maps overwrites sub_payment_method with "third_party_payment".
        tips.forEach {
            val paymentMethod = it["payment_method"].run { this as? String } ?: ""
            if (paymentMethod == "cash" || paymentMethod == "non_cash") {
                it["payment_method"] = paymentMethod
            } else {
                it["payment_method"] = "third_party_payment"
                it["sub_payment_method"] = paymentMethod
            }
        }
        return withContext(Dispatchers.IO) {
            changeScheduleApi.enterTips(params)
        }.let {
            // Only the code is checked, and the response data is discarded.
            if (it.code == 0) Result.success(true)
            else Result.failure(CommonApiException())
        }
    }

    /**
     * 查询门店业务数据列表
     * @param shopId 选中的门店Id
     */
    suspend fun queryBusinessDataUploadRecordList(shopId: String) =
        withContext(Dispatchers.IO) {
            changeScheduleApi.businessDataUploadRecordList(
                mutableMapOf(
                    "shop_id" to shopId
                )
            )
        }.let {
            // Unlike most methods here, the failure carries the server's msg inside the
            // CommonApiException.
            if (it.code == 0) {
                Result.success(it.data)
            } else {
                Result.failure(CommonApiException(it.msg))
            }
        }.let {
            // Any failure here keeps the exception built from it.msg above, so callers receive the
            // server text.
            if (it.isSuccess) it else Result.failure(it.exceptionOrNull() ?: CommonApiException())
        }


    /**
     * DeJaVoo平台收银机交易结算
     * @param shopId 选中的门店Id
     * @param deviceIdList 收银机device_id列表
     * @param isCompelSettled 是否强制进行结算
     */
    suspend fun updateDeJaVooTransactionSettle(
        shopId: String,
        deviceIdList: Array<String>,
        isCompelSettled: Boolean
    ) = withContext(Dispatchers.IO) {
        changeScheduleApi.updateDeJaVooTransactionSettle(
            mapOf(
                "shop_id" to shopId,
                "device_id_list" to deviceIdList,
                "is_compel_settled" to isCompelSettled
            )
        )
    }.let {
        if (it.code == 0) {
            // The success value is the items list from data, or null when data itself is null; a
            // failure carries the server's msg.
            Result.success(it.data?.items)
        } else {
            Result.failure(CommonApiException(it.msg))
        }
    }

    /**
     * Server平台收银机交易结算
     * @param shopId 选中的门店Id
     * @param deviceIdList 收银机device_id列表
     * @param isCompelSettled 是否强制进行结算
     * @param payChannel 需要操作的支付方式
     */
    suspend fun updateServerTransactionSettle(
        shopId: String,
        deviceIdList: Array<String>,
        isCompelSettled: Boolean,
        payChannel: String
    ) = withContext(Dispatchers.IO) {
        // The request has the same shape as the DeJaVoo settlement plus pay_channel, and the
        // result is mapped the same way: items or null on success, and the server's msg on
        // failure.
        changeScheduleApi.updateServerTransactionSettle(
            mapOf(
                "shop_id" to shopId,
                "device_id_list" to deviceIdList,
                "is_compel_settled" to isCompelSettled,
                "pay_channel" to payChannel
            )
        )
    }.let {
        if (it.code == 0) {
            Result.success(it.data?.items)
        } else {
            Result.failure(CommonApiException(it.msg))
        }
    }

    /**
     * WyndMe平台收银机交易结算
     * @param shopId 选中的门店Id
     */
    suspend fun updateWyndMeTransactionSettle(shopId: String) = withContext(Dispatchers.IO) {
        // shopId is passed straight to the API rather than inside a parameter map, and success is
        // simply true.
        changeScheduleApi.updateWyndMeTransactionSettle(shopId)
    }.let {
        if (it.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Sale平台收银机交易结算
     * @param shopId 选中的门店Id
     * @param items 要结算的交易列表
     */
    suspend fun updateTransactionSettleForSale(shopId: String, items: List<TransactionSettleUpdateModel>) =
        withContext(Dispatchers.IO) {
            // The TransactionSettleUpdateModel list is sent as given under items; only the code is
            // checked, and the data is discarded.
            changeScheduleApi.updateTransactionSettleForSale(
                mapOf(
                    "shop_id" to shopId,
                    "items" to items
                )
            )
        }.let {
            if (it.code == 0) {
                Result.success(true)
            } else {
                Result.failure(CommonApiException())
            }
        }


    /**
     * 门店业务数据上传
     */
    suspend fun businessDataUpload(params: Map<String, Any>) =
        withContext(Dispatchers.IO) {
            // params is forwarded unchanged, so the caller must supply every key this endpoint
            // needs.
            changeScheduleApi.businessDataUpload(
                params
            )
        }.let {
            when (it.code) {
                0 -> Result.success(true)
                else -> Result.failure(CommonApiException())
            }
        }


    /**
     * 小时销售总额导出
     * @param shopId 门店Id
     * @param language 语言
     * @param machineId 设备ID
     */
    suspend fun hourlyGtoSalesExport(
        shopId: String,
        language: String,
        machineId: String
    ) =
        withContext(Dispatchers.IO) {
            // language, machine_id and shop_id are all always sent; success is just true, and any
            // response data is dropped.
            changeScheduleApi.hourlyGtoSalesExport(
                mapOf(
                    "language" to language,
                    "machine_id" to machineId,
                    "shop_id" to shopId
                )
            )
        }.let {
            when (it.code) {
                0 -> Result.success(true)
                else -> Result.failure(CommonApiException())
            }
        }


    /**
     * 班次详情打印
     * @param shiftId 班次Id
     */
    suspend fun getShiftPrintDetail(shiftId: String) =
        withContext(Dispatchers.IO) {
            // The shiftId is passed directly, and on code 0 the success value is it.data, which
            // may be null.
            changeScheduleApi.shiftPrintDetail(shiftId)
        }.let {
            if (it.code == 0) {
                Result.success(it.data)
            } else {
                Result.failure(CommonApiException())
            }
        }


    /**
     * 更新门店业务数据上传记录
     */
    suspend fun updateBusinessDataUploadRecord(params: Map<String, Any>) =
        withContext(Dispatchers.IO) {
            // params is forwarded unchanged; only code 0 counts as success, and it yields true.
            changeScheduleApi.updateBusinessDataUploadRecord(params)
        }.let {
            if (it.code == 0) {
                Result.success(true)
            } else {
                Result.failure(CommonApiException())
            }
        }

    /**
     * 查询当前时间段正在进行中的交接班和结算信息
     */
    suspend fun getOnGoingShift(shopId: String) = withContext(Dispatchers.IO) {
        // shopId is passed directly rather than in a map; any nonzero code becomes a plain
        // CommonApiException without the server's msg.
        changeScheduleApi.onGoingShift(shopId)
    }.let {
        if (it.code == 0) {
            Result.success(it.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

}
