package com.fensaren.module_home.new_ui.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import app.delivery.navigation.DeliveryNavigator
import app.fenvetix.state.FenveTixState
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel
import com.fensaren.module_home.call_waiter.ui.view.FenveTixDialog
import kotlinx.coroutines.flow.MutableSharedFlow

// What the home header's entry buttons do.

/** Call waiter: opens the call-waiter panel. */
object HomeCallServiceAction {
    fun open() {
        FenveTixState.dialogVisible.value = true
    }
}

/** Caller ID: shows again the calls not handled yet (the badge counts them). */
object HomeCallerIdAction {
    val requests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    fun open() {
        requests.tryEmit(Unit)
    }
}

/** Delivery platforms: opens the platforms' store status page. */
object HomeDeliveryManageAction {
    fun open() = DeliveryNavigator.navigateToStoresStatus()
}

/** Printing: opens the print queue (PrintQueueDialog). */
object HomePrintAction {
    val requests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    fun open() {
        requests.tryEmit(Unit)
    }
}

/** Hosts what the header's entries open: the call-waiter panel and the caller ID calls. */
@Composable
fun HomeHeaderActionHost() {
    val callerIdViewModel: CallerIDViewModel = viewModel()
    LaunchedEffect(Unit) {
        HomeCallerIdAction.requests.collect { callerIdViewModel.updateShowCallerIdDialog() }
    }
    FenveTixDialog()
}
