package com.fensaren.module_checkout.online_pay.scan

/** The first decoded code (the list is not empty when results are delivered). */
fun <T> List<T>.o0(): T = first()
