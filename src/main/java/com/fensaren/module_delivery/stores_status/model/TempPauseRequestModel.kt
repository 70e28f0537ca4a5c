/*
 * Holds the request for a temporary pause, with an end-time string and an unpause flag that
 * defaults to false.
 */
package com.fensaren.module_delivery.stores_status.model

data class TempPauseRequestModel(
    val isUnpause : Boolean = false,
    val tempPauseEnd: String
)
