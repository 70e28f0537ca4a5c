package com.fensaren.data.order.repository

import com.fensaren.project_common.net.AuthManager

/** Drops the stored token (AuthManager.clearToken), under the name the request helpers call. */
internal fun AuthManager.clear() = clearToken()
