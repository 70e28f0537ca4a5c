/*
 * Opens a bar tab if the model allows the order employee's user id, which may be null. Printing
 * becomes true either way.
 */
package com.fensaren.module_order.orderDetail.ui.view

import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class EmployeeCheckLambda(private val model: OrderDetailViewModel) : Function0<Unit> {
    override operator fun invoke()
    {
        if (model.canOpenBarTab(model.orderDetail.value?.employee?.user_id)) {
            model.openBarTab()
        }
        model.printing.value = true
    }
}
