/*
 * Yields the viewModelStore of whichever owner the lazy delegate holds. The store is fetched anew
 * on each invoke.
 */
package com.fensaren.module_home.new_ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

class HomeFragmentStoreSupplier8(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
