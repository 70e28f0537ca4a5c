/*
 * Wraps a ViewModelStoreOwner producer as a Function0 and calls it again on every invoke, with no
 * caching.
 */
package com.fensaren.module_home.new_ui

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

class HomeFragmentOwnerSupplier32(
    private val ownerProducer: Function0<ViewModelStoreOwner>
) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
