/*
 * Holds the nullable pause end and reopening times as unparsed strings.
 */
package com.fensaren.module_delivery.stores_status.model

data class MetaModel(
    val pauseEndingTime: String?,
    val reopeningTime: String?
)
