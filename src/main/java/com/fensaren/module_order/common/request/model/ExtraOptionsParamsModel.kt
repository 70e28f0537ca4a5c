/*
 * Gson request model that pairs an extra-option id with its selected value ids.
 */
package com.fensaren.module_order.common.request.model

import com.google.gson.annotations.SerializedName

data class ExtraOptionsParamsModel(
    val id: String,
    @SerializedName("value_ids")
    val valueIds: List<String>
)
