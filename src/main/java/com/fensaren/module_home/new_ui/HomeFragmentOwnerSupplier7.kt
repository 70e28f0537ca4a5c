/*
 * Forwards each invoke straight to the wrapped owner producer and keeps no result between calls.
 */
package com.fensaren.module_home.new_ui

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

class HomeFragmentOwnerSupplier7(
    private val ownerProducer: Function0<ViewModelStoreOwner>
) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
