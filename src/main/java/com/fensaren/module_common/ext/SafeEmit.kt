package com.fensaren.module_common.ext

import kotlinx.coroutines.flow.MutableSharedFlow

/** Emits [value] with the debug log line (emitWithDebugLog), under the name some callers use. */
suspend fun <T> MutableSharedFlow<T>.safeEmit(value: T) = emitWithDebugLog(value)
