/*
 * Supplies the activity's default ViewModelProvider.Factory, read anew on each call rather than
 * captured at construction.
 */
package com.fensaren.module_checkout

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider4(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory

}
