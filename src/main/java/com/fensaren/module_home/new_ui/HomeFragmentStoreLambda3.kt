/*
 * Returns the ViewModelStore of a lazily resolved owner.
 */
package com.fensaren.module_home.new_ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

class HomeFragmentStoreLambda3(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Lambda<ViewModelStore>(0), () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        // The first access runs the lazy initializer; later calls reuse that owner and read its
        // store again each time.
        val owner = ownerDelegate.value
        return owner.viewModelStore
    }
}
