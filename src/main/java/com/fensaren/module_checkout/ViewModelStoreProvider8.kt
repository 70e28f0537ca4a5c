/*
 * Returns the activity's ViewModelStore, looked up each time the lambda is invoked.
 */
package com.fensaren.module_checkout

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider8(private val activity: ComponentActivity) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore = activity.viewModelStore

}
