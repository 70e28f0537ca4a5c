/*
 * Wraps a payload with an error code and message, mapping them onto IBaseModel's resultCode and
 * errorMsg.
 */
package com.fensaren.module_delivery.shopee_food.login.model

import com.fensaren.module_common.model.IBaseModel

data class ShopeeBaseModel<T>(
    var error:Int = 0,
    var error_msg:String? = "",
    var data:T? = null
):IBaseModel{
    override var errorMsg: String?
        get() = error_msg
        set(value) {
            error_msg = value
        }
    override var resultCode: Int
        get() = error
        set(value) {
            error = value
        }

    /**
     * A zero code with null data still counts as failure.
     */
    override fun success(): Boolean {
        return error == 0 && data != null
    }
}
