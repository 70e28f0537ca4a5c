/*
 * Returns the ViewModelStore of the lazily delegated owner. It reads the delegate on each call and
 * does not cache the store.
 */
package com.fensaren.module_home.new_ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

class HomeFragmentStoreSupplier33(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
