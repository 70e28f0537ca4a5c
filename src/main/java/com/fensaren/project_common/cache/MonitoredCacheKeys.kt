package com.fensaren.project_common.cache

/** The cache keys whose empty or unreadable values are logged (getCacheKeys). */
fun monitoredCacheKeys(): List<String> = getCacheKeys()
