package com.fensaren.data.pay.dejavoo.model

import com.google.gson.annotations.SerializedName

/** A transaction result of the Dejavoo payment app (amounts as decimal strings). */
data class DeJaVooResultModel(
    @SerializedName("totalAmount") val totalAmount: String? = null,
    @SerializedName("tipAmount") val tipAmount: String? = null,
    @SerializedName("cardType") val cardType: String? = null,
    @SerializedName("transId") val transId: String? = null,
    @SerializedName("transactionId") val transactionId: String? = null,
    @SerializedName("authCode") val authCode: String? = null,
    @SerializedName("rrn") val rrn: String? = null,
    @SerializedName("last4") val last: String? = null,
    @SerializedName("last4Digits") val last4Digits: String? = null,
    @SerializedName("transactionMode") val transactionMode: String? = null,
    @SerializedName("tpn") val tpn: String? = null,
)
