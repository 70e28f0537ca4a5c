package com.fensaren.data.utils

/**
 * Builds a controller from the menu download's settings: at most [maxCacheSize] merged runs, with
 * a pause between them that keeps a burst of requests within [cacheTtlMs].
 */
fun ConcurrentRequestController(
    taskName: String,
    mode: ConcurrentRequestController.Mode,
    maxCacheSize: Int,
    cacheTtlMs: Long,
): ConcurrentRequestController = ConcurrentRequestController(
    name = taskName,
    mode = mode,
    maxIterations = maxCacheSize,
    delayTime = cacheTtlMs / maxCacheSize.coerceAtLeast(1) / 10,
)
