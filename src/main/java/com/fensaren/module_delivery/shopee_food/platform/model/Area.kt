/*
 * Mutable data holder whose defaults (empty id, zero status, default ServiceTypeFlag) allow
 * no-argument construction.
 */
package com.fensaren.module_delivery.shopee_food.platform.model

data class Area(
    var id: String = "",
    var service_type_flag: ServiceTypeFlag = ServiceTypeFlag(),
    var status: Int = 0
)
