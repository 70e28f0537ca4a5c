/*
 * Raw shop status: a nullable open flag plus optional pause timing meta.
 */
package com.fensaren.module_delivery.stores_status.model

data class ShopStatusModel(
    val isOpen: Boolean?,
    val meta: MetaModel?
)
