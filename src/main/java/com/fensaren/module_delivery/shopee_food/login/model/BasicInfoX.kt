/*
 * Data holder carrying a single mutable store name field.
 */
package com.fensaren.module_delivery.shopee_food.login.model

data class BasicInfoX(
    var store_name: String = ""
)
