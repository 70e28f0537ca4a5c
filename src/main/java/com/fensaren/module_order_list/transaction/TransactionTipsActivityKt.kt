/*
 * Hosts the transaction detail drawer by handing the view model's current query state to a
 * TeleportHost registered under the order transaction detail drawer key.
 */
package com.fensaren.module_order_list.transaction

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ui.teleport.TeleportKey
import teleport.TeleportHost

@Composable
private fun TeleportView(){
    val viewModel = viewModel<TransactionTipsViewModel>()
    TeleportHost<String>(
        manager = viewModel.queryState.value ,
        teleportKey = TeleportKey.ORDER_TRANSACTION__DETAIL_DRAWER,
    )
}

/** The host the transaction detail drawer is teleported to. */
@Composable
fun showTeleportView() {
    // Public entry point, because TeleportView itself is private to this file.
    TeleportView()
}
