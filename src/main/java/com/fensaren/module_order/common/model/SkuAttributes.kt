/*
 * Carries one SKU attribute as three read-only strings: id, name and valueId.
 */
package com.fensaren.module_order.common.model

data class SkuAttributes(val id: String = "", val name: String = "", val valueId: String = "")
