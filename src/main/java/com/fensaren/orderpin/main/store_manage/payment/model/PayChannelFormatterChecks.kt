package com.fensaren.orderpin.main.store_manage.payment.model

import app.payment.PayChannelFormatter

/** Whether a pay channel value is missing: null or "". */
fun PayChannelFormatter.isEmptyOrNull(value: String?): Boolean = value.isNullOrEmpty()
