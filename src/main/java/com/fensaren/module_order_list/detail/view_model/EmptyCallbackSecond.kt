/*
 * A shared no-op callback for places that require a () -> Unit.
 */
package com.fensaren.module_order_list.detail.view_model

val emptyCallbackSecond: () -> Unit = {}
