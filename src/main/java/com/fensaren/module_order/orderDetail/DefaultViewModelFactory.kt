package com.fensaren.module_order.orderDetail

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Default ViewModel factory function for use with viewModels() delegate.
 * Returns the activity's default view model provider factory.
 */
class DefaultViewModelFactory(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
