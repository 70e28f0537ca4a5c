/*
 * Supplies the factory for a fragment's view models by resolving the lazy owner on each call and
 * using that owner's default factory when it provides one, else the fragment's own default
 * factory.
 */
package com.fensaren.module_home.new_ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class DefaultViewModelFactoryProducer(
    val fragment: Fragment,
    val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Reading value resolves the lazy owner here, not at construction.
        val owner: ViewModelStoreOwner = ownerDelegate.value
        return when ( owner ) {
            is HasDefaultViewModelProviderFactory -> owner.defaultViewModelProviderFactory
            else -> fragment.defaultViewModelProviderFactory
        }
    }
}
