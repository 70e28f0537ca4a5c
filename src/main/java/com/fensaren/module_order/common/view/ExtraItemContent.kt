/*
 * Lazy-list item content that draws selectExtraOptionValueNameView for one ExtraModel fixed at
 * construction; neither the scope nor the index argument changes what is drawn.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.fensaren.export_db.entity.ExtraModel

internal class ExtraItemContent(
    private val model: ExtraModel,
) : (LazyItemScope, Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        it: Int,
    ) {
        selectExtraOptionValueNameView(
            model,
        )
    }
}
