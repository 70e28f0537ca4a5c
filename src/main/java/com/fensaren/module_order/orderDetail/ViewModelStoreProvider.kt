/*
 * Exposes the activity's view-model store as a zero-argument function, read anew on every invoke.
 */
package com.fensaren.module_order.orderDetail

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
