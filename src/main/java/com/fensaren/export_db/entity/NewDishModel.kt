package com.fensaren.export_db.entity

/**
 * The menu download's reply: the categories, each with its dishes, and when the menu should next
 * be downloaded again (as in [TTLModel]). Not a Room entity (nothing stores it as a row).
 */
data class NewDishModel(
    var items: List<NewDishCategoryEntity>? = null,
    var next_update_ttl: Long? = null,
)
