package com.fensaren.module_common.net

/** [handleApiException] called on the exception (`errorResponse.handleApiException(showToast)`). */
fun ApiException.handleApiException(showToast: Boolean) = handleApiException(this, showToast)
