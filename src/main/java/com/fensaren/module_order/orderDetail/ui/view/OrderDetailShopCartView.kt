/*
 * Builds the 400dp order detail side panel in Compose: a top bar, a row of status tabs, a bottom
 * bar, and a body that is chosen by the view model's tableCode string ("ordering", "to_pay" or
 * "to_confirm"). The tabs write tableCode and then call loadData. The body and
 * OrderDetailReturnView read tableCode and other view model state, so switching tabs also hides
 * the dish sheet. OrderDetailReturnView is an overlay sheet for the selected dish on the "to_pay"
 * tab. From it the user can save an open price or a weight, pick an entry from seatIds, cancel the
 * product, or copy the dish back into the cart. Dialogs are driven partly by local remembered
 * flags and partly by visibility states held in OrderDetailViewModel.
 */
package com.fensaren.module_order.orderDetail.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.google.accompanist.flowlayout.FlowRow
import com.fensaren.data.order.model.detail_v2.getQuantity
import com.fensaren.data.order.model.detail_v2.getQuantityString
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.model.detail_v2.ext.isGiftCardOrder
import com.fensaren.data.order.model.detail_v2.ext.isSeatSplitCheckout
import com.fensaren.data.table.model.getInfo
import com.fensaren.module_common.ext.clickableSimple
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_common.ui.view.dialog.SelectAccountDialog
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view.NewDishAttrWeightTextField
import com.fensaren.module_order.common.view.NewDishAttrPriceTextField
import com.fensaren.module_order.common.view.DishAttrText
import com.fensaren.module_order.common.view.OrderDetailNoticeView
import com.fensaren.module_order.orderDetail.OrderDetailViewModel

import app.delivery.method.RefundSelectItem
import app.order.dialog.SearchField
import orderdetail.seatIds
import app.order.dialog.SelectOrderTypeDialog
import app.util.AmountFormatter
import app.common.util.MoneyFormatter
import header.OrderDetailTopBar
import com.fensaren.module_common.ext.orFalse
import app.log.LogUtils
import printing.PrintTagDialog
import printing.ShopDishListDialog
import drarador.ElectronicScaleState
import app.shift.ShopSettingsStore
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import app.common.util.StringResUtils
import util.StringUtil
import app.common.util.ToastHelper
import app.common.util.UserPermissionUtil
import util.WeightUnitUtil

import kotlinx.coroutines.launch

/**
 * Button that asks for the dish to be cancelled, styled in the warning color. It extends RowScope
 * so that weight(1f) splits the row's width with ReorderButtonView when both are shown. The whole
 * row, including icon and label, is one click target that calls onClick.
 */
@Composable
internal fun RowScope.CancelProductButtonView(onClick: () -> Unit) {
    // Clip comes before background so the fill follows the button shape, and padding comes after
    // background so the colored area includes the horizontal padding.
    Row(
        modifier = Modifier
            .height(40.dp)
            .weight(1f)
            .clip(AppShapes.buttonShape())
            .background(AppColors.warning())
            .padding(horizontal = 16.dp)
            .clickableSimple(){
                onClick()
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_delete_2),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Text(
            text = stringResource(id = R.string.order_cancel_product),
            modifier = Modifier.padding(start = 8.dp),
            style = AppTypography.button().copy(color = AppColors.buttonText())
        )
    }
}
/**
 * Draws nothing unless the price dialog is visible, a dish is selected and the "to_pay" tab is
 * active. When it does draw, it shows a scrim plus a 400dp sheet with the dish's details,
 * open-price and weight editors, a save button, the seatIds choice, and cancel and reorder
 * buttons.
 */
@Composable
internal fun OrderDetailReturnView(modifier: Modifier, orderDetailViewModel: OrderDetailViewModel) {
    // All three conditions are read from view model state on each recomposition. Changing
    // tableCode away from "to_pay" therefore hides the sheet even though selectedDish keeps its
    // value.
    if (orderDetailViewModel.priceDialogVisible.value && orderDetailViewModel.selectedDish.value != null && orderDetailViewModel.tableCode.value == "to_pay") {
        // Collecting the scale flow as state makes the sheet recompose when the weighing module is
        // shown or hidden, and this flag picks where the save button reads its weight from.
        val isShowWeighingModule = ElectronicScaleState.showWeighingModule.collectAsState().value
        // Because remember sits inside the if branch, this flag is created again each time the
        // sheet enters composition. It starts true unless the order is flagged as an ongoing mixed
        // payment.
        val hasPermission = remember {
            mutableStateOf(!(orderDetailViewModel.orderDetail.value?.flag?.is_ongoing_mix_paid).orFalse())
        }

        // Hide the cancel button without the cancel permission or for partly paid orders
        LaunchedEffect(Unit) {
            // The permission check runs only once settings have finished loading. While they are
            // still loading, only the mixed-payment flag below can clear the flag. The early
            // return skips the second check when the flag is already false.
            if (!ShopSettingsStore.loadingState.value) {
                if (UserPermissionUtil.checkNoPermission("cancel_product")) {
                    hasPermission.value = false; return@LaunchedEffect
                }
            }
            if ((orderDetailViewModel.orderDetail.value?.flag?.is_ongoing_mix_paid).orFalse()) {
                hasPermission.value = false
            }
        }
        // Scope tied to this sheet's composition, cancelled when the sheet leaves it. The click
        // handler uses it to launch AddDishToCartLambda, because a click handler is not a
        // coroutine.
        val coroutineScope = rememberCoroutineScope()

        // Cannot be null here, because the enclosing condition checked selectedDish in this same
        // composition pass.
        val dishesItem = orderDetailViewModel.selectedDish.value!!
        val focusManager = LocalFocusManager.current

        // Local text holder for the weight typed into the weight field. It exists only for weighed
        // dishes and is null for all others. The weight field and the save path both rely on that
        // same is_weight_dishes test.
        val remark = if (dishesItem.is_weight_dishes.orFalse()) {
            remember { mutableStateOf(dishesItem.weight.toString()) }
        } else {
            null
        }

        // Scrim over the area left of the panel. padding(end = 400.dp) is applied before
        // background, so the rightmost 400dp strip stays uncovered, and zIndex lifts the scrim
        // above its siblings. Tapping the scrim only hides the sheet; unlike the close icon, it
        // keeps selectedDish.
        Box(
            modifier = modifier
                .fillMaxSize()
                .padding(end = 400.dp)
                .background(AppColors2.mask())
                .zIndex(1f)
                .clickableSimple(){
                    orderDetailViewModel.priceDialogVisible.value = false
                }
        ) {
            // The sheet is aligned to the right edge of the padded box. Its own click handler
            // takes taps inside the sheet, so they clear keyboard focus instead of reaching the
            // scrim and closing the sheet.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(400.dp)
                    .background(Color.White,)
                    .padding(20.dp)
                    .align(Alignment.CenterEnd)
                    .clickableSimple(){
                        focusManager.clearFocus()
                    },
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start,
            ) {
                // Upper block with dish info and editors. SpaceBetween on the parent column pushes
                // the action block to the bottom.
                Column {

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ic_return_dishes_close),
                            contentDescription = null,
                            modifier = Modifier
                                .size(24.dp)
                                .clickableSimple(){
                                    // The close icon does a full reset: it hides the sheet, clears
                                    // the selected dish, and calls setShopId with an empty string.
                                    orderDetailViewModel.priceDialogVisible.value = false
                                    orderDetailViewModel.selectedDish.value = null
                                    orderDetailViewModel.setShopId("")
                                }
                        )
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(text = dishesItem.spuName, style = AppTypography.title())
                    Spacer(modifier = Modifier.height(12.dp))
                    // Quantity with an "X" prefix; for example, a quantity of 3 shows as "X3".
                    Text(
                        text = "X${dishesItem.quantity}",
                        style = AppTypography.body().copy(color = AppColors2.textPrimary()),
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    // A dish without a fare shows a formatted 0 instead of failing.
                    Text(
                        text = AmountFormatter.formatAmount(dishesItem.fare?.sub_total ?: 0L),
                        style = AppTypography.body().copy(color = AppColors2.textPrimary())
                    )
                    // Gift card details are shown only when present, cut to two lines with an
                    // ellipsis.
                    dishesItem.gift_card_info?.let {
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(
                            text = it.getInfo(),
                            modifier = Modifier.fillMaxWidth(),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = AppTypography.caption().copy(color = AppColors.secondaryText())
                        )
                    }
                    Spacer(modifier = Modifier.height(40.dp))
                    // Attribute chips wrap onto new lines with 12dp gaps. The spec name is skipped
                    // when empty. Option values show their name only. Needing values also pass
                    // quantity × sale_price; for example, a quantity of 2 at a sale_price of 150
                    // passes 300.
                    FlowRow(mainAxisSpacing = 12.dp, crossAxisSpacing = 12.dp) {
                        if (!StringUtil.isEmpty(dishesItem.spec.name)) {
                            DishAttrText(dishesItem.spec.name)
                        }
                        dishesItem.extraOptions?.forEach { option ->
                            option.values.forEach { value ->
                                DishAttrText(value.name)
                            }
                        }
                        dishesItem.extraNeedings?.forEach { needing ->
                            needing.values.forEach { value ->
                                DishAttrText(value.name + value.getQuantityString(), value.getQuantity() * value.sale_price)
                            }
                        }
                    }
                    // Keyed on the fare's sale price, so it runs when the sheet first appears and
                    // again whenever that key changes. For open-price dishes it asks the view
                    // model to open its keyboard with pageTitle2.
                    LaunchedEffect(dishesItem.fare?.sale_price) {
                        if (dishesItem.is_open_price) {
                            orderDetailViewModel.openKeyboard(orderDetailViewModel.pageTitle2)
                        }
                    }
                    // The price field is bound to the view model, not to local state. The save
                    // button later reads the entered value from priceCalculator.
                    if (dishesItem.is_open_price) {
                        NewDishAttrPriceTextField(
                            modifier = Modifier.padding(top = 40.dp),
                            width = 147.dp,
                            height = 40.dp,
                            shape = AppShapes.inputShape(),
                            textStyle = AppTypography.input().copy(color = AppColors2.textPrimary()),
                            placeholderStyle = AppTypography.hint().copy(color = AppColors2.textHint()),
                            model = orderDetailViewModel
                        )
                    }
                    // Each edit in the weight field is copied into remark. That holder is non-null
                    // here because it was created under the same is_weight_dishes test.
                    if (dishesItem.is_weight_dishes.orFalse()) {
                        NewDishAttrWeightTextField(
                            Modifier.padding(top = 40.dp),
                            (dishesItem.weight ?: 0.0).toString(),
                            dishesItem.weight_unit ?: "",
                            AppShapes.inputShape(),
                            AppTypography.input().copy(color = AppColors2.textPrimary()),
                            AppTypography.hint().copy(color = AppColors2.textHint()),
                            orderDetailViewModel
                        ) { weight ->
                            remark!!.value = weight
                        }
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))

                Column(
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Save is offered only for unpaid dishes that have an open price or are sold
                    // by weight.
                    if (dishesItem.status != "paid" && (dishesItem.is_open_price || dishesItem.is_weight_dishes.orFalse())) {
                        // The weight is recomputed on every recomposition, and the onClick lambda
                        // below captures it. With the weighing module hidden, it is the calculator
                        // value divided by WeightUnitUtil.unitRatio(); for example, "500" with a
                        // ratio of 1000 would give 0.5. With the module shown, it is remark parsed
                        // at the weight scale. If parsing fails, it stays 0.0.
                        var weight = 0.0
                        try {
                            if (!isShowWeighingModule) {
                                weight = (orderDetailViewModel.weightCalculator.value.calculatorOutputModel.value.calculatorValue.value.toDoubleOrNull() ?: 0.0) / WeightUnitUtil.unitRatio()
                            } else if (remark != null) {
                                weight = AmountFormatter.parseDecimal(remark!!.value, AmountFormatter.weightScale()).toDouble()
                            }
                        } catch (e: NumberFormatException) {
                            // The report records which input source was active and its raw text,
                            // so a bad entry can be traced without stopping the UI.
                            val errorData = mutableMapOf(
                                "func" to "OrderDetailReturnView",
                                "errMsg" to "NumberFormatException",
                                "orderId" to orderDetailViewModel.orderId,
                                "isShowWeighingModule" to isShowWeighingModule,
                                "weight" to if (isShowWeighingModule) {
                                        remark!!.value
                                    } else {
                                        orderDetailViewModel.weightCalculator.value.calculatorOutputModel.value.showText.value
                                }
                            )

                            LogUtils.report("Exception", errorData, isReport = true)
                        }


                        // Disabled only for weighed dishes whose weight is not above zero; for
                        // example, 0.0 or a failed parse disables it. Open-price dishes that are
                        // not weighed always get an enabled button.
                        val enable = !(dishesItem.is_weight_dishes.orFalse() && !(weight > 0.0))

                        PrimaryButton(
                            modifier = Modifier.fillMaxWidth(),
                            text = stringResource(R.string.common_save),
                            enabled = enable,
                            onClick = {
                                if (barTabPreAuthPaying(orderDetailViewModel.currentOrderDetail.value)) {
                                    ToastHelper.showInfoRes(R.string.bar_tab_can_not_operation)
                                    return@PrimaryButton
                                }

                                if (enable) {

                                    // If the calculator text does not parse as a Long, for example
                                    // when it is empty, the dish's current sale price is used
                                    // instead. In that case the price part of the comparison below
                                    // counts as unchanged.
                                    val targetPrice = orderDetailViewModel.priceCalculator.value.calculatorOutputModel.value.calculatorValue.value.toLongOrNull()
                                        ?: dishesItem.fare?.sale_price

                                    //  If the price is the same and the weight is the same, do not make a request
                                    if (dishesItem.fare?.sale_price != targetPrice || weight.toString() != dishesItem.weight?.toString()) {
                                        // The new price is written into the dish's fare object in
                                        // place before the request is made, so the open-price
                                        // argument below reads the updated value. A null target is
                                        // stored as 0.
                                        dishesItem.fare?.sale_price = targetPrice ?: 0L
                                        // Price is sent only for open-price dishes and weight only
                                        // for weighed dishes; the other argument is null. Saving
                                        // does not close the sheet.
                                        orderDetailViewModel.updateDishPriceAndWeight(
                                            dishesItem.id,
                                            if (dishesItem.is_open_price) {
                                                dishesItem.fare?.sale_price
                                            } else {
                                                null
                                            },
                                            if (dishesItem.is_weight_dishes.orFalse()) {
                                                weight
                                            } else {
                                                null
                                            },
                                        )

                                    }
                                }
                            }
                        )

                        Spacer(modifier = Modifier.height(12.dp))
                    }

                    // The reason the dish goes back (dishRefund sends seatNames[selectedTabIndex]; the PIN dialog shows it).
                    if (dishesItem.status != "paid" && hasPermission.value && !isSeatSplitCheckout(orderDetailViewModel.orderDetail.value)) {
                        orderDetailViewModel.seatIds.forEachIndexed { index, label ->
                            RefundSelectItem(Modifier.padding(bottom = 12.dp), stringResource(label), orderDetailViewModel.selectedTabIndex.value == index) {
                                orderDetailViewModel.selectedTabIndex.value = index
                            }
                        }
                    }

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Cancel is offered only for unpaid dishes, when the flag above allows it,
                        // and not during a seat-split checkout.
                        if (dishesItem.status != "paid" && hasPermission.value && !isSeatSplitCheckout(orderDetailViewModel.orderDetail.value)) {
                            CancelProductButtonView {
                                if (barTabPreAuthPaying(orderDetailViewModel.currentOrderDetail.value)) {
                                    ToastHelper.showInfoRes(R.string.bar_tab_can_not_operation)
                                    return@CancelProductButtonView
                                }
                                // The sheet is hidden first, then the cancel-product dialog is
                                // shown, so the two never appear together.
                                orderDetailViewModel.priceDialogVisible.value = false
                                orderDetailViewModel.cancelProductDialogVisible.value = true
                            }
                        }

                        //礼品卡订单，不展示重新购物车操作
                        if (!isGiftCardOrder(orderDetailViewModel.orderDetail.value)) {
                            ReorderButtonView {
                                // The cart entry is found by matching the order item's spuId
                                // against dishEntities ids. If there is no match, a toast is shown
                                // and nothing else changes.
                                val selectedDishEntity = orderDetailViewModel.dishEntities.find { it.id == dishesItem.spuId } ?: run {
                                    ToastHelper.showInfoText("No product found")
                                    return@ReorderButtonView
                                }

                                // Switching tableCode to "ordering" also hides the sheet, because
                                // it now fails the "to_pay" test. Unlike the tabs, this path does
                                // not call loadData.
                                orderDetailViewModel.priceDialogVisible.value = false
                                orderDetailViewModel.tableCode.value = "ordering"
                                // The current scale reading, formatted in the dish's weight unit,
                                // becomes the quantity for the cart. isZeroQuantity matches only
                                // the literal strings "0", "0.0", "0.00" and "0.000".
                                val unit = ElectronicScaleState.formatWeight(ElectronicScaleState.weightInfo.value, dishesItem.weight_unit)
                                val isZeroQuantity = unit == "0" || unit == "0.0" || unit == "0.00" || unit == "0.000"
                                // A reading that contains a minus sign is rejected for weighed
                                // dishes. The sheet has already been closed and the tab switched
                                // by this point, and those changes stay.
                                if (dishesItem.is_weight_dishes.orFalse() && (unit?.contains("-")).orFalse()) {
                                    ToastHelper.showFailure(R.string.scale_weight_error)

                                    return@ReorderButtonView
                                }
                                // In seat mode, the dish's seat number is preselected. A seat
                                // number that is missing or not numeric becomes null.
                                if (orderDetailViewModel.seatModeEnabled.value) {
                                    orderDetailViewModel.selectedSeatId.value = dishesItem.seat_number?.toIntOrNull()
                                }

                                // Weight string for weighted dishes
                                val weight = if (dishesItem.is_weight_dishes.orFalse()) dishesItem.weight.toString() else null
                                var openPrice: String? = null
                                // For open-price dishes, weighed items send weight_sale_price and
                                // all others send sale_price, passed as a string.
                                if (dishesItem.is_open_price.orFalse()) {
                                    val salePrice = if (dishesItem.is_weight_dishes.orFalse()) {
                                        dishesItem.fare?.weight_sale_price
                                    } else {
                                        dishesItem.fare?.sale_price
                                    }
                                    openPrice = salePrice.toString()
                                }
                                // Parse extraOptions and extraNeedings
                                val selectedOptions = mutableListOf<Pair<String, Int>>().apply {
                                    dishesItem.extraOptions?.forEach { option ->
                                        option.values.forEach { value ->
                                            add(value.id to value.quantity)
                                        }
                                    }
                                }
                                // Built the same way as selectedOptions: the value groups are
                                // flattened into (id, quantity) pairs.
                                val selectedNeedings = mutableListOf<Pair<String, Int>>().apply {
                                    dishesItem.extraNeedings?.forEach { needing ->
                                        needing.values.forEach { value ->
                                            add(value.id to value.quantity)
                                        }
                                    }
                                }
                                coroutineScope.launch {
                                    AddDishToCartLambda(
                                        item = dishesItem,
                                        quantity = unit,
                                        isZeroQuantity = isZeroQuantity,
                                        model = orderDetailViewModel,
                                        selectedDishEntity = selectedDishEntity,
                                        selectedOptions = selectedOptions,
                                        selectedNeedings = selectedNeedings,
                                        price = openPrice,
                                        weight = weight,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}


/**
 * Root of the order detail panel: a fixed 400dp wide, full-height Scaffold followed by dialogs.
 * Three dialogs use local flags below; the account, order type and search dialogs use view model
 * states.
 */
@Composable
fun OrderDetailShopCartView(orderDetailViewModel: OrderDetailViewModel) {
    // These flags live only while this composable stays in composition. The more-menu and the
    // dialogs below share them.
    val closeDiningButtonPopup = remember { mutableStateOf(false) }
    val printDishListPopup = remember { mutableStateOf(false) }
    val showClearCartConfirm = remember { mutableStateOf(false) }
    Scaffold(
        modifier = Modifier
            .width(400.dp)
            .fillMaxHeight()
            .background(AppColors.panelBackground()),
        topBar = {
            Column {
                // The top bar receives the close-dining and clear-cart flags through moreMenu, so
                // menu items can open those dialogs by setting them.
                OrderDetailTopBar(
                    orderDetailViewModel.tableName.value,
                    orderDetailViewModel.headerInfo,
                    orderDetailViewModel.tabCount.value,
                    orderDetailViewModel.orderNo,
                    orderDetailViewModel.staffName.value,
                    orderDetailViewModel.orderTime.value,
                    (orderDetailViewModel.orderDetail.value?.flag?.is_table_order).orFalse(),
                    isBarTabOrder(orderDetailViewModel.orderDetail.value),
                    isGiftCardOrder = isGiftCardOrder(orderDetailViewModel.orderDetail.value),
                    showActions = orderDetailViewModel.showHeaderActions.value,
                    isSeatMode = orderDetailViewModel.seatModeEnabled.value,
                    isUrge = (orderDetailViewModel.orderDetail.value?.flag?.is_urge).orFalse(),
                    onBackClick = { orderDetailViewModel.onBackClick() },
                    onPrintClick = { orderDetailViewModel.printBill() },
                    onTransferTableClick = { orderDetailViewModel.transferTable() },
                    onGuestCountClick = { orderDetailViewModel.editGuestCount() },
                    onRemarkClick = { orderDetailViewModel.editRemark() },
                    onUrgeClick = { orderDetailViewModel.urgeOrder() },
                    moreMenu = {
                        OrderDetailMoreMenu(orderDetailViewModel, showClearCartConfirm, closeDiningButtonPopup)
                    }
                )
                OrderDetailNoticeView()
                OrderTypeTabView(orderDetailViewModel)
                CommonDivider(Modifier.fillMaxWidth(), AppColors.divider())
            }
        },
        bottomBar = {
            OrderDetailBottomBar(orderDetailViewModel)
        },
        content = { innerPadding ->
            when (orderDetailViewModel.tableCode.value) {
                "ordering" -> {
                    // Only the three known tableCode values render a body; any other value leaves
                    // the content area empty.
                    OrderingContentView(innerPadding, orderDetailViewModel)
                }

                "to_pay" -> {
                    OrderedContentView(innerPadding, orderDetailViewModel)
                }

                "to_confirm" -> {
                    ToConfirmContentView(innerPadding, orderDetailViewModel)
                }

                else -> {}
            }
        }
    )

    // The trimmed keyword is stored and the dialog hidden before loadData runs, so the reload uses
    // the new keyword.
    SearchField(orderDetailViewModel.searchDialogVisible, orderDetailViewModel.searchKeyword.value) {
        orderDetailViewModel.searchKeyword.value = it.trim()
        orderDetailViewModel.searchDialogVisible.value = false
        orderDetailViewModel.loadData()
    }


    // Confirm prints the order and leaves this dialog open. The dish-list action opens a second
    // dialog on top of it. Cancel hides the dialog and then closes the order. Dismiss only hides
    // it.
    if (closeDiningButtonPopup.value) {
        PrintTagDialog(
            onConfirm = { orderDetailViewModel.printOrder() },
            onPrintDishList = {
                printDishListPopup.value = true
            },
            onCancel = {
                closeDiningButtonPopup.value = false
                orderDetailViewModel.closeOrder()
            },
            onDismiss = {
                closeDiningButtonPopup.value = false
            }
        )
    }

    if (printDishListPopup.value) {
        // getPrintDishList is called on each recomposition while the dialog is open. Confirm hides
        // the dialog and then prints whatever selection the dialog returns.
        ShopDishListDialog(
            dishList = orderDetailViewModel.getPrintDishList(),
            onConfirm = {
                printDishListPopup.value = false
                orderDetailViewModel.printDishes(it)
            },
            onDismiss = {
                printDishListPopup.value = false
            }
        )
    }

    if (orderDetailViewModel.selectAccountDialogVisible.value) {
        // The dialog receives the visibility state itself, so it can hide itself. Picking an
        // account passes that account's user_id to selectStaff.
        SelectAccountDialog(
            orderDetailViewModel.selectAccountDialogVisible,
            orderDetailViewModel.shiftStaffList
        ) {
            orderDetailViewModel.selectStaff(it.user_id)
        }
    }
    if (orderDetailViewModel.selectOrderTypeDialogVisible.value) {
        // Confirm hides the dialog before opening the order page for the chosen type.
        SelectOrderTypeDialog(
            visible = orderDetailViewModel.selectOrderTypeDialogVisible.value,
            onDismiss = {
                orderDetailViewModel.selectOrderTypeDialogVisible.value = false
            },
            staffOrderTypes = orderDetailViewModel.staffOrderTypes,
            onConfirm = {
                orderDetailViewModel.selectOrderTypeDialogVisible.value = false
                orderDetailViewModel.openOrderPage(it)
            }
        )
    }

    if (showClearCartConfirm.value) {
        // The positive button clears the cart and then hides the dialog; negative and dismiss only
        // hide it.
        NewCommonDialog(
            show = showClearCartConfirm.value,
            content = stringResource(R.string.order_clear_shopCart),
            negativeText = stringResource(R.string.common_cancel),
            positiveText = stringResource(R.string.common_confirm),
            onPositive = {
                orderDetailViewModel.clearShopCart()
                showClearCartConfirm.value = false
            },
            onNegative = {
                showClearCartConfirm.value = false
            },
            onDismiss = {
                showClearCartConfirm.value = false
            }
        )
    }
}

/**
 * One status tab, filling its weighted slot. When selected, it shows the primary color with a 4dp
 * bar at the bottom. It shows a badge with the count of new sub-orders only when its text equals
 * the "to confirm" string; the match is made by comparing the displayed text with the resolved
 * resource.
 */
@Composable
internal fun OrderDetailTypeIndicatorTab(
    modifier: Modifier = Modifier,
    text: String,
    selected: Boolean = false,
    viewModel: OrderDetailViewModel,
    onClick: () -> Unit
) {
    val tab = modifier
        .fillMaxSize()
        .clickableSimple() { onClick() }


    Box(
        modifier = tab,
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            style = AppTypography.tab().copy(color = if (selected) AppColors2.primary() else AppColors2.textPrimary())
        )

        if (selected) {
            Divider(
                modifier = Modifier.align(Alignment.BottomCenter),
                color = AppColors2.primary(),
                thickness = 4.dp
            )
        }
        // The badge appears only when newSubOrders is non-null and non-empty; for example, three
        // new sub-orders show "3" in a circle at the top end.
        if ((viewModel.orderDetail.value)?.newSubOrders != null && (viewModel.orderDetail.value)?.newSubOrders?.size!! > 0 && text ==
            StringResUtils.getString(R.string.order_status_toConfirm)) {

            Box(
                modifier = Modifier
                    .padding(top = 4.dp, end = 4.dp)
                    .height(20.dp)
                    .widthIn(min = 20.dp)
                    .clip(CircleShape)
                    .background(AppColors.warning())
                    .align(Alignment.TopEnd),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = ((viewModel.orderDetail.value)?.newSubOrders?.size).toString(),
                    style = AppTypography.badge().copy(color = Color.White),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
/**
 * Row of two or three status tabs. The "to confirm" tab appears only for orders that are not bar
 * tabs and that have new sub-orders. Each tab sets tableCode first and then calls loadData, so the
 * reload runs for the newly chosen tab.
 */
@Composable
private fun OrderTypeTabView(model: OrderDetailViewModel) {
    Row(
        modifier = Modifier
            .height(48.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        if (!isBarTabOrder((model.orderDetail.value)) && ((model.orderDetail.value)?.newSubOrders?.isNotEmpty()).orFalse()) {
            OrderDetailTypeIndicatorTab(
                modifier = Modifier.weight(1f),
                text = stringResource(id = R.string.order_status_toConfirm),
                selected = model.tableCode.value == "to_confirm",
                model,
                onClick = {
                    model.tableCode.value = "to_confirm"
                    model.loadData()
                }
            )
        }

        OrderDetailTypeIndicatorTab(
            modifier = Modifier.weight(1f),
            text = stringResource(id = R.string.order_status_ordering),
            selected = model.tableCode.value == "ordering",
            model,
            onClick = {
                model.tableCode.value = "ordering"
                model.loadData()
            }
        )
        OrderDetailTypeIndicatorTab(
            modifier = Modifier.weight(1f),
            text = stringResource(id = R.string.order_status_ordered),
            selected = model.tableCode.value == "to_pay",
            model,
            onClick = {
                model.tableCode.value = "to_pay"
                model.loadData()
            }
        )
    }
}

/**
 * Button that copies the dish back into the cart, styled in the primary color. Its layout matches
 * CancelProductButtonView so the two split the row evenly.
 */
@Composable
internal fun RowScope.ReorderButtonView(onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .height(40.dp)
            .weight(1f)
            .clip(AppShapes.buttonShape())
            .background(AppColors2.primary())
            .padding(horizontal = 16.dp)
            .clickableSimple(){
                onClick()
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_add_to_cart),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Text(
            text = stringResource(id = R.string.order_reorder),
            modifier = Modifier.padding(start = 8.dp),
            style = AppTypography.button().copy(color = AppColors.buttonText())
        )
    }
}
