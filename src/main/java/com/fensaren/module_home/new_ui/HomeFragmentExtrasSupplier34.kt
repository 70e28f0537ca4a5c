/*
 * Supplies the CreationExtras for building a ViewModel. A caller-given producer wins when it
 * returns non-null. Otherwise the owner's default extras are used, and CreationExtras.Empty when
 * the owner offers none.
 */
package com.fensaren.module_home.new_ui

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.functions.Function0

class HomeFragmentExtrasSupplier34(
    private val extrasProducer: Function0<CreationExtras?>?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // If the producer is null, or it returns null, the code falls through to the owner's
        // defaults instead.
        val override = extrasProducer?.invoke()
        if (override != null) {
            return override
        }
        val owner = ownerDelegate.value
        return if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras ?: CreationExtras.Empty else CreationExtras.Empty
    }
}
