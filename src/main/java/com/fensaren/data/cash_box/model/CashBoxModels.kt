package com.fensaren.data.cash_box.model

/** Pay-in and pay-out reasons (notes) the shop offers at the cash drawer. */
data class PayInOutOptionModel(
    val pay_in_option_list: List<PayInOutOptionList>? = null,
    val pay_out_option_list: List<PayInOutOptionList>? = null,
)

/** One pay-in/pay-out reason. */
data class PayInOutOptionList(
    val id: String? = null,
    val name: String = "",
    val is_default: Boolean = false,
)

/** One cash drawer operation (open, pay in, pay out). */
data class CashRecordList(
    val id: String? = null,
    val operation_type: String? = null,
    val amount: Long = 0,
    val notes: String? = null,
    val operator_id: String? = null,
    val operator_name: String? = null,
    val create_time: Long = 0,
)

/** A page of cash drawer operations with the totals of the whole query. */
data class CashOperationModel(
    val total: Int = 0,
    val pay_in_total: Long = 0,
    val pay_out_total: Long = 0,
    val items: List<CashRecordList>? = null,
)

/** Staff who may operate the cash drawer (the record filter). */
data class ClerkListModel(
    val items: List<ClerkModel>? = null,
)

data class ClerkModel(
    val user_id: String = "",
    val nickname: String? = null,
)
