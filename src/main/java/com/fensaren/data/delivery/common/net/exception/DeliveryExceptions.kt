package com.fensaren.data.delivery.common.net.exception

/** The platform rejected the merchant account (unknown or unauthorized account). */
class AccountException(message: String? = null) : RuntimeException(message)

/** The platform refused the operation for this merchant account (not authorised to do it). */
class DeliveryNoPermissionException(message: String? = null) : RuntimeException(message)
