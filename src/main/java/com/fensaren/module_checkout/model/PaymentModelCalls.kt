package com.fensaren.module_checkout.model

/** The display name of [model] (see PaymentModel.getPaymentName). */
fun getPaymentName(model: PaymentModel): String = model.getPaymentName()

/** The tag line of [model] (see PaymentModel.getPaymentTag). */
fun getPaymentTag(model: PaymentModel): String = model.getPaymentTag()

/** Whether the mix payment of [bill] may be switched (see BillOrderModel.canCancelMixPayment). */
fun canCancelMixPayment(bill: BillOrderModel): Boolean = bill.canCancelMixPayment()

/** [dishes] grouped by seat (see List<UnpaidDishesModel>.groupBySeat). */
fun groupBySeat(dishes: List<UnpaidDishesModel>): Map<String, List<UnpaidDishesModel>> = dishes.groupBySeat()

/** [dishes] grouped by sub-order (see List<UnpaidDishesModel>.groupBySubOrderId). */
fun groupBySubOrderId(dishes: List<UnpaidDishesModel>): Map<String, List<UnpaidDishesModel>> = dishes.groupBySubOrderId()

/* Bill and confirmation helpers with the model as first argument, as the dialogs call them. */

fun getRoundDownPrice(bill: BillOrderModel, isUseCardPrice: Boolean): androidx.compose.runtime.MutableState<Long> =
    bill.getRoundDownPrice(isUseCardPrice)

fun getTipsAmount(bill: BillOrderModel, isUseCardPrice: Boolean): androidx.compose.runtime.MutableState<Long> =
    bill.getTipsAmount(isUseCardPrice)

fun getPayable(bill: BillOrderModel, isUseCardPrice: Boolean): androidx.compose.runtime.MutableState<Long> =
    bill.getPayable(isUseCardPrice)

fun getTotalAmountWithAllPaymentMethod(model: CheckoutConfirmModel): Long = model.getTotalAmountWithAllPaymentMethod()

fun getTotalAmountWithoutTips(model: CheckoutConfirmModel): Long = model.getTotalAmountWithoutTips()

/** The dish's unit price at card or cash price (see UnpaidDishesModel.getDishPrice). */
fun getDishPrice(dish: UnpaidDishesModel, isUseCardPrice: Boolean): Long = dish.getDishPrice(isUseCardPrice)

/** The dish's quantity text (see UnpaidDishesModel.getQuantityString). */
fun getQuantityString(dish: UnpaidDishesModel): String = dish.getQuantityString()
