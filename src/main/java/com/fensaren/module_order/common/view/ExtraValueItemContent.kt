/*
 * Lazy-list item content that draws selectExtraOptionValueItemView for one ExtraModel and hands it
 * the shared selection map of Int pairs keyed by String. The position comes from the constructor,
 * not from the index argument.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.export_db.entity.ExtraModel

internal class ExtraValueItemContent(
    private val position: Int,
    private val model: ExtraModel,
    private val selectedMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
) : (LazyItemScope, Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        it: Int,
    ) {
        selectExtraOptionValueItemView(
            position,
            model,
            selectedMap,
        )
    }
}
