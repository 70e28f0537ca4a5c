package com.fensaren.module_common.ext

import kotlinx.coroutines.flow.MutableSharedFlow

/** [MutableSharedFlow.emitWithDebugLog] with the flow passed first (the form many callers use). */
suspend fun <T> emitWithDebugLog(flow: MutableSharedFlow<T>, value: T) = flow.emitWithDebugLog(value)
