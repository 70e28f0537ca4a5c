/*
 * Menu action that calls openTransactionTips on the shared OrderHistoryNavigator instance.
 */
package com.fensaren.orderpin.main.view_model

import app.order.route.OrderHistoryNavigator

class MenuRefreshAction {
    companion object {
        suspend operator fun invoke() {
            OrderHistoryNavigator.instance.openTransactionTips()
        }
    }
}
