/*
 * Wraps the activity's default view-model factory as a zero-argument function, read fresh on each
 * invoke call.
 */
package com.fensaren.module_order.orderDetail

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class ViewModelFactoryProvider(private val activity: ComponentActivity) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
