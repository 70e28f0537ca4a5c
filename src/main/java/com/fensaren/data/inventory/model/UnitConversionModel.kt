package com.fensaren.data.inventory.model

/**
 * One of the company's unit conversions from the inventory service: [rate] of [to_unit] make one
 * [from_unit] (e.g. 1 "box" = 12 "pcs"). The scale page keeps the list for weighing in other units.
 */
data class UnitConversionModel(
    val id: String? = null,
    val from_unit: String? = null,
    val to_unit: String? = null,
    val rate: Double? = null,
)
