/*
 * Pairs a PAX SI pre-authorization response with its Long amount.
 */
package com.fensaren.module_table.model

import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel

data class TempDataAfterPreAuthSuccessModel(
    val preAuthResult: PaxSiPayResponseModel,
    val amount: Long
)
