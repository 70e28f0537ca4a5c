package com.fensaren.data.utils

/**
 * Builds a controller from the menu download's settings: at most [maxCacheSize] merged runs, with
 * a pause between them that keeps a burst of requests within [cacheTtlMs].
 */
fun ConcurrentRequestController(
    // mode first: the same types in the constructor's order would clash with it (callers name the arguments)
    mode: ConcurrentRequestController.Mode,
    taskName: String,
    maxCacheSize: Int,
    cacheTtlMs: Long,
): ConcurrentRequestController = ConcurrentRequestController(
    name = taskName,
    mode = mode,
    maxIterations = maxCacheSize,
    delayTime = cacheTtlMs / maxCacheSize.coerceAtLeast(1) / 10,
)
