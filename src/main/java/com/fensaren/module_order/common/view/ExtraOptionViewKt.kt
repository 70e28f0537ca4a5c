/*
 * Renders each listed value of one extra-option group as a selectable row and stores the group's
 * selection in the shared map, keyed by the group id, as a snapshot list of (value index,
 * quantity) pairs. The selection mode comes from the group's choose limits. The check and quantity
 * callbacks edit that list in place and then call onChanged; quantity changes call it only when
 * room remains. All edits use safe calls, so a group whose id has no list in the map is left
 * unchanged.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.hasDualPrice
import com.fensaren.module_order.common.constant.ExtraOptionType
import com.fensaren.module_order.common.model.getSalePrice
import app.common.util.MoneyFormatter
import widget.Container
import kotlin.math.min

/*** 配菜选项 ***/
@Composable
fun OptionItemView(
    dishPosition: Int,
    extraOption: ExtraModel,
    selectExtraOptionMap: MutableMap<String, SnapshotStateList<Pair<Int, Int>>>,
    onChanged: (() -> Unit)? = null,
) {
    // max_choose is checked first, and any max above 1 means multiple choice. With a max of 0 or
    // 1, a min of 0 gives optional single choice and any other min gives required single choice;
    // for example, min 1 and max 1 gives SingleAndMustChoice.
    val type =
        if (extraOption.choose_limit.max_choose > 1) ExtraOptionType.MultipleChoice
        else if (extraOption.choose_limit.min_choose == 0) ExtraOptionType.SingleNotMustChoice
        else ExtraOptionType.SingleAndMustChoice

    // Quantity steppers appear only when the group allows several units of one value and its type
    // string is "needing"; a null flag counts as off.
    val enableQuantityChange =
        extraOption.enable_single_item_multi_selection == true && extraOption.type == "needing"
    Container(
        modifier = Modifier.fillMaxWidth(), titleBottom = 12.dp, padding = 12.dp
    ) {

        // The index is the position in values, counting the skipped delisted entries, so stored
        // pairs keep pointing at the right value in the full list.
        extraOption.values?.forEachIndexed(block = { index, itemValue ->
            if (itemValue.stock_status == "delisted") return@forEachIndexed

            val matchedItem = selectExtraOptionMap[extraOption.id]?.find { it.first == index }
            val displayName = itemValue.name
            val originalMoney = getSalePrice(itemValue, dishPosition, extraOption, false)
            val promoMoney = getSalePrice(itemValue, dishPosition, extraOption, true)
            val displayPrice = when {
                // Prices come from getSalePrice without and with the promo flag; the label is
                // empty only when neither price is positive.
                originalMoney > 0 || promoMoney > 0 -> {
                    // With a dual price, the label shows "original / promo". Otherwise only the
                    // original is formatted, even when only the promo price is positive.
                    if (itemValue.hasDualPrice()) "${MoneyFormatter.format(originalMoney)} / ${MoneyFormatter.format(promoMoney)}" else MoneyFormatter.format(originalMoney)
                }
                else -> ""
            }
            ExtraOptionRow(
                name = displayName,
                price = displayPrice,
                checked = matchedItem != null,
                itemQuantity = matchedItem?.second ?: 0,
                optionType = type,
                outOfStock = itemValue.stock_status == "out_of_stock_today",
                isShowQuantity = enableQuantityChange,
                canAdd = {
                    (selectExtraOptionMap[extraOption.id]?.size
                        ?: 0) < extraOption.choose_limit.max_choose
                },
                canSub = {
                    if (extraOption.choose_limit.min_choose != 0) {
                        (selectExtraOptionMap[extraOption.id]?.size
                            ?: 0) > extraOption.choose_limit.min_choose
                    } else true
                },
                onCheckedChange = {
                    when (type) {
                        // 单选必选
                        ExtraOptionType.SingleAndMustChoice -> {
                            // Required single choice replaces whatever was stored with this value
                            // at quantity 1, whatever flag the row passes.
                            selectExtraOptionMap[extraOption.id]?.clear()
                            selectExtraOptionMap[extraOption.id]?.add(Pair(index, 1))
                        }
                        // 单选非必选 && 多选
                        ExtraOptionType.SingleNotMustChoice, ExtraOptionType.MultipleChoice -> {
                            // This condition holds exactly for SingleNotMustChoice, so an optional
                            // single choice starts from an empty list and ends with at most this
                            // value; multiple choice keeps its existing entries.
                            if (extraOption.choose_limit.min_choose == 0 && extraOption.choose_limit.max_choose <= 1) {
                                selectExtraOptionMap[extraOption.id]?.clear()
                            }

                            // A false flag adds the value and a true flag removes it; in optional
                            // single mode the removal finds nothing because the list was just
                            // cleared, so the list ends up empty.
                            if (!it) {
                                val selectedSum =
                                    selectExtraOptionMap[extraOption.id]?.sumOf { it.second } ?: 0
                                // Room is counted in units, while canAdd counts entries. For
                                // example, with max_choose 3 and stored quantities 2 and 1, the
                                // sum is 3, so nothing is added.
                                if (extraOption.choose_limit.max_choose - selectedSum > 0) {
                                    selectExtraOptionMap[extraOption.id]?.add(Pair(index, 1))
                                }
                            } else {
                                selectExtraOptionMap[extraOption.id]?.removeAll { it.first == index }
                            }
                        }
                    }
                    onChanged?.invoke()
                },
                onQuantityChanged = { inc ->
                    if (matchedItem != null) {
                        // matchedItem was read when the row was composed, so the step starts from
                        // that quantity.
                        val quantity = matchedItem.second
                        // The entry is removed before summing so that the remaining capacity
                        // leaves out its own quantity; it is then added back with the new
                        // quantity.
                        selectExtraOptionMap[extraOption.id]?.removeAll { it.first == index }
                        val selectedSum =
                            selectExtraOptionMap[extraOption.id]?.sumOf { it.second } ?: 0
                        val totalAvailable = extraOption.choose_limit.max_choose - selectedSum
                        if (totalAvailable > 0) {
                            // For example, with max_choose 5, other entries totalling 3 and this
                            // quantity at 2, an increment stores min(2, 3) = 2, so the quantity
                            // stays capped.
                            selectExtraOptionMap[extraOption.id]?.add(
                                Pair(
                                    index, min(totalAvailable, if (inc) {
                                        quantity + 1
                                    } else {
                                        quantity - 1
                                    })
                                )
                            )
                            // onChanged fires only when the entry was added back.
                            onChanged?.invoke()
                        }
                    }

                },
            )
        })
    }
}
