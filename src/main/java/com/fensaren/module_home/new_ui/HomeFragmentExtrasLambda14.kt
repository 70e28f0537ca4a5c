/*
 * Supplies ViewModel creation extras from three sources in order: the optional producer, then the
 * lazily resolved owner's default extras, then CreationExtras.Empty, so the result is never null.
 */
package com.fensaren.module_home.new_ui

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

class HomeFragmentExtrasLambda14(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Lambda<CreationExtras>(0), () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // A null producer and a null result both fall through; a non-null result returns before
        // the lazy owner is ever resolved.
        var extras: CreationExtras? = extrasProducer?.invoke()
        if (extras != null) return extras
        // Falls back to the owner's default extras, then to empty extras
        val owner = ownerDelegate.value
        val factory = owner as? HasDefaultViewModelProviderFactory
        extras = factory?.defaultViewModelCreationExtras
        if (extras == null) {
            extras = CreationExtras.Empty
        }
        return extras
    }
}
