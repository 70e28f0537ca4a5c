package com.fensaren.module_crm

import app.customer.state.CustomerScreenState
import app.common.util.UserPermissionUtil

private suspend fun checkPermissionCoroutine(state: CustomerScreenState) {
    // "Add customer" is offered exactly when the user holds the "add_customer_in_sale" permission.
    state.showDialog.value = UserPermissionUtil.checkPermission(
        "add_customer_in_sale"
    )
}

/** The permission check under the name CRMViewModel.setFilter calls it by. */
internal suspend fun CheckPermissionCoroutine(state: CustomerScreenState) = checkPermissionCoroutine(state)
