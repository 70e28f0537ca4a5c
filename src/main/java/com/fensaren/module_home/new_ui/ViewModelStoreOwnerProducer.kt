/*
 * Forwards to the wrapped owner producer, calling it again on each invocation instead of keeping
 * the owner.
 */
package com.fensaren.module_home.new_ui

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProducer(val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
