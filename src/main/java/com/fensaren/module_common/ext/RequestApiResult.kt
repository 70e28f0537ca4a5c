/*
 * Wraps an API call's reply in an ApiResult.
 */
package com.fensaren.module_common.ext

import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError

internal suspend inline fun requestApiResult(api: suspend () -> Any?): ApiResult<Any> {
    val result = api()
    // An IBaseModel is judged by its own success(); on failure its errorMsg, its resultCode and
    // the model itself are carried in the error.
    if (result is IBaseModel) {
        if (result.success()) {
            return ApiResult.Success(result)
        } else {
            return ApiResult.Error(ApiError.Unknown, result.errorMsg, errorCode = result.resultCode, data = result)
        }
    } else {
        // A null reply becomes an error with code -1, and any other reply counts as success.
        if (result == null) {
            return ApiResult.Error(ApiError.Unknown, "response is empty", errorCode = -1, data = result)
        } else {
            return ApiResult.Success(result)
        }
    }
}
