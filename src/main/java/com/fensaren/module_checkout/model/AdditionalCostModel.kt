/*
 * Holds one additional cost line of a checkout as Compose state, so its name, amount, selection
 * and tax parameters can be edited and observed while the source cost stays attached.
 */
package com.fensaren.module_checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.fensaren.data.checkout.model.TaxParamsModel
import com.fensaren.data.order.model.detail_v2.AdditionalCost
import com.fensaren.data.order.model.detail_v2.CalculateMethod
import com.fensaren.data.order.model.detail_v2.TaxModel

/**
 * calMethod, tax and the original cost are plain values, fixed for each instance.
 */
data class AdditionalCostModel(
    val name: MutableState<String> = mutableStateOf(""),
    val amount: MutableState<Long> = mutableStateOf(0L),
    val isSelect: MutableState<Boolean> = mutableStateOf(true),
    val calMethod: CalculateMethod? = null,
    val tax: TaxModel? = null,
    val taxParams: MutableState<TaxParamsModel?> = mutableStateOf(null),
    val originalUnpaidAdditionalCostModel: AdditionalCost? = null
)
