package com.fensaren.module_common.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import theme.AppColors2
import theme.AppTypography

/**
 * One option of a radio group or detail row: its label, the value it stands for, an optional own
 * drawing and an optional tooltip shown beside it.
 */
data class DetailItemData(
    val label: String,
    val value: Any,
    val content: (@Composable () -> Unit)? = null,
    val tooltip: (@Composable () -> Unit)? = null,
)

/** SingleRadioButton under the names some callers use: selectIndex, text, textStyle, onSelect. */
@Composable
fun SingleRadioButton(
    selectIndex: MutableState<Int>,
    // text before index, so a positional call (state, index, label) reaches the main SingleRadioButton only
    text: String,
    index: Int,
    textStyle: TextStyle = AppTypography.singleRadioLabel().copy(color = AppColors2.labelText()),
    modifier: Modifier = Modifier,
    onSelect: () -> Unit,
) {
    SingleRadioButton(
        isSelected = selectIndex,
        index = index,
        label = text,
        modifier = modifier,
        style = textStyle,
        onClick = onSelect,
    )
}

/** RadioButtonGroupItem under the names some callers use: model, selector, onClickItem. */
@Composable
fun RadioButtonGroupItem(
    model: DetailItemData,
    selector: Boolean,
    enabled: Boolean = true,
    onClickItem: () -> Unit,
    itemContent: (@Composable (DetailItemData) -> Unit)? = null,
) {
    RadioButtonGroupItem(
        option = model,
        selected = selector,
        onClick = onClickItem,
        enabled = enabled,
        itemContent = itemContent,
    )
}

/**
 * RadioButtonGroup over items, with the value typed as the caller holds it (e.g. a String state),
 * so onChange gets the chosen item's value as that type.
 */
@Composable
fun <T : Any> RadioButtonGroup(
    items: List<DetailItemData>,
    value: T,
    onChange: (T) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    arrangement: RadioButtonArrangement = RadioButtonArrangement.Horizontal,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.spacedBy(40.dp),
    verticalArrangement: Arrangement.Vertical = Arrangement.spacedBy(12.dp),
    itemContent: (@Composable (DetailItemData) -> Unit)? = null,
) {
    RadioButtonGroup(
        options = items,
        value = value,
        onChange = {
            @Suppress("UNCHECKED_CAST")
            onChange(it as T)
        },
        modifier = modifier,
        enabled = enabled,
        arrangement = arrangement,
        horizontalArrangement = horizontalArrangement,
        verticalArrangement = verticalArrangement,
        itemContent = itemContent,
    )
}
