/*
 * Invoked by a lazy list for each index, this looks up the category at that position, draws it as
 * highlighted when its category_id equals selectedDishCategoryId, and hands the whole entity to
 * onItemClick when tapped.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.module_common.ui.view.CommonDivider
import theme.AppColors2
import kotlin.jvm.internal.Lambda

// Renders one dish category entry followed by a divider.
class DishCategoryItemLambda(
    private val items: List<NewDishCategoryEntity>,
    private val selectedDishCategoryId: String,
    private val onItemClick: (NewDishCategoryEntity) -> Unit,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        val dishCategoryIndex = index
        // The index must lie within items, since List indexing throws otherwise.
        val dishCategoryEntity = items[dishCategoryIndex]
        // The click closure captures the entity itself, so onItemClick receives it rather than the
        // index.
        DishCategoryItem(
            name = dishCategoryEntity.name,
            selected = dishCategoryEntity.category_id == selectedDishCategoryId,
            onClick = { onItemClick(dishCategoryEntity) },
        )
        // Drawn after every entry, including the last.
        CommonDivider(
            color = AppColors2.dividerColor,
        )
    }
}
