package com.fensaren.module_table.ui.tableList

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class TableActivityExtrasProducer1(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
) :
    Function0<CreationExtras> {
    /**
     * The given producer runs on every call and nothing is cached, so each call can return
     * different extras.
     */
    override fun invoke(): CreationExtras {
        // Falls back to the activity's default extras when no producer is given or it yields null
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
