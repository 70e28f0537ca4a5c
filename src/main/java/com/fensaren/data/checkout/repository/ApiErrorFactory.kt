/*
 * Maps a backend error code and message to a Throwable. Code 21021 becomes
 * OfflinePayCancelRejectedChannelTxSucceededException and every other code becomes
 * CommonApiException.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.OfflinePayCancelRejectedChannelTxSucceededException

/** Turns a failed backend answer into the exception the checkout callers expect. */
object ApiErrorFactory {
    /**
     * A null message is replaced with an empty string before the top-level function runs, so the
     * exceptions always get a non-null message.
     */
    fun createThrowable(code: Int, msg: String?): Throwable = com.fensaren.data.checkout.repository.createThrowable(code, msg.orEmpty())
}

fun createApiThrowable(code: Int, msg: String): Throwable {
    return createThrowable(code, msg)
}

fun createThrowable(code: Int, msg: String): Throwable {
    return when (code) {
        // 21021：取消被拒绝，渠道交易已成功
        21021 -> OfflinePayCancelRejectedChannelTxSucceededException(msg)
        else -> CommonApiException(msg)
    }
}
