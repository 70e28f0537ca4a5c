/*
 * Writes a retry-print error message to the Android error log and records it through LogUtils as
 * an error entry, with the order data serialized to JSON.
 */
package com.fensaren.orderpin.print

import android.util.Log
import app.log.LogUtils
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.export_db.entity.CustomData

class RetryPrintErrorLogger(
    private val data: CustomData
) : (String) -> Unit {

    override fun invoke(msg: String) {
        Log.e("print", msg)
        LogUtils.log(
            key = "print",
            map = mapOf(
                "func" to "retryHandlePrint",
                "err msg" to msg,
                "CustomData" to GsonUtils.toJson(data)
            ),
            isError = true
        )
    }
}
