/*
 * Gives the viewModelStore of the owner in ownerDelegate. The first invoke resolves the Lazy, and
 * later ones reuse that owner.
 */
package com.fensaren.module_table.ui.tableList

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

internal class TableFragmentViewModelsDefault8(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
