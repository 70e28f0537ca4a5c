package com.fensaren.module_checkout.special_discount.ui.view

import androidx.compose.runtime.Composable
import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.module_checkout.model.UnpaidDishesModel

/** A dish with units: the whole-dish toggle goes to [onSelectAll], a single unit to [onSelectSingle]. */
@Composable
fun DishListItemParentViewWrapper(
    item: UnpaidDishesModel,
    selectedUids: List<String>,
    onSelectAll: (List<UnpaidDishesModel?>) -> Unit,
    onSelectSingle: (UnpaidDishesModel) -> Unit,
) = DishListItemParentView(item, selectedUids, { children -> onSelectAll(children) }, onSelectSingle)

/** [DishListItemParentView] over the dialog's editable selection (uids may be missing). */
@JvmName("dishListItemParentViewNullableUids")
@Composable
fun DishListItemParentView(
    item: UnpaidDishesModel,
    selectedUids: List<String?>,
    onSelectedAllChild: (children: List<UnpaidDishesModel>) -> Unit,
    onSelectedSingle: (item: UnpaidDishesModel) -> Unit,
) = DishListItemParentView(item, selectedUids.filterNotNull(), onSelectedAllChild, onSelectedSingle)
