/*
 * Turns a flow of stored JSON strings into typed values. Each string is parsed by Gson into the
 * given class, and a null or empty string yields the default value instead.
 */
package com.fensaren.project_common.cache

import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import kotlinx.coroutines.flow.FlowCollector

internal class ModelFlowCollector<T>(private val collector: FlowCollector<T>, private val defaultValue: Any?, private val type: Class<*>) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        val json = value as String?
        val result = if (!TextUtils.isEmpty(json)) {
            GsonUtils.fromJson(json, type)
        } else {
            defaultValue
        }
        collector.emit(result as T)
    }
}
