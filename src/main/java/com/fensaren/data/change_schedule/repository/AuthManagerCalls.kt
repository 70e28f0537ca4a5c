package com.fensaren.data.change_schedule.repository

import com.fensaren.project_common.net.AuthManager

/*
 * The AuthManager state the shift repositories' 401 handling reads, under the names they use (the same
 * checks module_common's handleApiException makes).
 */

/** A session is signed in (a token is stored). */
internal val AuthManager.isLoggingIn: Boolean
    get() = hasToken()

/** A PIN login is running right now. */
internal val AuthManager.isPinLogin: Boolean
    get() = isPinLoginInProgress()

internal fun AuthManager.authToken(): String? = getToken()

/** Ends the session (token rejected). */
internal fun AuthManager.reset() = logout()
