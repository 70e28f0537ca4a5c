/*
 * Wraps an API response with a status code, message, reason and payload, and treats code 0 as
 * success. errorMsg and resultCode expose msg and code through IBaseModel. onSuccess and onFail
 * run their callback only for the matching status and return the same instance, so the two calls
 * can be chained.
 */
package com.fensaren.module_common.request.base

import com.fensaren.module_common.model.IBaseModel

data class BaseModel<out T>(
    var xid: String? = null,
    var code: Int = 0,
    var msg: String? = null,
    val reason: String? = null,
    val data: T? = null
) : IBaseModel {

    override var errorMsg: String?
        get() = msg
        set(value) { msg = value }

    override var resultCode: Int
        get() = code
        set(value) { code = value }

    // success 状态，是否成功（默认code=0成功）
    override fun success(): Boolean = isSuccess()

    /**
     * 判断接口请求是否成功
     */
    fun isSuccess(): Boolean = code == 0

    /**
     * 判断接口请求是否成功 且 数据不为空
     */
    fun isDataSuccess(): Boolean {
        return isSuccess() && data != null
    }


    fun onSuccess(onSuccess:(BaseModel<T>)->Unit):BaseModel<T>{
        if (isSuccess()) {
            onSuccess(this)
        }
        // 返回原始模型
        return this
    }

    fun onFail(onFail: (BaseModel<T>) -> Unit): BaseModel<T> {
        if (!isSuccess()) {
            onFail(this)
        }
        // 返回原始模型
        return this
    }
}
