/*
 * Mutable order address whose three nullable fields default to empty strings, not null.
 */
package com.fensaren.module_order_list.common.model

data class OrderAddressInfoVO(
    var name: String? = "",
    var mobile: String? = "",
    var detail: String? = ""
)
