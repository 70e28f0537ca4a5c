/*
 * Split-bill package fee and selection flag held as Compose state; selection defaults to true.
 */
package com.fensaren.module_checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

data class SplitBillPackageFeeModel(var packageFee: MutableState<Long> = mutableStateOf(0L), var isSelect: MutableState<Boolean> = mutableStateOf(true))
