package com.fensaren.module_delivery.common.repository

/** The platform refused the order status change; [msg] is the backend's reason. */
class ThirdPartyOrderStatusException(val msg: String? = null) : RuntimeException(msg)

/** The online order cannot be refunded (code 21018). */
class OnlineOrderNotAllowRefundException : RuntimeException()

/** Refunding the online order failed (code 21019). */
class OnlineOrderRefundErrorException : RuntimeException()
