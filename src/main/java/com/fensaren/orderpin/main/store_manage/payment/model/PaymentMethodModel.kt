/*
 * Holds one payment method's identifiers, with its open flag and display name kept in Compose
 * state so that edits to them recompose the UI.
 */
package com.fensaren.orderpin.main.store_manage.payment.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.google.gson.annotations.SerializedName

data class PaymentMethodModel(
    val enum: String? = "",
    val method_enum: String? = "",
    @SerializedName("is_enum")
    val isEnum: Boolean? = false,
    @SerializedName("is_open")
    val is_open: MutableState<Boolean> = mutableStateOf(true),
    val name:MutableState<String> = mutableStateOf("")
)
