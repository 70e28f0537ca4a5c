/*
 * Wraps three customer display HTTP calls (read a shop's display setting, update it, upload an
 * image) so each hands its caller a Kotlin Result. Each network method checks connectivity, then
 * calls CdsApiService on the IO dispatcher inside one try/catch. Any failure is logged through
 * LogUtils under "apiError" with a phase number. A thrown error is turned into a response model by
 * ApiException, so both branches yield an object with a code. Only code 0 becomes success. The
 * companion reads and removes displays through cds.CDSManager without any network call.
 */
package com.fensaren.data.cds.repository

import api.CdsApiService
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.cds.model.CDSDisplaySettingModel
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.cds.model.CDSNetModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import com.fensaren.project_common.net.CommonApiException
import http.ApiResponse
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.Defaults
import app.log.LogUtils
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import retrofit2.HttpException

/**
 * The class keeps no state besides the injected service, so its methods can run concurrently. The
 * "phase" value tells where a failure happened: 0 means no connection, 1 means an exception was
 * thrown, and 2 means the server answered with a non-zero code.
 */
class CDSRepository(private val cdsApi: CdsApiService) {
    /**
     * Neither helper uses cdsApi, so both work without a repository instance or a network
     * connection.
     */
    companion object {
        /** The customer displays set up on this device (kept locally by CDSManager). */
        fun getAllCds(): List<CDSModel> = cds.CDSManager.getCdsList()

        /** Removes a customer display set up on this device. */
        fun deleteCds(cdsModel: CDSModel) = cds.CDSManager.removeCds(cdsModel)
    }

    /** The shop's customer display setting (same as [getCDSSetting]). */
    suspend fun getCdsConfig(shopId: String): Result<CDSNetModel?> = getCDSSetting(shopId)

    /**
     * A null CDSNetModel can still be a success when the server returns code 0 with no data. A
     * failure always holds a new CommonApiException, so the server's code and message reach the
     * log but not the caller.
     */
    suspend fun getCDSSetting(shopId: String): Result<CDSNetModel?> {
        // The stack is captured before withContext switches to the IO dispatcher, so it describes
        // the caller and not a worker thread. The same trace is attached to every log entry below.
        val stackTrace = LogUtils.buildCallStack()
        val response = withContext(Dispatchers.IO) {
            try {
                // The HttpException thrown here is caught by the catch block below. An offline
                // call is therefore logged twice, first as phase 0 and then as phase 1, and still
                // ends as an error model.
                if (!NetworkUtils.isConnected()) {
                    LogUtils.log(
                        "apiError", mapOf<String, Any?>(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace
                        ),
                        requiresNetwork = true
                    )
                    throw HttpException(ApiResponse.error(-1, null))
                }
                val response = cdsApi.getCdsSetting(shopId)
                // A non-zero code is only logged here; the response itself is returned unchanged
                // and becomes a failure in the final check. The server's xid is used when present,
                // otherwise a generated one.
                if (response.code != 0) {
                    LogUtils.log(
                        "apiError", mapOf<String, Any?>(
                            "phase" to 2,
                            "code" to response.code,
                            "msg" to response.msg,
                            "reason" to response.reason,
                            "data" to response.data,
                            "xid" to (response.xid ?: Defaults.DefaultXid.generate()),
                            "stackTrace" to stackTrace
                        ),
                        requiresNetwork = true
                    )
                }
                response
            } catch (error: Throwable) {
                // Only an HttpException carries headers and an error body. Any other throwable,
                // such as an I/O or parsing error, logs null for both tid and httpMsg.
                val (tid, httpMsg) = if (error is HttpException) {
                    // A 401 from a PIN login in progress is ignored. Otherwise the session ends
                    // only when the rejected request carried the current token, or when no one is
                    // logged in.
                    if (error.code() == 401) {
                        if (AuthManager.isLoggedIn()) {
                            if (AuthManager.isPinLogging()) {
                                LogUtils.log(
                                    "Exception",
                                    mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                )
                            } else {
                                // Suppose the request was sent with "Bearer abc" and the token has
                                // since changed to "xyz". Then reqToken is "abc", which does not
                                // match, so the 401 is logged and ignored rather than logging out
                                // the newer session.
                                val reqAuth =
                                    error.response()?.raw()?.request?.header("Authorization")
                                val reqToken = reqAuth?.removePrefix("Bearer ")
                                val isLatestToken = reqToken == AuthManager.getToken()
                                if (isLatestToken) {
                                    AuthManager.logout()
                                } else {
                                    LogUtils.log(
                                        "Exception",
                                        mapOf(
                                            "msg" to "宽限期内收到旧请求的401，已忽略",
                                            "stackTrack" to stackTrace
                                        )
                                    )
                                }
                            }
                        } else {
                            AuthManager.logout()
                        }
                    }
                    // The x-tid response header, when present, becomes the xid of the phase 1 log
                    // entry.
                    val tid = error.response()?.headers()?.get("x-tid")
                    val httpMsg = error.response()?.errorBody()
                        ?.source()
                        ?.use { source ->
                            Buffer().let { buffer ->
                                val byteCount =
                                    error.response()?.errorBody()?.contentLength() ?: 0L
                                // At most 8 KiB of the error body is read. A body of 300 bytes
                                // reads 300, one of 20000 bytes reads 8192, and an unknown length
                                // (-1) also reads 8192. A length of 0 reads nothing, so httpMsg is
                                // empty. A single read may also return fewer bytes than requested.
                                val safeLimit = 8 * 1024L
                                // an unknown content length (-1) falls back to the limit
                                source.read(buffer, minOf(safeLimit, if (byteCount < 0) safeLimit else byteCount))
                                // use closes the body source after the bytes are copied out, even
                                // if readUtf8 throws.
                                buffer.readUtf8()
                            }
                        }
                    tid to httpMsg
                } else {
                    null to null
                }
                // The model from ApiException is returned from withContext in place of a real
                // response, which lets the single code check below cover the thrown cases too.
                val errorResponse = ApiException.from(error)
                val errorModel = errorResponse.toResponse()
                LogUtils.log(
                    "apiError", mapOf<String, Any?>(
                        "phase" to 1,
                        "exception" to error::class.java.simpleName,
                        "e.code" to if (error is HttpException) error.code() else "",
                        "code" to errorModel.code,
                        "msg" to errorModel.msg,
                        "httpMsg" to httpMsg,
                        "type" to errorResponse.type.name,
                        "cause" to (error.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (tid ?: Defaults.DefaultXid.generate()),
                        "stackTrace" to stackTrace

                    ),
                    requiresNetwork = true
                )
                errorModel
            }
        }
        // Any code other than 0 becomes a failure, whether it came from the server or from the
        // error model.
        return if (response.code == 0) {
            Result.success(response.data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Only the display part of the setting is sent. The call resolves to Result.success(true) on
     * code 0 and never to success(false).
     */
    suspend fun updateCDSSetting(shopId: String, cdsSetting: CDSModel): Result<Boolean> {
        // toMutableList copies both image lists, so later changes to cdsSetting's lists do not
        // alter this request body.
        val netModel = CDSNetModel().apply {
            display_setting = CDSDisplaySettingModel().apply {
                half_screen_pictures = cdsSetting.leftImages.toMutableList()
                carousels = cdsSetting.images.toMutableList()
                is_display_info = cdsSetting.displayInfo
                is_display_member_info = cdsSetting.displayMemberInfo
                text_size = cdsSetting.cartTextDisplaySize
            }
        }
        // "fields" names display_setting as the only field to update, and update_content carries
        // the model in which only display_setting is filled.
        val data = mapOf(
            "fields" to listOf("display_setting"),
            "shop_id" to shopId,
            "update_content" to netModel,
        )
        val stackTrace = LogUtils.buildCallStack()
        // Connectivity check, logging, 401 handling and error model follow the same steps as in
        // getCDSSetting.
        val response = withContext(Dispatchers.IO) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.log(
                        "apiError", mapOf<String, Any?>(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace
                        ),
                        requiresNetwork = true
                    )
                    throw HttpException(ApiResponse.error(-1, null))
                }
                // This is a phase 2 log, as in getCDSSetting. The response data is logged but
                // never returned to the caller.
                val response = cdsApi.updateCdsSetting(data)
                if (response.code != 0) {
                    LogUtils.log(
                        "apiError", mapOf<String, Any?>(
                            "phase" to 2,
                            "code" to response.code,
                            "msg" to response.msg,
                            "reason" to response.reason,
                            "data" to response.data,
                            "xid" to (response.xid ?: Defaults.DefaultXid.generate()),
                            "stackTrace" to stackTrace
                        ),
                        requiresNetwork = true
                    )
                }
                response
            } catch (error: Throwable) {
                val (tid, httpMsg) = if (error is HttpException) {
                    if (error.code() == 401) {
                        // The session ends here only when the rejected request carried the current
                        // token, unless a PIN login is in progress; with no one logged in it
                        // always ends.
                        if (AuthManager.isLoggedIn()) {
                            if (AuthManager.isPinLogging()) {
                                LogUtils.log(
                                    "Exception",
                                    mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                )
                            } else {
                                val reqAuth =
                                    error.response()?.raw()?.request?.header("Authorization")
                                val reqToken = reqAuth?.removePrefix("Bearer ")
                                val isLatestToken = reqToken == AuthManager.getToken()
                                if (isLatestToken) {
                                    AuthManager.logout()
                                } else {
                                    LogUtils.log(
                                        "Exception",
                                        mapOf(
                                            "msg" to "宽限期内收到旧请求的401，已忽略",
                                            "stackTrack" to stackTrace
                                        )
                                    )
                                }
                            }
                        } else {
                            AuthManager.logout()
                        }
                    }
                    val tid = error.response()?.headers()?.get("x-tid")
                    val httpMsg = error.response()?.errorBody()
                        ?.source()
                        ?.use { source ->
                            Buffer().let { buffer ->
                                val byteCount =
                                    error.response()?.errorBody()?.contentLength() ?: 0L
                                // The error body is read with the same 8 KiB cap and the same -1
                                // fallback as in getCDSSetting.
                                val safeLimit = 8 * 1024L
                                // an unknown content length (-1) falls back to the limit
                                source.read(buffer, minOf(safeLimit, if (byteCount < 0) safeLimit else byteCount))
                                buffer.readUtf8()
                            }
                        }
                    tid to httpMsg
                } else {
                    null to null
                }
                val errorResponse = ApiException.from(error)
                val errorModel = errorResponse.toResponse()
                LogUtils.log(
                    "apiError", mapOf<String, Any?>(
                        "phase" to 1,
                        "exception" to error::class.java.simpleName,
                        "e.code" to if (error is HttpException) error.code() else "",
                        "code" to errorModel.code,
                        "msg" to errorModel.msg,
                        "httpMsg" to httpMsg,
                        "type" to errorResponse.type.name,
                        "cause" to (error.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (tid ?: Defaults.DefaultXid.generate()),
                        "stackTrace" to stackTrace

                    ),
                    requiresNetwork = true
                )
                errorModel
            }
        }
        // response.data is discarded, so success only means the server answered with code 0.
        return if (response.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Uploads the file as a multipart request. Success carries response.data, or an empty string
     * when the server sends none.
     */
    suspend fun uploadImage(file: File): Result<String> {
        // A missing file fails at once: no request is made, nothing is logged, and no stack is
        // captured.
        if (!file.exists()) {
            return Result.failure(CommonApiException())
        }
        // These text parts travel beside the file. The fixed path "store/" and "Public" are sent
        // for every upload, with the file's own name repeated as file_name.
        val data = mapOf(
            "path" to "store/".toRequestBody(),
            "business_code" to "Public".toRequestBody(),
            "file_name" to file.name.toRequestBody(),
        )
        // asRequestBody is called without a media type, so the file part carries no Content-Type
        // of its own. The part is named "file" and uses the local file name as its filename.
        val fileDdata = MultipartBody.Part.createFormData(
            name = "file", filename = file.name, body = file.asRequestBody()
        )
        // As in the other calls, the stack is captured before switching dispatchers.
        val stackTrace = LogUtils.buildCallStack()
        val response = withContext(Dispatchers.IO) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.log(
                        "apiError", mapOf<String, Any?>(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace
                        ),
                        requiresNetwork = true
                    )
                    throw HttpException(ApiResponse.error(-1, null))
                }
                // The file is read as the request body is written, during this call on the IO
                // dispatcher.
                val response = cdsApi.uploadImage(fileDdata, data)
                if (response.code != 0) {
                    LogUtils.log(
                        "apiError", mapOf<String, Any?>(
                            "phase" to 2,
                            "code" to response.code,
                            "msg" to response.msg,
                            "reason" to response.reason,
                            "data" to response.data,
                            "xid" to (response.xid ?: Defaults.DefaultXid.generate()),
                            "stackTrace" to stackTrace
                        ),
                        requiresNetwork = true
                    )
                }
                response
            } catch (error: Throwable) {
                val (tid, httpMsg) = if (error is HttpException) {
                    // The same token comparison decides whether this 401 logs the user out.
                    if (error.code() == 401) {
                        if (AuthManager.isLoggedIn()) {
                            if (AuthManager.isPinLogging()) {
                                LogUtils.log(
                                    "Exception",
                                    mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                )
                            } else {
                                val reqAuth =
                                    error.response()?.raw()?.request?.header("Authorization")
                                val reqToken = reqAuth?.removePrefix("Bearer ")
                                val isLatestToken = reqToken == AuthManager.getToken()
                                if (isLatestToken) {
                                    AuthManager.logout()
                                } else {
                                    LogUtils.log(
                                        "Exception",
                                        mapOf(
                                            "msg" to "宽限期内收到旧请求的401，已忽略",
                                            "stackTrack" to stackTrace
                                        )
                                    )
                                }
                            }
                        } else {
                            AuthManager.logout()
                        }
                    }
                    val tid = error.response()?.headers()?.get("x-tid")
                    val httpMsg = error.response()?.errorBody()
                        ?.source()
                        ?.use { source ->
                            Buffer().let { buffer ->
                                val byteCount =
                                    error.response()?.errorBody()?.contentLength() ?: 0L
                                // The 8 KiB cap applies to the error body only, not to the
                                // uploaded file.
                                val safeLimit = 8 * 1024L
                                // an unknown content length (-1) falls back to the limit
                                source.read(buffer, minOf(safeLimit, if (byteCount < 0) safeLimit else byteCount))
                                buffer.readUtf8()
                            }
                        }
                    tid to httpMsg
                } else {
                    null to null
                }
                val errorResponse = ApiException.from(error)
                val errorModel = errorResponse.toResponse()
                LogUtils.log(
                    "apiError", mapOf<String, Any?>(
                        "phase" to 1,
                        "exception" to error::class.java.simpleName,
                        "e.code" to if (error is HttpException) error.code() else "",
                        "code" to errorModel.code,
                        "msg" to errorModel.msg,
                        "httpMsg" to httpMsg,
                        "type" to errorResponse.type.name,
                        "cause" to (error.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (tid ?: Defaults.DefaultXid.generate()),
                        "stackTrace" to stackTrace

                    ),
                    requiresNetwork = true
                )
                errorModel
            }
        }
        return if (response.code == 0) {
            // A code 0 with null data becomes Result.success(""), so a caller cannot tell missing
            // data from an empty value by the Result alone.
            Result.success(response.data ?: "")
        } else {
            Result.failure(CommonApiException())
        }
    }
}
