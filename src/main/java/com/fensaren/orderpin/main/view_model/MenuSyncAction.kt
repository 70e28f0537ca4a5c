/*
 * Menu action that calls openOrderRecord on the shared OrderNavigator instance.
 */
package com.fensaren.orderpin.main.view_model

import app.order.route.OrderNavigator

class MenuSyncAction {
    companion object {
        suspend operator fun invoke() {
            OrderNavigator.instance.openOrderRecord()
        }
    }
}
