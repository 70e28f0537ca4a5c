package com.fensaren.module_common.net

/**
 * The kind of failure a call ended in (see ApiException.fromThrowable): a 401 is TokenInvalid,
 * other HTTP, host and TLS failures HttpError, connect and socket timeouts TimeOut, an unreadable
 * reply JsonParseError, anything else Unknown.
 */
enum class ApiError {
    Unknown,
    HttpError,
    TokenInvalid,
    TimeOut,
    JsonParseError,
}
