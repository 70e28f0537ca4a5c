/*
 * Ignores its Long? argument and reloads the order detail. BarTabPreAuthLambda uses it as the
 * pre-auth success callback.
 */
package com.fensaren.module_order.orderDetail.ui.view

import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class RefreshOrderOnSuccessLambda(private val model: OrderDetailViewModel) : Function1<Long?, Unit> {
    override operator fun invoke(p1: Long?)
    {
        model.refreshOrderDetail()
    }
}
