/*
 * Sends login, device-login and logout requests through one helper that moves each call onto the
 * IO dispatcher, checks connectivity first and logs every failure. Account and PIN logins return a
 * Result, while the device login throws; both turn a non-zero backend code into a typed exception
 * chosen from the code table in the companion object. A thrown failure of the request itself is
 * converted by ApiException into a failure model, which is then judged by its code like a backend
 * reply.
 */
package com.fensaren.data.login.repository

import android.content.Context
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.login.exception.AccountNotExistException
import com.fensaren.data.login.exception.LoginIncorrectAccountException
import com.fensaren.data.login.exception.LoginOperationTooFrequentException
import com.fensaren.data.login.exception.LoginUnavailableAccountException
import com.fensaren.data.login.exception.LoginWithStoreNoPosException
import com.fensaren.data.login.exception.LoginWrongCountryException
import com.fensaren.data.login.exception.PinCodeInvalidException
import com.fensaren.data.login.exception.PinLoginNotSupportException
import com.fensaren.data.user.model.DeviceUserInfo
import com.fensaren.data.user.model.UserInfo
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.CommonApiException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import loginapi.LoginApi

/**
 * Logs in (account and password, PIN, device) and out against the backend. A failure code of the
 * backend becomes the matching exception of com.fensaren.data.login.exception; a failed call
 * (offline, HTTP error) becomes an ApiException.
 */
class LoginRepository(private val loginApi: LoginApi, private val context: Context) {

    /**
     * loginException matches model.code against these values, so changing one changes which
     * exception a caller gets for that refusal.
     */
    companion object {
        // The backend's failure codes of the login endpoints
        const val CODE_ACCOUNT_NOT_EXIST = 10101
        const val CODE_INCORRECT_ACCOUNT = 10102
        const val CODE_WRONG_COUNTRY = 10103
        const val CODE_ACCOUNT_UNAVAILABLE = 10104
        const val CODE_STORE_NO_POS = 10105
        const val CODE_OPERATION_TOO_FREQUENT = 10106
        const val CODE_PIN_CODE_INVALID = 10107
        const val CODE_PIN_LOGIN_NOT_SUPPORT = 10108
    }

    suspend fun loginByAccount(account: String, password: String, deviceType: String): Result<UserInfo?> {
        val model = call {
            loginApi.loginByAccount(
                mapOf("account" to account, "password" to password, "device_type" to deviceType)
            )
        }
        // Code 0 with no data still succeeds, with a null value.
        return if (model.code == 0) Result.success(model.data) else Result.failure(loginException(model))
    }

    suspend fun loginByPin(pinCode: String, shopId: String, deviceType: String): Result<UserInfo?> {
        val model = call {
            loginApi.loginByPin(
                mapOf("pin_code" to pinCode, "shop_id" to shopId, "device_type" to deviceType)
            )
        }
        return if (model.code == 0) Result.success(model.data) else Result.failure(loginException(model))
    }

    /**
     * Exchanges the signed-in session for a token of this device. Throws when the backend refuses.
     */
    suspend fun getDeviceUserInfo(shopId: String, deviceType: String): DeviceUserInfo {
        val model = call {
            loginApi.deviceLogin(mapOf("shop_id" to shopId, "device_type" to deviceType))
        }
        // A code-0 reply with null data also throws: takeIf yields null, and loginException,
        // having no case for 0, gives CommonApiException with the backend message.
        return model.data.takeIf { model.code == 0 } ?: throw loginException(model)
    }

    /**
     * Tells the backend the token is no longer used. A failed call is only logged, so a local
     * logout always goes on.
     */
    suspend fun logout() {
        // The returned model is dropped; call has already logged a non-zero code or a thrown
        // failure.
        call { loginApi.logout(mapOf("device_type" to "tablet")) }
    }

    /**
     * For example, code 10107 gives PinCodeInvalidException and an unlisted code such as 500 gives
     * CommonApiException, each with the backend's msg.
     */
    private fun loginException(model: BaseModel<*>): Throwable = when (model.code) {
        CODE_ACCOUNT_NOT_EXIST -> AccountNotExistException(model.msg)
        CODE_INCORRECT_ACCOUNT -> LoginIncorrectAccountException(model.msg)
        CODE_WRONG_COUNTRY -> LoginWrongCountryException(model.msg)
        CODE_ACCOUNT_UNAVAILABLE -> LoginUnavailableAccountException(model.msg)
        CODE_STORE_NO_POS -> LoginWithStoreNoPosException(model.msg)
        CODE_OPERATION_TOO_FREQUENT -> LoginOperationTooFrequentException(model.msg)
        CODE_PIN_CODE_INVALID -> PinCodeInvalidException(model.msg)
        CODE_PIN_LOGIN_NOT_SUPPORT -> PinLoginNotSupportException(model.msg)
        else -> CommonApiException(model.msg)
    }

    /**
     * Runs the call on the IO dispatcher; a thrown failure is logged and returned as a failure model.
     */
    private suspend fun <T> call(request: suspend () -> BaseModel<T>): BaseModel<T> {
        // Taken on the caller's side, before the switch to IO, and written into both kinds of
        // failure log.
        val stackTrace = LogUtils.buildCallStack()
        return withContext(Dispatchers.IO) {
            try {
                // When offline, no request is made; the IOException goes down the catch path like
                // any transport failure.
                if (!NetworkUtils.isConnected()) {
                    throw IOException("Network disconnect")
                }
                // A reply with a non-zero code is logged as phase 2 and still returned for the
                // caller to map.
                request().also { model ->
                    if (model.code != 0) LogUtils.writeLog(
                        "apiError", mapOf(
                            "phase" to 2, "code" to model.code, "msg" to model.msg,
                            "xid" to model.xid, "stackTrace" to stackTrace
                        ), force = true
                    )
                }
            } catch (e: Throwable) {
                // This one ApiException gives the logged code and message and the failure model
                // returned in place of a reply.
                val apx = ApiException.from(e)
                LogUtils.writeLog(
                    "apiError", mapOf(
                        "phase" to 1, "exception" to e::class.java.simpleName,
                        "code" to apx.code, "msg" to apx.message, "stackTrace" to stackTrace
                    ), force = true
                )
                apx.toResponse()
            }
        }
    }
}
