package com.fensaren.module_order.common.view

import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getSelectExtraOptionsShowText
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

/**
 * The bar tab's pre-auth check for the dishes of [cartItems] (checkBarTabOrderPreAuth with their
 * total); [cardPrice] / [seat] are not needed for the total.
 */
suspend fun OrderBaseViewModel.checkBarTabOrderPreAuth(cardPrice: Boolean, seat: String?, cartItems: List<ShopCartModel>): Boolean =
    checkBarTabOrderPreAuth(cartItems.calcTotalPrice(true))

/** The quantity input is closed ([inProgress] false) or opened. */
fun OrderBaseViewModel.setCancelInProgress(inProgress: Boolean) {
    cancelInProgress = inProgress
}

/** The cart line's chosen spec, options and needings as one line. */
fun opsText(model: ShopCartModel): String = model.getSelectExtraOptionsShowText()

/** An extra group's values for the dialog's working selection map (the map is edited in place). */
@androidx.compose.runtime.Composable
@JvmName("OptionItemViewOfMap")
fun OptionItemView(
    dishPosition: Int,
    extraOption: com.fensaren.export_db.entity.ExtraModel,
    selectExtraOptionMap: Map<String, androidx.compose.runtime.snapshots.SnapshotStateList<Pair<Int, Int>>>,
    onChanged: (() -> Unit)? = null,
) = OptionItemView(
    dishPosition,
    extraOption,
    (selectExtraOptionMap as? MutableMap<String, androidx.compose.runtime.snapshots.SnapshotStateList<Pair<Int, Int>>>)
        ?: selectExtraOptionMap.toMutableMap(),
    onChanged,
)
