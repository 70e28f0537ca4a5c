package com.fensaren.project_common.net

/**
 * A change of the login token's state, sent on AuthManager.tokenStatusFlow: "token_invalid" once the
 * backend turned the current token down, "token_valid" once a new login replaced it.
 */
data class NetEvent(val status: String) {
    val event: String
        get() = status
}
