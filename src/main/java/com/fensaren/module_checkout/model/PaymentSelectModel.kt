package com.fensaren.module_checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.module_common.calculator.model.CalculatorOutputModel

// selected payment channel model
data class PaymentSelectModel(
    val paymentName: String,
    val calculatorOutputModel: MutableState<CalculatorOutputModel> = mutableStateOf(
        CalculatorOutputModel(isNewInput = true)
    ),
    var isFirstSelect: Boolean = false,
    val enum: String = "",
    val method_enum: String = "",
    var sub_charge: String = "",
    var sub_charge_name: String = "",
    var dualPriceType: String = "",
    val isDebit: Boolean = false,
    val assignChannel: Boolean = false,
)
