/*
 * Wraps one ShopeeUserModel, also readable through the lowercase user alias.
 */
package com.fensaren.module_delivery.shopee_food.login.model

data class TempUserModel(
    var User: ShopeeUserModel = ShopeeUserModel()
) {
    val user: ShopeeUserModel
        /**
         * Renamed so this getter does not clash with User's JVM getter, getUser.
         */
        @JvmName("userModel") get() = User
}
