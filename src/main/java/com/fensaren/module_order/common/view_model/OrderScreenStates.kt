package com.fensaren.module_order.common.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** What the customer screen shows of the order being placed: its table, bar tab, type and dual pricing. */
class OrderResourceProvider {
    val tableNum: MutableState<String> = mutableStateOf("")
    val barTabName: MutableState<String> = mutableStateOf("")
    val orderType: MutableState<String> = mutableStateOf("")
    val dualPriceEnabled: MutableState<Boolean> = mutableStateOf(false)

    fun setTableNum(num: String) {
        tableNum.value = num
    }

    fun setBarTabName(name: String) {
        barTabName.value = name
    }

    /** The bar tab was renamed. */
    fun updateTabName(name: String) = setBarTabName(name)

    fun setOrderType(type: String) {
        orderType.value = type
    }

    fun setDualPriceEnabled(enabled: Boolean) {
        dualPriceEnabled.value = enabled
    }
}

/** A text state that may be set to null (stored as ""), e.g. a bar tab's status. */
class OptionalTextState(private val state: MutableState<String>) {
    var value: String?
        get() = state.value
        set(v) {
            state.value = v.orEmpty()
        }
}
