/*
 * Factory that returns a new observable state holding no tips item on each call. Callers set the
 * value later, and Compose observes each change.
 */
package com.fensaren.module_checkout.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.order.model.detail_v2.OrderDetailTipsItemModel

object TipsItemStateFactory : Function0<MutableState<OrderDetailTipsItemModel?>> {
    override fun invoke(): MutableState<OrderDetailTipsItemModel?> = mutableStateOf(value = null)
}
