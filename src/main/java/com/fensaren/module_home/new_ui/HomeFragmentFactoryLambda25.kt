/*
 * Picks a ViewModelProvider.Factory: the lazily resolved owner's default factory when the owner
 * implements HasDefaultViewModelProviderFactory, otherwise the fragment's own default factory.
 */
package com.fensaren.module_home.new_ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

class HomeFragmentFactoryLambda25(
    private val fragment: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Lambda<ViewModelProvider.Factory>(0), () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Reading value resolves the owner on the first call; later calls reuse the same owner.
        val owner = ownerDelegate.value
        // The safe cast yields null for an owner without a default factory, which sends control to
        // the fragment fallback below.
        val factoryOwner = owner as? HasDefaultViewModelProviderFactory
        val ownerFactory: ViewModelProvider.Factory?
        if (factoryOwner != null) {
            ownerFactory = factoryOwner.defaultViewModelProviderFactory
        } else {
            ownerFactory = null
        }
        // Falls back to the fragment's factory when the owner has none
        var providerFactory: ViewModelProvider.Factory? = ownerFactory
        if (providerFactory == null) {
            providerFactory = fragment.defaultViewModelProviderFactory
        }
        return providerFactory
    }
}
