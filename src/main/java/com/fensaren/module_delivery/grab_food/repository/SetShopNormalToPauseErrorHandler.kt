/*
 * Calls updateMerchantStatus with paramMap and wraps the result in a VeltaLiaBaseModel with code
 * 200 when the call returns without throwing. Both a failed call and a missing network connection
 * end in the catch. The network case gets there through an HttpException made from
 * ApiResponse.error. The catch converts the Throwable with VeltaLiaApiException.from, lets
 * VeltaLiaErrorHandler handle it with showToast, writes a phase 6 log and returns a
 * ShopNormalToPauseModel-typed error model.
 */
package com.fensaren.module_delivery.grab_food.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import com.fensaren.module_delivery.grab_food.net.VeltaLiaErrorHandler
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import com.fensaren.module_delivery.stores_status.model.ShopNormalToPauseModel
import app.log.LogUtils
import http.ApiResponse
import retrofit2.HttpException

suspend fun setShopNormalToPauseErrorHandler(
    showToast: Boolean,
    stackTrace: String,
    repository: VeltaLiaRepository,
    paramMap: Map<String?, Any?>,
): VeltaLiaBaseModel<ShopNormalToPauseModel?> {
    return try {
        if (!NetworkUtils.isConnected()) {
            // The disconnect is not logged on its own; the catch below writes the only entry for
            // it.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }

        val resultModel = repository.getVeltaLiaApi.updateMerchantStatus(paramMap)

        // The code 200 is fixed here and does not come from resultModel.
        VeltaLiaBaseModel(
            code = 200,
            data = resultModel,
        )
    } catch (e: Throwable) {
        e.printStackTrace()
        val exception = VeltaLiaApiException.from(e)
        VeltaLiaErrorHandler.handleError(exception, showToast)
        // e.code is the HTTP status only when e is an HttpException, otherwise an empty string.
        // stackTrace2 adds the stack captured inside this catch.
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "exception" to e.javaClass.simpleName,
                "e.code" to ((e as? HttpException)?.code() ?: ""),
                "code" to exception.code,
                "msg" to exception.message,
                "phase" to 6,
                "stackTrace1" to stackTrace,
                "stackTrace2" to LogUtils.buildCallStack()
            ),
            upload = true,
        )
        exception.toResponse<ShopNormalToPauseModel>()
    }
}
