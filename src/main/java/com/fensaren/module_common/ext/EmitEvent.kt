package com.fensaren.module_common.ext

import kotlinx.coroutines.flow.MutableSharedFlow

/** Emits [value] on the flow, writing a debug log line first (emitWithDebugLog). */
suspend fun <T> MutableSharedFlow<T>.emitEvent(value: T) = emitWithDebugLog(value)
