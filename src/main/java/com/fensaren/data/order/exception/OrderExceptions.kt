package com.fensaren.data.order.exception

import com.fensaren.data.order.model.confirm.FailedDishesItems
import com.fensaren.data.order.model.detail_v2.BillRefundResultModel

/*
 * Failures of the order backend calls, each mapped from one response code by the repositories,
 * so that callers can tell them apart with `is`.
 */

/** An AA (split per person) order can't be cancelled. */
class AAOrderNotSupportCancel : Exception()

/** The order is already paid. */
class AlreadyPaidException : Exception()

/** The staff member has no permission to take over the order. */
class AssignToEmployeePermissionException : Exception()

/** No cloud printer is bound to the shop. */
class CloudPrinterEmptyException : Exception()

/** The shop's cloud printer is offline. */
class CloudPrinterOfflineException : Exception()

/** The amount the backend received differs from the amount sent. */
class FeeDifferenceException(val backendReceiveAmount: Long = 0) : Exception()

/** The gift card can't be used. */
class GiftCardErrorException : Exception()

/** The payment method is not supported for this order. */
class NotSupportPaymentMethodException : Exception()

/** An ongoing order paid with several methods can't be cancelled. */
class OngoingMixPaidOrderNotSupportCancelException : Exception()

/** The order amount is wrong. */
class OrderAmountErrorException : Exception()

/** The backend could not create the order. */
class OrderCreateFailedException : Exception()

/** Some dishes of the order are no longer valid; failedDishesItems names them. */
class OrderDishesInvalidException(val failedDishesItems: List<FailedDishesItems>) : Exception()

/** Some dishes of the order are sold out; failedDishesItems names them. */
class OrderDishesOutOfStockException(val failedDishesItems: List<FailedDishesItems>) : Exception()

/** The order is not in a state that allows the operation. */
class OrderStatusAbnormalException : Exception()

/** Part of a split payment failed. */
class PartialPaymentFailedException(val reason: String? = null) : Exception(reason)

/** Dishes can't be added while a bill of the order is being paid. */
class PayingBillAddDishException : Exception()

/** The payment failed; reason is the backend's text. */
class PaymentFailedException(val reason: String? = null, val paymentRecordId: String? = null) : Exception(reason)

/** A refund came back with per-transaction results (some failed). */
class RefundBackInfoException(val refundBackInfo: BillRefundResultModel?) : Exception()

/** The cashier's shift is not open. */
class ShiftIsNotOpenException : Exception()

/** The shop's SMS quota is used up. */
class SmsQuotaErrorException : Exception()

/** SMS sending is not enabled for the shop. */
class SmsSendEnableException : Exception()

/** The SMS could not be sent. */
class SmsSendErrorException : Exception()
