package com.fensaren.module_order.orderDetail.ui.view

import app.common.util.MoneyFormatter
import app.util.AmountFormatter

/*
 * The AmountFormatter names for weight text that the order detail views use: the weight's
 * decimal places (MoneyFormatter.weightPlaces) and parsing a localized decimal (MoneyFormatter.parseNumber).
 */

fun AmountFormatter.weightScale(): Int = MoneyFormatter.weightPlaces

fun AmountFormatter.parseDecimal(text: String, scale: Int): Number = MoneyFormatter.parseNumber(text, scale)
