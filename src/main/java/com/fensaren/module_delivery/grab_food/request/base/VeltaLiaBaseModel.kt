package com.fensaren.module_delivery.grab_food.request.base

import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException

/**
 * The result of one VeltaLia (Grab) merchant API call: the HTTP-level [code] (200 on success, see
 * VeltaLiaApiException), the error message on failure, and the reply.
 */
data class VeltaLiaBaseModel<out T>(
    val code: Int,
    val msg: String? = null,
    val data: T? = null,
) {
    val isSuccess: Boolean
        @JvmName("successValue") get() = code == VeltaLiaApiException.response_success_code

    /** Succeeded and carried a reply. */
    val isDataSuccess: Boolean
        @JvmName("dataSuccessValue") get() = isSuccess && data != null

    fun isSuccess(): Boolean = isSuccess

    fun isDataSuccess(): Boolean = isDataSuccess
}
