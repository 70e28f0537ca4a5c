/*
 * Copies package fee models into fresh Compose state holders, so edits to a copy leave the
 * original untouched.
 */
package com.fensaren.module_checkout.model

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.toMutableStateList

/**
 * Data-class copy() would share the same MutableState objects, so both values are rewrapped here.
 */
fun SplitBillPackageFeeModel.deepCopy(): SplitBillPackageFeeModel {
    return SplitBillPackageFeeModel(
        packageFee = mutableStateOf(packageFee.value),
        isSelect = mutableStateOf(isSelect.value)
    )
}

fun List<SplitBillPackageFeeModel>.deepCopy(): SnapshotStateList<SplitBillPackageFeeModel> {
    return map { item ->
        item.deepCopy()
    }.toMutableStateList()
}
