package app.websocket

import com.fensaren.project_common.cache.CacheKeys
import com.fensaren.project_common.cache.getCacheKeys

/** The cache keys whose failed saves are logged (getCacheKeys), as AppWebSocketManager names them. */
internal fun CacheKeys.trackedKeys() = getCacheKeys()
