/*
 * Profile with one entity id, mapped from the annotated JSON key and possibly null.
 */
package com.fensaren.module_delivery.login.model

import com.google.gson.annotations.SerializedName

data class UserProfileModel(
    @SerializedName("grab_food_entity_id") val veltaLiaEntityId: String?
)
