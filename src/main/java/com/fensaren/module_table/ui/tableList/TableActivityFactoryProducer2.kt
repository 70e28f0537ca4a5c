/*
 * Supplies the activity's default ViewModel factory as a zero-argument function, reading it from
 * the activity on every call rather than caching it.
 */
package com.fensaren.module_table.ui.tableList

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class TableActivityFactoryProducer2(private val activity: ComponentActivity) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
