package com.fensaren.module_common.cache

import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import kotlinx.coroutines.flow.FlowCollector

/**
 * Parses each cached JSON string into a model of [type]; empty values emit [defaultValue].
 */
class ModelFlowCollector<T>(
    private val collector: FlowCollector<T>,
    private val defaultValue: T?,
    private val type: Class<*>
) : FlowCollector<String?> {


    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: String?) {
        // Null and empty strings both emit defaultValue; both casts are unchecked, so a wrong type
        // fails only where the value is used.
        collector.emit(
            if (!TextUtils.isEmpty(value))
                GsonUtils.fromJson(value, type) as T
            else
                defaultValue as T
        )
    }
}
