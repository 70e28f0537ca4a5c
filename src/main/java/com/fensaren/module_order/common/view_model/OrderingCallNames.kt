package com.fensaren.module_order.common.view_model

import app.log.LogUtils

/*
 * The names this package's ordering files use for the log helpers, mapped
 * onto LogUtils.writeLog / LogUtils.buildCallStack. Every flag that asks for the
 * entry to be kept or sent (upload, report, debugOnly, isDebug) writes it even when the log filter
 * would drop its tag (writeLog's force); a throwable passed along is written with the data.
 */

fun LogUtils.Companion.log(
    tag: String,
    data: Any?,
    throwable: Throwable? = null,
    upload: Boolean = false,
    report: Boolean = false,
    debugOnly: Boolean = false,
    isDebug: Boolean = false,
) = writeLog(
    tag,
    if (throwable == null) data else mapOf("data" to data, "throwable" to throwable.toString()),
    force = upload || report || debugOnly || isDebug,
)

fun LogUtils.Companion.logError(logName: String, message: Any?) = writeLog(logName, message)

fun LogUtils.Companion.getStackTrace(): String = buildCallStack()
