package com.fensaren.module_common.ui.teleport.view

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModelStoreOwner
import com.fensaren.module_common.ui.teleport.TeleportKey
import teleport.TeleportManager

/** A piece of UI handed to a TeleportManager slot, drawn wherever that slot's TeleportHost sits. */
class TeleportContent(val content: @Composable () -> Unit)

/** Teleport under the names some callers use: viewModel (the manager), teleportKey and owner. */
@Composable
fun teleport(
    viewModel: TeleportManager?,
    teleportKey: TeleportKey,
    context: Context,
    owner: ViewModelStoreOwner?,
    content: @Composable () -> Unit
) {
    Teleport(
        manager = viewModel,
        key = teleportKey,
        context = context,
        viewModelStoreOwner = owner,
        content = content
    )
}
