package com.fensaren.module_checkout.ui.view

import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.SubOrderModel

/*
 * Order detail values under the names the checkout views read them by.
 */

/** The staff member the order is assigned to (its user). */
internal val OrderDetailModel.employeeId: String?
    get() = user?.user_id

internal val OrderDetailModel.employeeName: String?
    get() = user?.name

/** All rounds of the order: the confirmed ones, then those still waiting. */
internal val OrderDetailModel.subOrders: List<SubOrderModel>
    get() = hisSubOrders.orEmpty() + newSubOrders.orEmpty()

internal val SubOrderModel.createAt: Long?
    get() = create_at
