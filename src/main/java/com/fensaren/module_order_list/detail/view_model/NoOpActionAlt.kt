package com.fensaren.module_order_list.detail.view_model

/** Singleton no-op action. */
internal val NoOpActionAlt: () -> Unit = {}
