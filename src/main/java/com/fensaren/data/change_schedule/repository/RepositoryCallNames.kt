package com.fensaren.data.change_schedule.repository

import api.ChangeScheduleApi
import app.log.LogUtils

/*
 * The names the repository's call files use for the API and the log, mapped onto ChangeScheduleApi
 * and LogUtils.writeLog.
 */

/** The repository's API, as `repository.apiService` / `repository.getChangeScheduleApi()`. */
internal val ChangeScheduleRepository.apiService: ChangeScheduleApi
    get() = changeScheduleApi

internal fun ChangeScheduleRepository.getChangeScheduleApi(): ChangeScheduleApi = changeScheduleApi

suspend fun ChangeScheduleApi.getShiftPrintDetail(shiftId: String) = shiftPrintDetail(shiftId)

suspend fun ChangeScheduleApi.getShiftSettlementDetail(params: Map<String, Any?>) = shiftSettlementDetail(params)

suspend fun ChangeScheduleApi.getOnGoingShift(shopId: String) = onGoingShift(shopId)

suspend fun ChangeScheduleApi.punchIn(params: Map<String, Any?>) = clockIn(params)

suspend fun ChangeScheduleApi.punchOut(params: Map<String, Any?>) = clockOut(params)

suspend fun ChangeScheduleApi.queryBusinessDataUploadRecordList(params: Map<String, Any?>) = businessDataUploadRecordList(params)

suspend fun ChangeScheduleApi.queryCurrentShift(params: Map<String, Any?>) = currentShift(params)

suspend fun ChangeScheduleApi.queryUnEnterTips(params: Map<String, Any?>) = unEnterTipsList(params)

suspend fun ChangeScheduleApi.updateEnterTips(params: Map<String, Any?>) = enterTips(params)

suspend fun ChangeScheduleApi.settleWyndMe(shopId: String) = updateWyndMeTransactionSettle(shopId)

/*
 * Log calls. Every flag that asks for the entry to be kept or sent (upload, report, includeGlobal,
 * isReport, immediately, needRemote, logBrief, filterWxWarn, printToCloud, storage) writes it even when the log filter would drop
 * its tag (writeLog's force).
 */

fun LogUtils.Companion.writeLog(
    tag: String,
    data: Any?,
    upload: Boolean = false,
    printToCloud: Boolean = false,
    storage: Boolean = false,
) = writeLog(tag, data, force = upload || printToCloud || storage)

fun LogUtils.Companion.log(
    tag: String,
    data: Any?,
    upload: Boolean = false,
    report: Boolean = false,
    filterWxWarn: Boolean = false,
    force: Boolean = false,
) = writeLog(tag, data, force = force || upload || report || filterWxWarn)

fun LogUtils.Companion.logEvent(
    tag: String,
    data: Any?,
    immediately: Boolean = false,
    includeGlobal: Boolean = false,
    isReport: Boolean = false,
    needRemote: Boolean = false,
) = writeLog(tag, data, force = immediately || includeGlobal || isReport || needRemote)

fun LogUtils.Companion.logError(tag: String, data: Any?, logBrief: Boolean = false) = writeLog(tag, data, force = logBrief)

/** `LogUtils.ErrorLoggerInstance.error(tag, data, upload = …)` / `.writeLog(tag, data)`. */
object RepositoryErrorLog {
    fun error(tag: String, data: Any?, upload: Boolean = false) = LogUtils.writeLog(tag, data, force = upload)

    fun writeLog(tag: String, data: Any?, force: Boolean = false) = LogUtils.writeLog(tag, data, force = force)
}

val LogUtils.Companion.ErrorLoggerInstance: RepositoryErrorLog
    get() = RepositoryErrorLog
