/*
 * Adapts ownerProducer as a Function0, calling it again on every invoke and returning whatever
 * ViewModelStoreOwner it yields.
 */
package com.fensaren.module_table.ui.tableList

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

internal class TableFragmentViewModelsDefault2(
    private val ownerProducer: Function0<ViewModelStoreOwner>
) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
