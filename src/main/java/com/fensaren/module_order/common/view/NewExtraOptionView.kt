/*
 * Renders extra-option groups as collapsible sections, each with a header row and a wrapping row
 * of option chips. The picks are written into observable lists that the caller owns, keyed by
 * group id. NewExtraModelView walks the groups and decides whether each one starts collapsed. It
 * passes either the needing map or the general option map to NewOptionItemView. Each list holds
 * pairs of value index and quantity; the item view reads them to mark chips as selected, edits
 * them on taps and then calls onOptionClick. Every edit goes through a safe call, so a group whose
 * id has no list in the map is never recorded.
 */
package com.fensaren.module_order.common.view

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.google.accompanist.flowlayout.FlowRow
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.hasDualPrice
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_order.R
import com.fensaren.module_order.common.constant.ExtraOptionType
import com.fensaren.module_order.common.model.getSalePrice
import app.common.util.MoneyFormatter
import theme.bodyMedium
import theme.bodySmall
import theme.textPrimary
import theme.textSecondary

import androidx.compose.runtime.snapshots.SnapshotStateList as SnapshotList

/**
 * Draws the groups in datas in order, 32dp apart; a null datas yields an empty column.
 */
@Composable
fun NewExtraModelView(
    enable: Boolean,
    quantity: Int,
    datas: List<ExtraModel>?,
    selectExtraNeedingMap: Map<String, SnapshotList<Pair<Int, Int>>>,
    selectExtraOptionMap: Map<String, SnapshotList<Pair<Int, Int>>>,
    onOptionClick: (() -> Unit)? = null,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(32.dp),
        horizontalAlignment = Alignment.Start
    ) {
        datas?.forEach { data ->
            val mustChoose = data.choose_limit.min_choose >= 1
            // This remember has no key, so the collapse state is held per call position within the
            // loop. A group starts collapsed only when it is flagged auto-collapsible and is
            // optional, so a required group always starts open.
            val isCollapse = remember {
                mutableStateOf((data.is_auto_collapsible() ?: false) && !mustChoose)
            }

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Uses the same rule as the initial state. It decides whether the header reacts to
                // taps and shows the arrow, so the user can never collapse a required group.
                val isAutoCollapse = (data.is_auto_collapsible() ?: false) && !mustChoose

                // Keyed on the state object, so the same lambda is reused across recompositions
                // and flips the shared flag.
                val onTap = remember(isCollapse) { { isCollapse.value = !isCollapse.value } }

                NewOptionNameView(
                    isAutoCollapse,
                    isCollapse.value,
                    data,
                    onTap
                )

                // While collapsed, only the header row is drawn.
                if(!isCollapse.value) {
                    Spacer(modifier = Modifier.height(16.dp))

                    // Groups typed "needing" write into the needing map and all others write into
                    // the option map; both use the same item view.
                    if (data.type == "needing") {
                        NewOptionItemView(
                            enable,
                            quantity,
                            data,
                            selectExtraNeedingMap,
                            onOptionClick
                        )
                    } else {
                        NewOptionItemView(
                            enable,
                            quantity,
                            data,
                            selectExtraOptionMap,
                            onOptionClick
                        )
                    }
                }
            }
        }
    }

}

/**
 * Lays out one group's values as chips and turns taps and quantity steps into edits of
 * selectExtraOptionMap[extraOption.id].
 */
@Composable
fun NewOptionItemView(
    enable: Boolean,
    quantity: Int,
    extraOption: ExtraModel,
    selectExtraOptionMap: Map<String, SnapshotList<Pair<Int, Int>>>,
    onOptionClick: (() -> Unit)? = null
){

    // A max_choose above 1 means multiple choice whatever the minimum; otherwise a minimum of 0
    // means optional single choice, and anything else means required single choice. For example,
    // min 1 and max 1 gives SingleAndMustChoice.
    val optionType = if (extraOption.choose_limit.max_choose > 1) {
        ExtraOptionType.MultipleChoice
    } else if (extraOption.choose_limit.min_choose == 0) {
        ExtraOptionType.SingleNotMustChoice
    } else {
        ExtraOptionType.SingleAndMustChoice
    }

    // Quantity steppers are offered only for "needing" groups whose per-item multi-selection flag
    // is true; a null flag counts as false.
    val enableMultipleQuantity = (extraOption.enable_single_item_multi_selection == true
            && extraOption.type == "needing")

    val modifier = Modifier.fillMaxWidth()

    val content = @Composable {
        // The index counts skipped items too, so stored pairs keep pointing at positions in the
        // full values list even when delisted entries are hidden.
        extraOption.values?.forEachIndexed { index, item ->

            if(item.stock_status == "delisted"){
                return@forEachIndexed
            }

            // The stored pair for this chip, if there is one; its second part is the chosen
            // quantity.
            val selectedIndex = selectExtraOptionMap[extraOption.id]
                ?.let{ list -> list.find { it.first == index } }


            // Two sale prices for the item at this quantity, differing only in the final flag
            // passed to getSalePrice.
            val normalPrice = getSalePrice(item, quantity, extraOption, false)
            val lunchPrice = getSalePrice(item, quantity, extraOption, true)

            // The price is blank when both prices are zero or below. It is "normal / lunch" when
            // hasDualPrice holds, otherwise just the normal price.
            val price =
                if (normalPrice <= 0 && lunchPrice <= 0) {
                    ""
                } else {
                    if (hasDualPrice(item)) {
                        "${MoneyFormatter.format(normalPrice)} / ${MoneyFormatter.format(lunchPrice)}"
                    } else {
                        MoneyFormatter.format(normalPrice)
                    }
                }

            // Both limit checks read the list when they are invoked, not when the chip is
            // composed. Increase is allowed while the number of distinct pairs is below
            // max_choose. Decrease is always allowed for an optional group, and otherwise only
            // while the pairs outnumber min_choose.
            ExtraOptionItem(
                enabled = enable,
                name = item.name,
                price = price,
                isSelected = selectedIndex != null,
                quantity = selectedIndex?.second ?: 0,
                optionType = optionType,
                isOutOfTodayStock = item.stock_status == "out_of_stock_today",
                enableMultipleQuantity = enableMultipleQuantity,
                enableIncreaseQuantity = {
                    val enableIncrease = (selectExtraOptionMap[extraOption.id]?.size ?: 0) < extraOption.choose_limit.max_choose
                    enableIncrease
                },
                enableDecreaseQuantity = {
                    val enableDecrease =
                        if (extraOption.choose_limit.min_choose != 0) {
                            (selectExtraOptionMap[extraOption.id]?.size ?: 0) > extraOption.choose_limit.min_choose
                        } else {
                            true
                        }
                    enableDecrease
                },
                onClick = { isSelected ->
                    when (optionType) {
                        // Replaces whatever is stored with this index at quantity 1, so tapping
                        // the selected chip again keeps it selected.
                        ExtraOptionType.SingleAndMustChoice -> {
                            selectExtraOptionMap[extraOption.id]?.clear()
                            selectExtraOptionMap[extraOption.id]?.add(Pair(index, 1))
                        }

                        ExtraOptionType.SingleNotMustChoice,
                        ExtraOptionType.MultipleChoice -> {
                            // For an optional single choice the list is emptied first. Tapping
                            // another chip then stores only that chip, and tapping the selected
                            // one leaves the list empty, which deselects it.
                            if (
                                extraOption.choose_limit.min_choose == 0 &&
                                extraOption.choose_limit.max_choose <= 1
                            ) {
                                // 最多只能选一个时，先清空其它数据
                                selectExtraOptionMap[extraOption.id]?.clear()
                            }

                            if (!isSelected) {
                                // The cap applies to summed quantities. With max_choose 3 and
                                // pairs (0,2) and (4,1) the count is 3, hasMax is 0 and the tap
                                // adds nothing.
                                val currentCount = selectExtraOptionMap[extraOption.id]?.sumOf { it.second } ?: 0
                                val hasMax = extraOption.choose_limit.max_choose - currentCount
                                if (hasMax > 0) {
                                    selectExtraOptionMap[extraOption.id]?.add(Pair(index, 1))
                                }
                            } else {
                                // Deselecting removes every pair for this index, whatever its
                                // quantity.
                                selectExtraOptionMap[extraOption.id]?.removeAll { it.first == index }
                            }
                        }
                    }
                    onOptionClick?.invoke()
                },
                onQuantityChange = { isIncrease ->
                    if (selectedIndex != null) {
                        // Steps the quantity by removing this index's pair, counting what the
                        // other pairs hold, then re-adding the pair with the new value capped by
                        // the room left.
                        val newQuantity = selectedIndex.second
                        selectExtraOptionMap[extraOption.id]?.removeAll { it.first == index }

                        val currentCount = selectExtraOptionMap[extraOption.id]?.sumOf { it.second } ?: 0
                        val hasMax = extraOption.choose_limit.max_choose - currentCount
                        if (hasMax > 0) {
                            // Example: max_choose 5, this item at 2 and the others summing to 2.
                            // After removal the count is 2 and hasMax is 3, so an increase stores
                            // min(3, 3) = 3. A decrease from 2 stores 1. onOptionClick fires only
                            // when a pair is re-added.
                            selectExtraOptionMap[extraOption.id]?.add(Pair(index, minOf(hasMax, if (isIncrease) newQuantity + 1 else newQuantity - 1)))
                            onOptionClick?.invoke()
                        }
                    }
                }
            )
        }
    }

    // Chips wrap onto new lines, 16dp apart on both axes.
    FlowRow(modifier, mainAxisSpacing = 16.dp, crossAxisSpacing = 16.dp, content = content)
}



/**
 * Header row: the group name, a smaller maximum-count label for multi-choice groups, and a
 * rotating arrow when the group is collapsible.
 */
@Composable
fun NewOptionNameView(
    isAutoCollapse: Boolean,
    isCollapse: Boolean,
    model: ExtraModel,
    onTap: () -> Unit
) {

    // The arrow angle animates to 0 when collapsed and to 180 when expanded.
    val angle by animateFloatAsState(targetValue = if (isCollapse) 0f else 180f)

    // The tap handler is always attached but calls onTap only when isAutoCollapse is true, and it
    // shows no ripple.
    Row(
        modifier = Modifier
                .fillMaxWidth()
                .height(24.dp)
                .clickableNoIndication { if (isAutoCollapse) onTap() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {

        val content = buildAnnotatedString {
            // 名称样式
            withStyle(
                SpanStyle(
                    color = textPrimary,
                    fontSize = bodyMedium.fontSize,
                    fontWeight = bodyMedium.fontWeight
                )
            ) {
                append(model.name)
            }

            // 多选上限样式
            if (model.choose_limit.max_choose > 1) {
                withStyle(
                    SpanStyle(
                        color = textSecondary,
                        fontSize = bodySmall.fontSize,
                        fontWeight = bodySmall.fontWeight
                    )
                ) {
                    // The three leading spaces separate the limit label from the name within the
                    // same single-line text.
                    append("   ${stringResource(R.string.multiple_choice_max, model.choose_limit.max_choose)}")
                }
            }
        }

        // Kept to one line with an ellipsis, so a long name is truncated instead of wrapping.
        Text(
            text = content,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        // The weighted spacer pushes the arrow to the row's right end.
        Spacer(Modifier.weight(1f))

        // 如果可以折叠，显示箭头图标
        if (isAutoCollapse) {
            Image(
                painter = painterResource(id = R.drawable.ic_arrow_down),
                contentDescription = null,
                modifier = Modifier.rotate(angle),
                colorFilter = ColorFilter.tint(Color.White)
            )
        }
    }
}
