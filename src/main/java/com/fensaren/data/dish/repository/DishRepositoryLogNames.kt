package com.fensaren.data.dish.repository

import app.log.Defaults
import app.log.LogUtils

/*
 * The names the dish repository uses for the trace id and call stack written into its logs
 * (log.XidManager.getXid(), LogUtils.getStackTrace()).
 */

internal object XidManager {
    fun getXid(): String? = Defaults.DefaultXid.get()
}

internal fun LogUtils.Companion.getStackTrace(): String = buildCallStack()
