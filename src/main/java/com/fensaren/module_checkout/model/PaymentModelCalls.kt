package com.fensaren.module_checkout.model

/** The display name of [model] (see PaymentModel.getPaymentName). */
fun getPaymentName(model: PaymentModel): String = model.getPaymentName()

/** The tag line of [model] (see PaymentModel.getPaymentTag). */
fun getPaymentTag(model: PaymentModel): String = model.getPaymentTag()

/** Whether the mix payment of [bill] may be switched (see BillOrderModel.canCancelMixPayment). */
fun canCancelMixPayment(bill: BillOrderModel): Boolean = bill.canCancelMixPayment()
