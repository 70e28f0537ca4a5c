package com.fensaren.data.order.repository

import app.log.LogUtils

/*
 * The log calls of the order repository's call files, under the names and parameters
 * those files give them, all written through LogUtils.writeLog. Every flag that asks for the entry to be kept,
 * reported or sent (upload, report, sys, doLog, logSend, isLogCat, immediate, to409Only, xid,
 * showStack, sendLog, isReportOnline) writes it even when the log filter would drop its tag
 * (writeLog's force); "Exception" entries always pass the filter.
 */

fun LogUtils.Companion.log(
    tag: String = "DEBUG.log",
    data: Any? = null,
    isLogCat: Boolean = false,
    immediate: Boolean = false,
    upload: Boolean = false,
    doLog: Boolean = false,
    logSend: Boolean = false,
    report: Boolean = false,
    message: String? = null,
    extras: Any? = null,
    type: String? = null,
    to409Only: Boolean = false,
) = writeLog(
    message ?: type ?: tag,
    extras ?: data,
    force = isLogCat || immediate || upload || doLog || logSend || report || to409Only,
)

fun LogUtils.Companion.logEvent(
    name: String,
    params: Any?,
    sys: Boolean = false,
    xid: Boolean = false,
) = writeLog(name, params, force = sys || xid)

fun LogUtils.Companion.event(tag: String, data: Any?, upload: Boolean = false) =
    writeLog(tag, data, force = upload)

fun LogUtils.Companion.error(tag: String, data: Any?, showStack: Boolean = false) =
    writeLog(tag, data, force = showStack)

/** `LogUtils.ErrorLoggerInstance.log(tag, data, sendLog = …)`. */
object OrderRepositoryErrorLog {
    fun log(tag: String, data: Any?, sendLog: Boolean = false) = LogUtils.writeLog(tag, data, force = sendLog)
}

val LogUtils.Companion.ErrorLoggerInstance: OrderRepositoryErrorLog
    get() = OrderRepositoryErrorLog

/** The error log under the call files' name for it (log.ErrorLogger). */
object ErrorLogger {
    fun log(tag: String, data: Any?, upload: Boolean = false) = LogUtils.writeLog(tag, data, force = upload)
}

/** The log under the call files' name for it (log.AppLogger). */
object AppLogger {
    fun log(tag: String, data: Any?, isReportOnline: Boolean = false) =
        LogUtils.writeLog(tag, data, force = isReportOnline)
}

/** The diner count update with the untyped map UpdateNumberOfDiners.kt builds. */
internal suspend fun orderapi.OrderApi.updateNumberOfDiners(params: Map<*, *>): com.fensaren.project_common.model.BaseModel<Any?> =
    updateNumberOfDiners(params.entries.associate { it.key.toString() to it.value })
