package com.fensaren.module_common.model

/**
 * A backend reply that says whether it succeeded, with its result code and error message.
 */
interface IBaseModel {
    var errorMsg: String?
    var resultCode: Int
    fun success(): Boolean
}
