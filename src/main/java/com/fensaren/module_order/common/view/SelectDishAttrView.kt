/*
 * Builds a full-screen panel where a dish's options are chosen before it is added to the cart,
 * where an existing cart line is edited, or where a reorder is confirmed. The outer Scaffold has a
 * header with the dish name, price and close button, and a bottom bar of actions. Its body is
 * split into a scrolling attribute list with a price footer and, for dishes not sold by weight, a
 * quantity column. State lives in the observable values of ShopCartModel and OrderBaseViewModel,
 * which these composables read and write directly, so any change recomposes the panel. Closing
 * from the header, the bottom bar or the quantity column runs one shared reset lambda.
 */
package com.fensaren.module_order.common.view

import com.fensaren.module_order.common.view_model.firstSelect
import com.fensaren.module_order.common.view_model.getExtraOptions
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.fensaren.data.dish.model.isBigStyle
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonLazyColumnScrollbar
import com.fensaren.module_common.ui.view.CommonVerticalDivider
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getItemTotalPrice
import com.fensaren.module_order.common.model.hasDualPrice
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import app.common.util.MoneyFormatter
import app.common.util.ToastHelper
import app.ui.button.CommonButton
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.AppTypography
import kotlinx.coroutines.launch
import ui.shadow.drawColoredShadow

/**
 * Entry composable for one cart line. hideTakeAway removes the take-away checkbox.
 * orderDetailViewModel is used only on the reorder path, where a null value makes the reorder tap
 * do nothing.
 */
@Composable
fun SelectDishAttrView(
    shopCartModel: ShopCartModel,
    viewModel: OrderBaseViewModel,
    hideTakeAway: Boolean,
    orderDetailViewModel: OrderDetailViewModel? = null
) {
    // Shared reset for closing the panel: it clears the submitting flag, clears the editing cart
    // by passing null, and empties orderNumber. The header, the bottom bar and the quantity column
    // all call it.
    val onDismiss = {
        viewModel.submitting.value = false
        viewModel.clearEditingCart(null)
        viewModel.orderNumber.value = ""
        Unit
    }
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The header's close button calls viewModel.onDismiss() first and then the shared
                // reset, so the view model reacts before its flags are cleared.
                SelectDishAttrHeaderView(modifier = Modifier.weight(1f), shopCartModel = shopCartModel, onDismiss = {
                    viewModel.onDismiss()
                    onDismiss()
                })
                CommonVerticalDivider(color = AppColors.divider)
            }
        },
        bottomBar = {
            val isValidWeightNumber =
                shopCartModel.dishModel.is_weight_dishes != true || (shopCartModel.weight.value.isNotBlank() && MoneyFormatter.parseNumber(
                    shopCartModel.weight.value, MoneyFormatter.weightPlaces
                ).toDouble() > 0.0)
            SelectDishAttrBottomView(
                isValidWeightNumber = isValidWeightNumber,
                shopCartModel = shopCartModel,
                viewModel = viewModel,
                hideTakeAway = hideTakeAway,
                orderDetailViewModel = orderDetailViewModel,
                onDismiss = { onDismiss() }
            )
        }
    ) { paddingValues ->
        Row(
            modifier = Modifier.padding(
                top = paddingValues.calculateTopPadding(), bottom = paddingValues.calculateBottomPadding()
            ), verticalAlignment = Alignment.Top
        ) {
            // The inner Scaffold gives the attribute column its own bottom bar for the price view,
            // while the quantity column beside it keeps the full height.
            Scaffold(
                modifier = Modifier.fillMaxHeight().weight(1f), content = { it ->
                    Column(
                        modifier = Modifier.padding(
                            top = it.calculateTopPadding(), bottom = it.calculateBottomPadding()
                        )
                    ) {
                        // The remark line appears only when a remark exists. The attribute list
                        // below it takes the remaining height through weight(1f).
                        SelectDishAttrRemarkView(shopCartModel)
                        SelectDishAttrCenterView(
                            modifier = Modifier.fillMaxWidth().weight(1f), shopCartModel = shopCartModel, viewModel = viewModel
                        )
                    }
                }, bottomBar = {
                    SelectDishAttrPriceView(shopCartModel)
                })
            // is_weight_dishes is nullable. The count column appears unless it is true, so a null
            // shows it here, matching the weight check in the bottom bar that treats null as not
            // weighed.
            if (shopCartModel.dishModel.is_weight_dishes != true) {
                // The close callback is passed in so that reducing the count to zero can close the
                // panel.
                SelectDishAttrAddView(shopCartModel, viewModel) { onDismiss() }
            }
        }
    }
    // This is called on every composition of the panel, after the Scaffold. Whether anything shows
    // is decided inside the function from the view model and the cart line.
    selectExtraOptionsDialog(viewModel, shopCartModel) //选择加配弹窗
}

/**
 * Vertical stepper with plus, count and minus controls. The number shown is
 * viewModel.selectedSeat, a string that each button tap sets from saleNum, so the two stay in
 * step.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
@Composable
private fun SelectDishAttrAddView(shopCartModel: ShopCartModel, viewModel: OrderBaseViewModel, onDismiss: () -> Unit) {
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier.width(120.dp).fillMaxHeight().background(AppColors.surface),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The plus button stays enabled up to 99, but the click only adds below 99, so the count
        // is capped at 99. At 98 a tap makes 99, and at 99 a tap changes nothing.
        CommonButton(
            contentColor = AppColors.background,
            modifier = Modifier.width(80.dp).height(80.dp).clip(AppShapes.circle),
            leadingIcon = painterResource(R.drawable.ic_common_increase_white),
            painter = painterResource(R.drawable.ic_common_increase_white),
            containerColor = AppColors.accent,
            contentSize = 40.dp,
            enabled = shopCartModel.saleNum.value <= 99
        ) {
            if (shopCartModel.saleNum.value < 99) {
                shopCartModel.saleNum.value += 1
                viewModel.selectedSeat.value = shopCartModel.saleNum.value.toString()
            }
        }
        // Tapping the number loads it into the calculator as selectedSeat times moneyFactor. For
        // example, "3" loads 3 × moneyFactor. selectedSeat must hold an integer string here,
        // because toLong() throws otherwise.
        Box(
            modifier = Modifier.padding(vertical = 40.dp)
                .width(80.dp)
                .height(80.dp)
                .border(2.dp, AppColors.textPrimary, AppShapes.circle)
                .clickableNoIndication {
                    viewModel.applyCalculatorValue(viewModel.selectedSeat.value.toLong() * MoneyFormatter.moneyFactor)
                    // After the value is loaded, the calculator is marked as freshly selected and
                    // cancelInProgress is set on the view model.
                    viewModel.calculatorState.value.firstSelect = true
                    viewModel.cancelInProgress = true
                }, contentAlignment = Alignment.Center
        ) {
            Text(
                text = viewModel.selectedSeat.value,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = AppTypography.titleLarge.copy(color = AppColors.textPrimary, textAlign = TextAlign.Center),
            )
        }
        CommonButton(
            contentColor = AppColors.background,
            modifier = Modifier.width(80.dp).height(80.dp).clip(AppShapes.circle),
            leadingIcon = painterResource(R.drawable.ic_common_decrease_white),
            painter = painterResource(R.drawable.ic_common_decrease_white),
            containerColor = AppColors.accent,
            contentSize = 40.dp,
            enabled = shopCartModel.saleNum.value <= 99
        ) {
            // The minus button decrements first, then syncs selectedSeat, then decides whether to
            // close. When an existing cart line is being edited, reaching zero removes that line.
            // When a new line is being built, reaching zero just closes without adding. For
            // example, a count of 1 tapped once gives 0 and the panel closes.
            shopCartModel.saleNum.value -= 1
            viewModel.selectedSeat.value = shopCartModel.saleNum.value.toString()
            if (viewModel.editingCartSnapshot != null) {
                // Editing an item already in the cart: dropping to zero removes it
                if (shopCartModel.saleNum.value == 0) {
                    // editingCartSnapshot was checked non-null just above, and the !! depends on
                    // that check.
                    viewModel.removeFromCart(viewModel.editingCartSnapshot!!)
                    onDismiss()
                }
            } else if (shopCartModel.saleNum.value == 0) {
                onDismiss()
            }
        }
    }
}

/**
 * Bottom action bar. The left group holds the take-away, notes and modifier toggles. The right
 * group holds the remove action and the primary confirm button.
 */
@Composable
private fun SelectDishAttrBottomView(
    isValidWeightNumber: Boolean,
    shopCartModel: ShopCartModel,
    viewModel: OrderBaseViewModel,
    hideTakeAway: Boolean = false,
    orderDetailViewModel: OrderDetailViewModel? = null,
    onDismiss: () -> Unit
) {
    // The add-to-cart path runs inside a coroutine from this scope, which is tied to the lifetime
    // of this composable.
    val scope = rememberCoroutineScope()
    Row(
        modifier = Modifier.zIndex(2f).fillMaxWidth().height(60.dp)
            .drawColoredShadow(
                shadowRadius = 4.dp,
                offsetY = (-4).dp,
                spread = false
            ).background(AppColors.background).padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier.fillMaxHeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(40.dp)
        ) {
            // The take-away toggle flips isTakeAway and then calls launchRefresh() so the view
            // model can recompute. When checked, the box border turns transparent and the check
            // image fills the box.
            if (!hideTakeAway) {
                Row(
                    modifier = Modifier.fillMaxHeight().clickableNoIndication {
                        shopCartModel.isTakeAway.value = !shopCartModel.isTakeAway.value
                        viewModel.launchRefresh()
                    },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Box(
                        modifier = Modifier.size(24.dp).clip(RoundedCornerShape(4.dp))
                            .border(
                                width = 2.dp,
                                color = if (shopCartModel.isTakeAway.value) Color.Transparent else AppColors.borderDefault,
                                shape = RoundedCornerShape(4.dp)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        if (shopCartModel.isTakeAway.value) {
                            Image(
                                modifier = Modifier.fillMaxSize(),
                                painter = painterResource(R.drawable.ic_common_white_select),
                                contentDescription = null,
                            )
                        }
                    }
                    Text(
                        stringResource(R.string.order_takeaway), style = AppTypography.bodyMedium.copy(
                            color = AppColors.textPrimary
                        )
                    )
                }
            }
            // The notes entry opens nothing directly. It only points selectedCart at this line and
            // sets dishLoading to true.
            Row(
                modifier = Modifier.fillMaxHeight().clickableNoIndication {
                    viewModel.selectedCart = shopCartModel
                    viewModel.dishLoading.value = true
                }, verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Image(
                    modifier = Modifier.size(24.dp),
                    painter = painterResource(R.drawable.ic_select_option_remark),
                    contentDescription = null
                )
                Text(
                    stringResource(R.string.add_notes), style = AppTypography.bodyMedium.copy(
                        color = AppColors.textPrimary
                    )
                )
            }
            // The modifier entry is shown only while isConfirmEnabled is true. Its tap calls
            // getExtraOptions(), resets seatCount to 0 and sets preAuthVisible to true.
            if (viewModel.isConfirmEnabled.value) {
                Row(
                    modifier = Modifier.fillMaxHeight().clickableNoIndication {
                        viewModel.getExtraOptions()
                        viewModel.seatCount.value = 0
                        viewModel.preAuthVisible.value = true
                    }, verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Image(
                        modifier = Modifier.size(24.dp),
                        painter = painterResource(R.drawable.ic_select_option_modifier),
                        contentDescription = null
                    )
                    Text(
                        stringResource(R.string.modifier), style = AppTypography.bodyMedium.copy(
                            color = AppColors.textPrimary
                        )
                    )
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxHeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Removing is offered only when editing a cart item outside of a reorder
            if (viewModel.editingCartSnapshot != null && viewModel.currentCart == null) {
                Row(
                    modifier = Modifier.height(40.dp).widthIn(min = 140.dp).clip(AppShapes.roundedSmall)
                        .background(AppColors.surfaceLight).padding(horizontal = 16.dp).clickableNoIndication {
                            // Removes the line captured when editing began, then runs the shared
                            // reset to close the panel.
                            viewModel.editingCartSnapshot?.let { viewModel.removeFromCart(it) }
                            onDismiss()
                        }, verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Image(
                        modifier = Modifier.size(20.dp),
                        painter = painterResource(R.drawable.ic_delete_2),
                        contentDescription = null
                    )
                    Text(
                        stringResource(R.string.dish_remove_product), style = AppTypography.bodyMedium.copy(
                            color = AppColors.textPrimary
                        )
                    )
                }
            }
            // The primary button has three modes, chosen by currentCart and editingCartSnapshot:
            // reorder, confirm an edit, or add a new line.
            Row(
                modifier = Modifier.height(40.dp).widthIn(min = 168.dp).clip(AppShapes.roundedSmall)
                    .background(AppColors.accent).padding(horizontal = 16.dp).clickableNoIndication {
                        // A non-null currentCart means reorder mode. Reordering is refused with a
                        // toast while the order's bar tab is in pre-auth payment.
                        if (viewModel.currentCart != null) {
                            if (!viewModel.orderDetailState.value.barTabPreAuthPaying()) {
                                orderDetailViewModel?.let {
                                    // The anonymous OrderSubmitCallback subclass receives both the
                                    // base view model and the order detail view model and
                                    // overrides nothing.
                                    it.reOrder(object : OrderSubmitCallback(
                                        viewModel,
                                        it,
                                    ) {

                                    })
                                }
                            } else {
                                ToastHelper.instance.showInfoRes(R.string.bar_tab_can_not_operation)
                            }
                        } else {
                            // Add or confirm mode. When the weight check fails, the tap does
                            // nothing and the panel stays open. Otherwise addToCart() finishes
                            // before the panel closes.
                            scope.launch {
                                if (isValidWeightNumber) {
                                    viewModel.addToCart()
                                    onDismiss()
                                }
                            }
                        }
                    }, verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp, alignment = Alignment.CenterHorizontally)
            ) {
                Image(
                    modifier = Modifier.size(20.dp),
                    painter = painterResource(R.drawable.ic_add_to_cart),
                    contentDescription = null
                )
                // The label follows the same decision as the click: reorder when currentCart is
                // set, confirm when a cart line is being edited, and add to cart otherwise.
                val text = stringResource(
                    if (viewModel.currentCart != null) {
                        R.string.order_reorder
                    } else {
                        if (viewModel.editingCartSnapshot != null) R.string.common_confirm
                        else R.string.add_to_cart
                    }
                )
                Text(
                    text, style = AppTypography.bodyMedium.copy(
                        color = AppColors.textPrimary
                    )
                )
            }
        }
    }
}

/**
 * Scrollable list of the dish's attributes. The LaunchedEffect keyed on Unit calls
 * updateAttributeText() once each time this view enters composition, not on every recomposition.
 */
@Composable
private fun SelectDishAttrCenterView(
    modifier: Modifier,
    shopCartModel: ShopCartModel,
    viewModel: OrderBaseViewModel
) {
    LaunchedEffect(Unit) {
        viewModel.updateAttributeText()
    }
    val isSetting = viewModel.dishSetting?.isBigStyle() ?: false
    val scrollState = rememberLazyListState()
    Column(
        modifier = modifier.fillMaxSize().background(AppColors.scaffoldBackground).padding(
            start = 20.dp,
            top = 20.dp
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The scrollbar and the LazyColumn share one scrollState, so the thumb follows the list's
        // scroll position.
        CommonLazyColumnScrollbar(
            scrollState = scrollState,
            thickness = 6.dp,
            padding = 4.dp,
            trackColor = AppColors.divider,
            thumbColor = AppColors.divider,
        ) {
            // LazyColumnBuilder returns a block that is invoked with this LazyListScope, so the
            // items it defines are added to this list.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = scrollState,
                contentPadding = PaddingValues(end = 20.dp, bottom = 20.dp),
                verticalArrangement = Arrangement.spacedBy(0.dp)
            ) {
                // The dish's rows: open price and weight, its specs, its extras
                LazyColumnBuilder(shopCartModel, viewModel, true)(this)
            }
        }
    }
}

/**
 * Header row. The dish name takes the leftover width and is cut to one ellipsized line. The price
 * group and the close button follow, with 40dp gaps between them.
 */
@Composable
private fun SelectDishAttrHeaderView(
    modifier: Modifier,
    shopCartModel: ShopCartModel,
    onDismiss: () -> Unit
) {
    Row(
        modifier = modifier.fillMaxSize().background(AppColors.background).padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = shopCartModel.dishModel.name,
            modifier = Modifier.weight(1f),
            style = AppTypography.titleSmall.copy(color = AppColors.textPrimary),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Spacer(modifier = Modifier.width(40.dp))
        Row(
            modifier = Modifier.fillMaxHeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(0.dp, Alignment.CenterHorizontally)
        ) {
            // Lines with two prices show both the cash and card totals. Otherwise one formatted
            // total from getItemTotalPrice() is shown with its default argument.
            if (shopCartModel.hasDualPrice()) {
                SelectDishAttrPriceView(shopCartModel)
            } else Text(
                text = MoneyFormatter.formatMoney(shopCartModel.getItemTotalPrice()),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography.titleSmall.copy(color = AppColors.textSecondary)
            )
            // Only weighed dishes get a unit suffix, so the price reads per unit. For example, a
            // weight_unit of "kg" gives "/kg". For any other dish the empty string skips the extra
            // Text.
            val prefix = if (shopCartModel.dishModel.is_weight_dishes == true) "/" + shopCartModel.dishModel.weight_unit else ""
            if (prefix.isNotEmpty()) {
                Text(
                    text = prefix,
                    modifier = Modifier.padding(start = 12.dp),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.titleSmall.copy(color = AppColors.textSecondary)
                )
            }
        }
        // The close button only forwards to onDismiss, which the caller wires to both the view
        // model's dismiss and the shared reset.
        Spacer(modifier = Modifier.width(40.dp))
        Row(
            modifier = Modifier.height(40.dp).widthIn(min = 110.dp).clip(AppShapes.roundedSmall)
                .background(AppColors.surfaceLight).padding(horizontal = 16.dp).clickableNoIndication {
                    onDismiss()
                }, verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally)
        ) {
            Image(
                modifier = Modifier.size(20.dp),
                painter = painterResource(R.drawable.ic_select_option_close),
                contentDescription = null
            )
            Text(
                stringResource(R.string.closed), style = AppTypography.labelLarge.copy(
                    color = AppColors.textPrimary
                )
            )
        }
    }
}

/**
 * Shows two totals side by side, separated by a slash. The cash total is getItemTotalPrice(false)
 * and the card total uses the default argument. horizontalAlignment positions each label against
 * its amount. The same view is used in the header for lines with two prices and as the attribute
 * column's footer.
 */
@Composable
fun SelectDishAttrPriceView(
    shopCartModel: ShopCartModel,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Cash Total
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = horizontalAlignment
        )
        {
            Text(
                text = stringResource(R.string.cash_total),
                style = AppTypography.bodyLarge.copy(color = AppColors.textHint)
            )
            Text(
                text = MoneyFormatter.formatMoney(shopCartModel.getItemTotalPrice(false)),
                style = AppTypography.priceBold.copy(color = AppColors.textHint)
            )
        }
        // Separator for two prices
        Text(
            text = "/",
            style = AppTypography.labelLarge.copy(color = AppColors.borderDefault),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        // Card Total
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = horizontalAlignment
        ) {
            Text(
                text = stringResource(R.string.card_total),
                style = AppTypography.bodyLarge.copy(color = AppColors.textHint)
            )
            Text(
                text = MoneyFormatter.formatMoney(shopCartModel.getItemTotalPrice()),
                style = AppTypography.priceBold.copy(color = AppColors.textHint)
            )
        }
    }
}

/**
 * Renders nothing when the remark is empty. Otherwise it shows one ellipsized line made of the
 * localized remark label, a colon and the remark text.
 */
@Composable
private fun SelectDishAttrRemarkView(shopCartModel: ShopCartModel) {
    if (shopCartModel.remark.value.isNotEmpty()) {
        Row(
            modifier = Modifier.height(40.dp).fillMaxWidth().background(AppColors.background)
                .padding(horizontal = 20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.common_remark) + ": " + shopCartModel.remark.value,
                style = AppTypography.bodySmall.copy(color = AppColors.textPrimary),
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/** The dish options panel for [cartItem]; a take-away order hides the take-away switch. */
@Composable
fun SelectDishAttrView(cartItem: ShopCartModel, viewModel: OrderBaseViewModel, isTakeAwayOrder: Boolean) =
    SelectDishAttrView(shopCartModel = cartItem, viewModel = viewModel, hideTakeAway = isTakeAwayOrder)

/** The note input of a cart line (the panel's remark view). */
@Composable
fun showRemarkView(model: ShopCartModel) = SelectDishAttrRemarkView(model)
