/*
 * Returns a ViewModelProvider.Factory. It prefers the default factory of the owner held in
 * ownerDelegate when that owner implements HasDefaultViewModelProviderFactory. Otherwise it uses
 * the fragment's defaultViewModelProviderFactory. The Lazy resolves on first use.
 */
package com.fensaren.module_table.ui.tableList

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

internal class TableFragmentViewModelsDefault5(
    private val fragment: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory =
        (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
}
