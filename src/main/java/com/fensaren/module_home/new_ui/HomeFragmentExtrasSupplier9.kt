/*
 * Returns the CreationExtras for ViewModel creation. An override from the producer takes priority,
 * and the owner is read from the lazy delegate only when no override is produced. An owner without
 * default-factory support gets Empty.
 */
package com.fensaren.module_home.new_ui

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.functions.Function0

class HomeFragmentExtrasSupplier9(
    private val extrasProducer: Function0<CreationExtras?>?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        val override = extrasProducer?.invoke()
        if (override != null) {
            return override
        }
        // The lazy owner is read only on this path, so a non-null override never touches the
        // delegate.
        val owner = ownerDelegate.value
        return if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras ?: CreationExtras.Empty else CreationExtras.Empty
    }
}
