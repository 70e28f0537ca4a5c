/*
 * Shows a dialog that cannot be dismissed by back press or outside tap, in which the user picks
 * the unpaid dishes a special discount applies to. The dish list and a shared, mutable list of
 * selected uids come from SpecialDiscountViewModel. SpecialDiscountDishListDialog lays out a
 * header, the list and a confirm button. DishListView walks viewModel.dishes and sends dishes with
 * sub-items to DishListItemParentView and the rest to DishListItemView. Every tap adds or removes
 * uids in viewModel.selectDishes, and each row reads that list back to draw its checkbox.
 */
package com.fensaren.module_checkout.special_discount.ui.view

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import app.util.AmountFormatter
import app.common.util.LocaleResolver
import com.google.accompanist.flowlayout.FlowRow
import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.data.checkout.model.decimalPart
import com.fensaren.data.order.model.detail_v2.Values
import com.fensaren.data.order.model.detail_v2.getQuantity
import com.fensaren.data.order.model.detail_v2.getQuantityString
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.UnpaidDishesModel
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ext.clickWithEffect
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Entry point of the dialog. It holds no open/closed flag of its own, so whether it appears is
 * decided entirely by the view model.
 */
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun SpecialDiscountDishListDialog() {
    // BillViewModel is fetched only so it can be handed to confirmOrder when the button is tapped.
    val billViewModel = viewModel<BillViewModel>()
    val viewModel = viewModel<SpecialDiscountViewModel>()
    // Nothing is composed unless discountApplied holds true. The flag is read on every
    // composition, so the dialog shows or hides with the view model's state.
    if (!viewModel.discountApplied.value) return

    // The dismiss callback is empty and back press and outside taps are disabled, so the close
    // icon and the confirm button are the only exits. usePlatformDefaultWidth is false so the
    // fixed 520dp width below is honoured instead of the platform dialog width.
    Dialog(
        onDismissRequest = { },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        // The outer column caps the dialog at 600dp high. The inner column fills that space, so a
        // long dish list scrolls instead of growing the dialog.
        Column(
            modifier = Modifier
                .width(520.dp)
                .heightIn(max = 600.dp)
                .background(AppColors2.dialogBackground())
                .padding(top = 40.dp, bottom = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(AppShapes.contentShape())
                    .background(AppColors.contentBackground()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(72.dp)
                        .background(AppColors.headerBackground())
                        .padding(horizontal = 20.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The title embeds the discount's name and falls back to an empty string when
                    // discountSetting is null.
                    Text(
                        text = stringResource(R.string.pay_select_dishes_with_discount,viewModel.discountSetting?.name ?: ""),
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Left,
                    )
                    Image(
                        painter = painterResource(id = R.drawable.ic_bill_dialog_cancel),
                        contentDescription = null,
                        modifier = Modifier
                            .size(24.dp)
                            .align(Alignment.CenterEnd)
                            .clickableNoIndication {
                                // The close icon does not hide the dialog itself. It asks the view
                                // model to refresh the discount, and the dialog only disappears
                                // once discountApplied stops being true.
                                viewModel.refreshDiscount()
                            }
                    )
                }
                // weight(1f) gives the list whatever height remains after the 72dp header and the
                // 100dp footer. This keeps the confirm button on screen while the list scrolls.
                DishListView(Modifier.weight(1f))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(100.dp)
                        .background(AppColors.contentBackground())
                        .padding(start = 40.dp, end = 40.dp, bottom =40.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The footer is 100dp with 40dp bottom padding, so fillMaxSize leaves exactly
                    // 60dp for the button, which matches its height call.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .height(60.dp)
                            .clip(AppShapes.buttonShape())
                            .background(AppColors.buttonBackground())
                            .clickWithEffect {
                                // Confirmation is delegated to the view model together with the
                                // bill view model. This composable does not read the selection
                                // itself.
                                viewModel.confirmOrder(billViewModel)
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(R.string.common_confirm),
                            style = AppTypography.button()
                                .copy(color = AppColors2.buttonText()),
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun DishListView(modifier: Modifier) {
    // Resolves the same view-model instance as the dialog from the current ViewModelStoreOwner, so
    // both read and write the same dishes and selection list.
    val viewModel = viewModel<SpecialDiscountViewModel>()
    LazyColumn(modifier = modifier
        .fillMaxWidth()
        .padding(top = 11.dp)) {
        // The index is ignored and no item keys are given, so items are identified by their
        // position in viewModel.dishes.
        itemsIndexed(viewModel.dishes) { _, dishesItem ->
            val selectUidList = viewModel.selectDishes
            // A dish with at least one sub-item becomes a parent row with child rows. A null or
            // empty subItems list falls through to a single plain row.
            if (dishesItem.subItems?.isNotEmpty() == true) {
                // Toggling the parent selects or clears all its children as a group. When only
                // some children are selected, their uids are removed first and then all are added,
                // so no uid appears twice. For example, children a and b with only a selected end
                // up as exactly a and b.
                DishListItemParentView(dishesItem, selectUidList, { children ->
                    if (selectUidList.containsAll(children.map { it.uid })) {
                        // 当前子项已全部选中，则取消选中
                        selectUidList.removeAll(children.map { it.uid })
                    } else {
                        // 当前子项未全部选中，则全选当前所有子项
                        selectUidList.removeIf { children.find { item -> item.uid == it } != null }
                        selectUidList.addAll(children.map { it.uid })
                    }
                }) { item ->
                    if (selectUidList.find { it == item.uid } != null) {
                        selectUidList.remove(item.uid)
                    } else {
                        selectUidList.add(item.uid)
                    }
                }
            } else {
                // Plain rows pass isExpand as true and an empty onExpand, and omit shareQuantity
                // so no fraction badge is drawn. The price is the fractional part of the share
                // times the unit sale price, converted with toLong(). Without a share it is
                // quantity times unit price, e.g. 3 × 1200 = 3600. A missing quantity or fare
                // gives 0.
                DishListItemView(false,
                    selectUidList.contains(dishesItem.uid),
                    true,
                    dishesItem.dishesItem.spuName,
                    dishesItem.specialDiscountDishShareQuantity
                        ?.decimalPart()
                        ?.let {
                            (it * (dishesItem.dishesItem.fare?.item_sale_price ?: 0L)).toLong()
                        }
                        ?: ((dishesItem.specialDiscountDishQuantity
                            ?: 0) * (dishesItem.dishesItem.fare?.item_sale_price ?: 0L)),
                    dishesItem.specialDiscountDishQuantity,
                    null,
                    dishesItem.dishesItem.spec.name,
                    dishesItem.dishesItem.extraOptions?.flatMap { it.values },
                    dishesItem.dishesItem.extraNeedings?.flatMap { it.values },
                    {
                    }) {
                    // Tapping anywhere on the row flips this dish's uid in the shared selection
                    // list.
                    if (selectUidList.contains(dishesItem.uid)) {
                        selectUidList.remove(dishesItem.uid)
                    } else {
                        selectUidList.add(dishesItem.uid)
                    }
                }
            }
        }
    }
}

/**
 * Stateless row made of a checkbox, an optional quantity badge, the name with its modifiers, the
 * formatted price and an optional expand arrow. Selection and expansion are owned by the callers
 * and arrive through isSelected, isExpand and the two callbacks.
 */
@Composable
fun DishListItemView(
    isChild: Boolean,
    isSelected: Boolean,
    isExpand: Boolean,
    spuName: String,
    price: Long,
    dishCount: Int? = null,
    shareQuantity: ShareQuantity? = null,
    spec: String?,
    extraOptions: List<Values>?,
    extraNeedings: List<Values>?,
    onExpand: ((isExpanded: Boolean) -> Unit)? = null,
    onSelected: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickableNoIndication { onSelected() }
            .padding(
                if (isChild) {
                    PaddingValues(
                        start = 76.dp,
                        end = 40.dp
                    )
                } else {
                    PaddingValues(horizontal = 40.dp)
                }
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Image(
            painter = painterResource(
                id =
                    if (isSelected)
                        R.drawable.icon_multiple_select
                    else
                        R.drawable.icon_multiple_un_select
            ),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
        // Child rows show only a fraction badge, and only when a share is given. They never show
        // the plain count badge.
        if (isChild) {
            if (shareQuantity != null) {
                Box(
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .sizeIn(minWidth = 24.dp, minHeight = 24.dp)
                        .clip(AppShapes.badgeShape())
                        .background(AppColors2.badgeBackground())
                        .padding(horizontal = 4.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "${shareQuantity.numerator}/${shareQuantity.denominator} x",
                        style = AppTypography.quantity()
                            .copy(color = AppColors.textPrimary()),
                    )
                }
            }
        } else {
            // On top-level rows the fraction badge wins only when decimalPart() has a non-zero
            // numerator. A share with no fractional part falls through to the plain count badge
            // when dishCount is set.
            if (shareQuantity != null && shareQuantity.decimalPart().numerator != 0) {
                Box(
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .sizeIn(minWidth = 24.dp, minHeight = 24.dp)
                        .clip(AppShapes.badgeShape())
                        .background(AppColors2.badgeBackground())
                        .padding(start = 4.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "${shareQuantity.numerator}/${shareQuantity.denominator} x",
                        style = AppTypography.quantity()
                            .copy(color = AppColors2.badgeText()),
                    )
                }
            } else if (dishCount != null) {
                // The count badge has no clip or background, unlike the fraction badge, so it
                // reads as plain text.
                Box(
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .sizeIn(minWidth = 24.dp, minHeight = 24.dp)
                        .padding(horizontal = 4.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "$dishCount x",
                        style = AppTypography.quantity()
                            .copy(color = AppColors.textPrimary()),
                    )
                }
            }
        }

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = spuName,
                style = AppTypography.title()
                    .copy(color = AppColors.textPrimary())
            )
            // The modifier line is rebuilt on every composition from the spec, then the option
            // names, then the needings, in that order.
            val contents = mutableListOf<String>()
            // A blank spec, or one LocaleResolver reports as the default label, is left out so
            // standard dishes show no spec text.
            if (spec?.isNotBlank() == true && !LocaleResolver.isDefaultLabel(spec)) {
                contents.add(spec)
            }
            extraOptions?.apply {
                contents.addAll(map { it.name })
            }
            extraNeedings?.apply {
                // Each needing shows its name and quantity string. When its unit sale price is
                // positive, the formatted total price × quantity follows, e.g. 200 × 2 formats
                // 400. Free needings get no amount.
                contents.addAll(map {
                    it.name +
                            it.getQuantityString() + if (it.sale_price > 0) " " + AmountFormatter.format(
                        it.sale_price * it.getQuantity()
                    ) else ""
                })
            }
            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 0.dp),
                mainAxisSpacing = 4.dp,
                crossAxisSpacing = 4.dp
            ) {
                // Each entry is its own Row, so FlowRow can wrap between entries but never splits
                // an entry from its separator.
                contents.forEachIndexed { index, s ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = s,
                            style = AppTypography.body()
                                .copy(color = AppColors.textSecondary()),
                        )
                        // The separator follows every entry except the last, so a single entry
                        // shows no slash.
                        if (index < contents.lastIndex) {
                            Text(
                                text = "  / ",
                                style = AppTypography.body()
                                    .copy(color = AppColors.textSecondary()),
                            )
                        }
                    }
                }
            }

        }
        // The price is formatted as given. How it was derived is the caller's job and differs
        // between plain, parent and child rows.
        Text(
            text = AmountFormatter.format(price),
            modifier = Modifier.padding(start = 8.dp),
            style = AppTypography.title()
                .copy(color = AppColors.textPrimary()),
        )
        // The arrow only appears on top-level rows whose count is above 1; a null count counts as
        // 0. It reports the inverse of the current state and leaves storing it to onExpand.
        if (!isChild && (dishCount ?: 0) > 1) {
            Image(
                painter = painterResource(
                    id = if (isExpand)
                        R.drawable.ic_special_discount_up
                    else
                        R.drawable.ic_special_discount_down
                ),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 8.dp)
                    .size(16.dp)
                    .clickableNoIndication {
                        onExpand?.invoke(!isExpand)
                    }
            )
        }
    }
}

/**
 * Draws a dish that has sub-items as one parent row followed, while expanded, by one child row per
 * sub-item. Selection changes go back to DishListView through the two callbacks.
 */
@Composable
fun DishListItemParentView(
    item: UnpaidDishesModel,
    selectedUids: List<String>,
    onSelectedAllChild: (children: List<UnpaidDishesModel>) -> Unit,
    onSelectedSingle: (item: UnpaidDishesModel) -> Unit,
) {
    // Expansion is kept only in this composition and starts expanded. The view model never sees
    // it, so it resets whenever this item leaves and re-enters composition.
    val isExpand = remember {
        mutableStateOf(true)
    }
    val dishesItem = item.dishesItem
    val subItems = item.subItems
    // The parent counts as selected only when every child uid is selected. With null subItems it
    // falls back to the parent's own uid. An empty list would count as selected, but DishListView
    // never routes empty lists here.
    val isSelected = subItems?.all {
        selectedUids.contains(it.uid)
    } ?: selectedUids.contains(item.uid)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Parent price is the unit sale price times the share numerator, or the quantity, divided
        // by the share denominator, or 1, using Long integer division. For example, 1000 with
        // share 1/3 gives 333, and 1000 with quantity 2 and no share gives 2000.
        DishListItemView(isChild = false,
            isSelected,
            isExpand.value,
            dishesItem.spuName,
            (dishesItem.fare?.item_sale_price ?: 0L) * (item.specialDiscountDishShareQuantity?.numerator
                ?: item.specialDiscountDishQuantity ?: 0) / (item.specialDiscountDishShareQuantity?.denominator ?: 1),
            item.specialDiscountDishQuantity,
            item.specialDiscountDishShareQuantity,
            dishesItem.spec.name,
            dishesItem.extraOptions?.flatMap { e -> e.values },
            dishesItem.extraNeedings?.flatMap { e -> e.values },
            onExpand = {
                isExpand.value = it
            }) {
            // When there are no sub-items the parent itself is passed as its only child, so the
            // group toggle still flips one uid.
            onSelectedAllChild(subItems ?: listOf(item))
        }

        if (subItems != null) {
            if (isExpand.value) {
                // Collapsed parents draw no children, but their children's uids stay in the
                // selection list unchanged.
                subItems.forEach { item ->
                    val dishesItem = item.dishesItem
                    // Each child is drawn as one unit at its own unit sale price, with a count of
                    // 1 and no share. Tapping it toggles that child alone through
                    // onSelectedSingle.
                    DishListItemView(
                        isChild = true,
                        selectedUids.contains(item.uid),
                        false,
                        dishesItem.spuName,
                        dishesItem.fare?.item_sale_price ?: 0,
                        1,
                        spec = dishesItem.spec.name,
                        extraOptions = dishesItem.extraOptions?.flatMap { e -> e.values },
                        extraNeedings = dishesItem.extraNeedings?.flatMap { e -> e.values },
                    ) {
                        onSelectedSingle(item)
                    }
                }
            }
        }
    }
}
