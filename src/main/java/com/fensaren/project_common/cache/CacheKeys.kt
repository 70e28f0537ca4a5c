package com.fensaren.project_common.cache

/** The monitored cache keys (getCacheKeys) under the name some callers import. */
val cacheKeys: List<String>
    get() = getCacheKeys()
