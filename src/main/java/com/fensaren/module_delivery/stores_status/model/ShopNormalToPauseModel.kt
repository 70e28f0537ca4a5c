/*
 * Gson-mapped outcome of a two-step normal-to-paused switch, with one success flag per step.
 */
package com.fensaren.module_delivery.stores_status.model

import com.google.gson.annotations.SerializedName

data class ShopNormalToPauseModel(
    @SerializedName("isFirstStepSuccess") val isFirstStepSuccess: Boolean,
    @SerializedName("isSecondStepSuccess") val isSecondStepSuccess: Boolean,
)
