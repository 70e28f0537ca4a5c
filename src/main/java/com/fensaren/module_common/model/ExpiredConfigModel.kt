/*
 * Mutable expiry settings with a state, days left, text, image and phone.
 */
package com.fensaren.module_common.model

data class ExpiredConfigModel(
    var state: Int = 0,
    var left_expiration_days: Int = 0,
    var text: String = "",
    var img: String = "",
    var phone: String = ""
)
