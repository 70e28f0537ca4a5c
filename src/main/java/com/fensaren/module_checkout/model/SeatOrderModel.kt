package com.fensaren.module_checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.data.checkout.model.AdditionalChargeModel

/**
 * The part of an order one seat pays when a bill is split by seat: its dishes with the seat's own
 * discount, package fee, temporary charges and tips.
 */
data class SeatOrderModel(
    val seatNumber: String = "",
    val dishList: List<UnpaidDishesModel> = emptyList(),
    var orderDiscountInfo: CalcDiscountAmountResult? = null,
    var discountPrice: MutableState<Long> = mutableStateOf(0L),
    var currentOrderDiscountRate: Double = 0.0,
    var packageFee: Long = 0L,
    val isSelectedPackageFee: MutableState<Boolean> = mutableStateOf(true),
    val temporaryChargeList: MutableList<AdditionalChargeModel> = mutableListOf(),
    val tipsAmount: MutableState<Long> = mutableStateOf(0L),
    var tipsType: String? = null,
    var tipsValue: String? = null,
)
