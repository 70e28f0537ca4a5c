package com.fensaren.module_delivery.common.ui.order_detail

import app.common.util.MoneyFormatter

/** A line amount that may be missing; a missing amount shows as 0. */
internal fun MoneyFormatter.formatMoney(money: Long?): String = formatMoney(money ?: 0L)
