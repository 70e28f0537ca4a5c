/*
 * Holds one shared composable lambda for the delete-address dialog text.
 */
package com.fensaren.module_crm.address

import androidx.compose.runtime.Composable

private object DeleteAddressDialogSingletons {
    val composableLambda: @Composable () -> Unit = {
        DeleteAddressDialogTextLambda.renderItem()
    }
}
