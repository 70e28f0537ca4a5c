/*
 * Holds available channel ids and captcha settings, each with an empty, false or zero default.
 */
package com.fensaren.module_delivery.shopee_food.login.model

data class ShopeePhoneModel(
    var available_channel_list:List<Int> = emptyList(),
    var captcha_required:Boolean = false,
    var captcha_reuse:Int = 0,
    var captcha_scene:String = ""
)
