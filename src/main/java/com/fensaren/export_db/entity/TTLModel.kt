package com.fensaren.export_db.entity

/**
 * When the menu should next be downloaded again.
 */
data class TTLModel(
    var next_update_ttl: Long? = null,
)
