/*
 * Each call returns a new empty Compose SnapshotStateMap whose reads and writes composition
 * observes, so callers never share one map.
 */
package com.fensaren.module_order.common.view_model

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.fensaren.module_order.common.model.ShopCartModel

object ShopCartStateMapInitializer : () -> SnapshotStateMap<String, MutableList<ShopCartModel>> {
    override fun invoke(): SnapshotStateMap<String, MutableList<ShopCartModel>> = mutableStateMapOf()
}
