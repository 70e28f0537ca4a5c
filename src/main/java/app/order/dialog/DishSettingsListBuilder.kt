/*
 * Adds the dish setting rows to a lazy list in a fixed order: big style, display, electronic
 * scale, price, sort and sale status. Each row is followed by its own spacer from
 * DishSettingSpacers, except the last.
 */
package app.order.dialog

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.fensaren.data.dish.model.DishSettingModel

internal class DishSettingsListBuilder(
    private val model: DishSettingModel,
    private val displayState1: MutableState<Boolean>,
    private val displayState2: MutableState<Boolean>,
    private val electronicScaleState: MutableState<Boolean>,
) {
    /**
     * Adds eleven items with no keys, so each item's identity is its position in this order.
     */
    fun populate(lazyColumn: LazyListScope) {
        lazyColumn.item { ShowBigStyleView(model) }
        // spacerA() runs while the list is being built and returns the item's content lambda.
        lazyColumn.item(content = DishSettingSpacers.spacerA())
        lazyColumn.item { DisplayView(displayState1, displayState2) }
        lazyColumn.item(content = DishSettingSpacers.spacerB())
        lazyColumn.item { ElectronicScaleSwitch(electronicScaleState) }
        lazyColumn.item(content = DishSettingSpacers.spacerC())
        lazyColumn.item { ShowPriceView(model) }
        lazyColumn.item(content = DishSettingSpacers.spacerD())
        lazyColumn.item { ShowSortView(model) }
        lazyColumn.item(content = DishSettingSpacers.spacerE())
        lazyColumn.item { ShowSaleStatusView(model) }
    }
}
