/*
 * Matches payments whose enum is exactly "dime" and whose method_enum is exactly "credit"; the
 * shared instance serves PaymentModel filters.
 */
package com.fensaren.module_checkout

import com.fensaren.module_checkout.model.PaymentModel
import java.util.function.Predicate

class DimeCreditPredicate<T> : Predicate<T> {

    companion object {

        val instance = DimeCreditPredicate<PaymentModel>()

    }

    /**
     * Expects every tested item to be a PaymentModel, since it is cast before checking.
     */
    override fun test(it: T): Boolean = isDimeCredit(it as PaymentModel)

    fun isDimeCredit(it: PaymentModel): Boolean = it.enum == "dime" && it.method_enum == "credit"

}
