/*
 * Either hands its content to a TeleportManager under a TeleportKey or composes it in place. When
 * both manager and view-model owner exist, the content is wrapped to carry the caller's
 * ViewModelStoreOwner and Context wherever the manager shows it.
 */
package com.fensaren.module_common.ui.teleport.view

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.fensaren.module_common.ui.teleport.TeleportKey
import com.fensaren.module_common.ui.teleport.view.TeleportContent
import teleport.TeleportManager

@Composable
fun Teleport(
    manager: TeleportManager?,
    key: TeleportKey,
    context: Context,
    viewModelStoreOwner: ViewModelStoreOwner?,
    content: @Composable () -> Unit
) {

    if (viewModelStoreOwner != null && manager != null) {
        //将teleport content放入TeleportManager中
        DisposableEffect(null) {
            // The effect is keyed on the constant null, so it registers once on entering
            // composition; later changes to key, context or content are not re-registered.
            manager.register(key, TeleportContent {
                CompositionLocalProvider(
                    LocalViewModelStoreOwner provides viewModelStoreOwner,
                    LocalContext provides context,
                ) {
                    content()
                }
            })
            // Leaving composition removes the key's entry from the manager.
            onDispose {
                manager.unregister(key)
            }
        }
    } else {
        content()
    }
}
