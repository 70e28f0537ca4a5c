/*
 * Supplies CreationExtras for building a ViewModel: extrasProducer's result when the producer
 * exists and returns non-null, otherwise the activity's default extras.
 */
package com.fensaren.module_checkout

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelExtrasProvider3(private val extrasProducer: (() -> CreationExtras)?, private val activity: ComponentActivity) : () -> CreationExtras {

    override fun invoke(): CreationExtras = (extrasProducer?.invoke()) ?: activity.defaultViewModelCreationExtras

}
