/*
 * Hands out the activity's ViewModelStore through a zero-argument function, looked up from the
 * activity each time it is invoked.
 */
package com.fensaren.module_table.ui.tableList

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class TableActivityStoreProducer1(private val activity: ComponentActivity) :
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
