/*
 * Zero-argument function that forwards each call to a wrapped owner producer.
 */
package com.fensaren.module_home.new_ui

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

class HomeFragmentOwnerLambda2(
    private val ownerProducer: () -> ViewModelStoreOwner
) : Lambda<ViewModelStoreOwner>(0), () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        // The producer runs on every invoke; nothing here caches its result.
        return this.ownerProducer.invoke()
    }
}
