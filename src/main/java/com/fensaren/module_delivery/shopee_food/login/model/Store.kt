/*
 * Pairs a Long store_id with its store_name, defaulting to zero and empty.
 */
package com.fensaren.module_delivery.shopee_food.login.model

data class Store(
    var store_id: Long = 0,
    var store_name: String = ""
)
