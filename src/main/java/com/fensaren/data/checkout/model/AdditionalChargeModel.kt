package com.fensaren.data.checkout.model

/** A temporary charge added at checkout (amount in minor units, reason as its name). */
data class AdditionalChargeModel(
    val amount: Long = 0L,
    val name: String = "",
)

@JvmName("totalAmountOf")
fun totalAmount(list: List<AdditionalChargeModel>): Long = list.sumOf { it.amount }

fun List<AdditionalChargeModel>.totalAmount(): Long = totalAmount(list = this)
