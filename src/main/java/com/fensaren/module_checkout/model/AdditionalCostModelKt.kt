/*
 * Turns an additional cost into a split checkout request item, and makes copies whose state
 * holders can change without touching the originals.
 */
@file:JvmName("AdditionalCostModelKt")

package com.fensaren.module_checkout.model

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList

import com.fensaren.data.checkout.model.AdditionalCostsListModel

fun AdditionalCostModel.createSplitCheckoutParam(additionalCostList: MutableList<AdditionalCostsListModel>): List<AdditionalCostsListModel> {
    // Appends a snapshot of the current name, amount and taxParams; isSelect plays no part here.
    additionalCostList.add(AdditionalCostsListModel(
        name = name.value,
        amount = amount.value,
        taxParams = taxParams.value
    ))
    // Returns the same list it was given, now one item longer.
    return additionalCostList
}

fun AdditionalCostModel.deepCopy(): AdditionalCostModel {
    // New state holders keep edits apart, but the TaxParamsModel instance itself is shared with
    // the original.
    return this.copy(
        name = mutableStateOf(this.name.value),
        amount = mutableStateOf(this.amount.value),
        isSelect = mutableStateOf(this.isSelect.value),
        calMethod = this.calMethod?.copy(),
        tax = this.tax?.copy(),
        taxParams = mutableStateOf(this.taxParams.value),
        originalUnpaidAdditionalCostModel = this.originalUnpaidAdditionalCostModel?.copy()
    )
}

fun List<AdditionalCostModel>.deepCopy(): SnapshotStateList<AdditionalCostModel> {
    return this.map { it.deepCopy() }.toMutableStateList()
}
