/*
 * Draws an order view for a secondary customer-facing screen. It has a header with the order
 * number or a message and an order-type badge, a scrolling list of dishes, and a bottom area with
 * fee lines and totals. Screen2Order reads OrderDetailState and chooses the list source from its
 * flags: cart items while isLoading, otherwise the order's sub-orders, using newSubOrders when
 * isRefreshing and hisSubOrders when not. Screen2OrderBottom adds the fee breakdown only when
 * neither flag is set, then Scrren2OrderFooter shows either one total row or a cash/card pair.
 * Every size passes through getScaleValue, and font sizes also pass through getScaleFontSize
 * first.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensaren.export_db.entity.modifierAddOnsNeedingList
import com.fensaren.export_db.entity.modifierAddOnsOptionList
import com.fensaren.hardware.screen2.getScaleFontSize
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getItemPrice
import com.fensaren.module_order.common.model.hasDualPrice
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import app.common.util.LocaleResolver
import app.common.util.MoneyFormatter
import app.datacache.OrderTypeLabels
import order.detail.state.OrderDetailState
import order.fee.OrderFeeData
import order.fee.OrderFeeInfoBuilder
import kotlinx.coroutines.launch

//cds部分开始
@Composable
fun CDSFeeView(name: String, cashPrice: Long, cardPrice: Long? = null) {
    // Lays out one fee line. The price row has no weight, so it is measured first, and the name
    // and the spacer then split the remaining width equally, which caps the name at half of what
    // is left.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            modifier = Modifier.weight(1f),
            text = name,
            style = TextStyle(
                color = AppColors2.textPrimary(),
                fontSize = getScaleValue(getScaleFontSize(18)).sp,
                fontWeight = FontWeight.W400,
            )
        )
        Spacer(
            modifier = Modifier.weight(1f)
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(getScaleValue(4).dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = MoneyFormatter.formatMoney(cashPrice),
                style = TextStyle(
                    color = AppColors2.textPrimary(),
                    fontSize = getScaleValue(getScaleFontSize(18)).sp,
                    fontWeight = FontWeight.W600,
                )
            )
            // With a card price the amounts read as cash "/" card, each formatted separately. With
            // null only the cash amount shows and no slash is drawn.
            cardPrice?.run {
                Text(
                    text = "/",
                    style = TextStyle(
                        color = AppColors2.textPrimary(),
                        fontSize = getScaleValue(getScaleFontSize(18)).sp,
                        fontWeight = FontWeight.W600,
                    )
                )
                Text(
                    text = MoneyFormatter.formatMoney(cardPrice),
                    style = TextStyle(
                        color = AppColors2.textPrimary(),
                        fontSize = getScaleValue(getScaleFontSize(18)).sp,
                        fontWeight = FontWeight.W600,
                    )
                )
            }
        }
    }
}

/**
 * Shows one dish. The name is in the primary colour, followed by the quantity in the accent
 * colour, for example "Burger ×2". The price is on the right, an options line follows, and a notes
 * box comes last. The options line and the notes box each appear only when their string is
 * non-empty, so an empty string adds no padding.
 */
@Composable
fun CDSOrderItemView(image: String, dishName: String, quantity: Int, dishPrice: String, ops: String, notes: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = buildAnnotatedString {
                        withStyle(
                            style = SpanStyle(
                                color = AppColors2.textPrimary(),
                                fontSize = getScaleValue(getScaleFontSize(20)).sp,
                                fontWeight = FontWeight.W600,
                            )
                        ) {
                            append(dishName)
                        }
                        withStyle(
                            style = SpanStyle(
                                color = AppColors2.accent(),
                                fontSize = getScaleValue(getScaleFontSize(20)).sp,
                                fontWeight = FontWeight.W600,
                            )
                        ) {
                            append(" ×" + quantity)
                        }
                    },
                    modifier = Modifier.weight(1f)
                )
                // The fixed scaled width of 180 keeps prices in one right-aligned column across
                // rows. The name text takes weight 1, so a long name wraps instead of pushing the
                // price aside.
                Text(
                    text = dishPrice,
                    modifier = Modifier.width(getScaleValue(180).dp),
                    textAlign = TextAlign.End,
                    style = TextStyle(
                        color = AppColors2.textPrimary(),
                        fontSize = getScaleValue(getScaleFontSize(20)).sp,
                        fontWeight = FontWeight.W600,
                    )
                )
            }
            if (ops.isNotEmpty()) {
                Text(
                    modifier = Modifier.padding(top = getScaleValue(12).dp),
                    text = ops,
                    style = TextStyle(
                        color = AppColors2.textSecondary(),
                        fontSize = getScaleValue(getScaleFontSize(18)).sp,
                        fontWeight = FontWeight.W400,
                    )
                )
            }
            if (notes.isNotEmpty()) {
                // The background is applied before the inner padding, so the card colour covers
                // the padding too. The minimum height of 40 scaled keeps short notes at a steady
                // size, and long notes are cut to one line with an ellipsis.
                Box(
                    modifier = Modifier
                        .padding(top = getScaleValue(12).dp)
                        .heightIn(min = getScaleValue(40).dp)
                        .fillMaxWidth()
                        .background(AppColors2.cardBackground(), AppShapes.cardShape())
                        .padding(horizontal = getScaleValue(12).dp, vertical = getScaleValue(9).dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    Text(
                        text = notes,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = TextStyle(
                            color = AppColors2.textPrimary(),
                            fontSize = getScaleValue(getScaleFontSize(18)).sp,
                            fontWeight = FontWeight.W400,
                        )
                    )
                }
            }
        }
    }
}

/**
 * Passes the order detail, the dialog flag and isSelectAll (as diningOptions) to
 * OrderFeeInfoBuilder, then draws each returned item as a CDSFeeView. An empty result draws
 * nothing.
 */
@Composable
fun Sceen2OrderFeeInfo(state: OrderDetailState) {
    val list = OrderFeeInfoBuilder.buildFeeItems(
        OrderFeeData(
            orderModel = state.orderDetail.value,
            isShowDialog = state.showDialog.value,
            diningOptions = state.isSelectAll.value
        )
    )

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(getScaleValue(16).dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.Start
    ) {
        list.forEach {
            CDSFeeView(it.name, it.cashPrice, it.cardPrice)
        }
    }
}
//cds部分结束

@Composable
fun Screen2Order(state: OrderDetailState, message: String? = null) {
    // The scope and the list state are remembered across recompositions. listState is shared by
    // the LazyColumn below and the scroll effect, so both act on the same scroll position.
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // The effect restarts each time selectedIndex changes, and a negative index means no scroll.
    // The scroll runs in the remembered scope rather than the effect's own coroutine, so it is not
    // cancelled when the key changes again. It stops only when this composable leaves the
    // composition.
    LaunchedEffect(state.selectedIndex) {
        if (state.selectedIndex >= 0) {
            scope.launch {
                Screen2OrderScrollEffect(listState, state)
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        //上面取号/堂食
        Row(
            modifier = Modifier
                .padding(horizontal = getScaleValue(40).dp)
                .fillMaxWidth()
                .height(getScaleValue(88).dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The order number takes precedence over the message. When both are empty nothing
            // appears left of the spacer. The label is the string resource with its spaces removed
            // and ":" appended, and the number follows after one space.
            if(state.orderNumber.isNotEmpty()){ //有取号显示取号
                Text(
                    text = stringResource(id = R.string.call_waiter_request_help_one).replace(" ", "") +":",
                    style = TextStyle(
                        color = AppColors2.textGray(),
                        fontSize = getScaleValue(32).sp,
                        fontWeight = FontWeight.W500,
                    )
                )
                Text(
                    text = " " + state.orderNumber,
                    style = TextStyle(
                        color = AppColors2.textPrimary(),
                        fontSize = getScaleValue(32).sp,
                        fontWeight = FontWeight.W600,
                    )
                )
            } else if (!message.isNullOrEmpty()) {
                Text(
                    text = message,
                    style = TextStyle(
                        color = AppColors2.textPrimary(),
                        fontSize = getScaleValue(32).sp,
                        fontWeight = FontWeight.W600,
                    )
                )
            }
            // The weighted spacer pushes the order-type badge to the right edge of the header.
            Spacer(
                modifier = Modifier.weight(1f)
            )
            val orderModel = state.orderDetail.value
            // Any bar tab info overrides the order type. The badge then shows the bar tab icon and
            // label whatever state.phone holds.
            val isBarTabOrder = (orderModel?.bar_tab_info != null)

            Row(
                modifier = Modifier
                    .border(2.dp, AppColors2.divider(), RoundedCornerShape(getScaleValue(26).dp))
                    .width(getScaleValue(172).dp)
                    .height(getScaleValue(54).dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = if (isBarTabOrder) {
                        painterResource(id = R.drawable.ic_order_type_bar_tab_grey)
                    } else {
                        // state.phone is matched as an order-type code. "dine_in" or "in-store"
                        // gets the dine-in icon, and every other value, including unknown ones,
                        // gets the takeaway icon. The label text comes separately from
                        // OrderTypeLabels.
                        when (state.phone) {
                            "dine_in", "in-store" -> {
                                painterResource(id = R.drawable.ic_cds_dine_in)
                            }

                            else -> {
                                painterResource(id = R.drawable.ic_cds_takeaway)
                            }
                        }
                    },
                    contentDescription = null,
                    modifier = Modifier
                        .size(getScaleValue(32).dp),
                    contentScale = ContentScale.Crop,
                )
                Text(
                    modifier = Modifier.padding(start = getScaleValue(8).dp),
                    text = if (isBarTabOrder) {
                        stringResource(R.string.bar_tab_bar_tab)
                    } else {
                        OrderTypeLabels.orderTypeLabel(state.phone)
                    },
                    style = TextStyle(
                        color = AppColors2.textSecondary(),
                        fontSize = getScaleValue(24).sp,
                        fontWeight = FontWeight.W500,
                    )
                )
            }
        }
        //菜品部分
        CommonDivider(color = AppColors2.divider())
        // Weight 1 lets the list fill the space between the header and the bottom area. The bottom
        // area keeps its own measured height.
        LazyColumn(
            modifier = Modifier
                .padding(horizontal = getScaleValue(40).dp, vertical = getScaleValue(24).dp)
                .weight(1f),
            state = listState,
            reverseLayout = false,
            verticalArrangement = Arrangement.spacedBy(getScaleValue(24).dp)
        ) {
            // While loading, each cart entry becomes its own lazy item. A notes item is added
            // after them only when orderStatus is non-empty.
            if (state.isLoading) {
                state.cartItems.forEach {
                    item() {
                        ShopCartItem(it)
                    }
                }
                if (state.orderStatus.isNotEmpty()) {
                    item {
                        NotesItem(state)
                    }
                }
            } else {
                // A null order detail or a null sub-order list leaves the list empty.
                val subOrders = if (state.isRefreshing) {
                    state.orderDetail.value?.newSubOrders
                } else {
                    state.orderDetail.value?.hisSubOrders
                }
                // Only dishes whose status is "normal" or "paid" are listed, and all others are
                // skipped. A sub-order's remark item follows its dishes.
                subOrders?.forEach { subOrder ->
                    subOrder.dishesItems.items?.forEach { item ->
                        if (item.status == "normal" || item.status == "paid") {
                            // Collects the option labels in a fixed order: the spec name, then
                            // every extra option value, then every extra needing value. For
                            // example, spec "Large" with option "Cheese" gives ["Large",
                            // "Cheese"].
                            val opsList = mutableListOf<String>()
                            // The spec name is left out when LocaleResolver reports it as a
                            // default label or when it is blank.
                            if (item.spec.run { !LocaleResolver.isDefaultLabel(name) && name.isNotBlank() }) {
                                opsList.add(item.spec.name)
                            }
                            item.extraOptions?.forEach { options ->
                                options.values.forEach { value ->
                                    opsList.add(value.name)
                                }
                            }
                            item.extraNeedings?.forEach { options ->
                                options.values.forEach { value ->
                                    opsList.add(value.name)
                                }
                            }

                            item(){
                                DishItem(item, opsList)
                            }
                        }
                    }
                    // A null or empty remark adds no item for this sub-order.
                    if (!subOrder.remark.isNullOrEmpty()) {
                        item {
                            SubOrderRemarkItem(subOrder)
                        }
                    }

                }
            }
        }
        //底部金额部分
        Screen2OrderBottom(state)
    }
}

/**
 * Draws a divider, then a padded column. The fee lines appear only when the state is neither
 * loading nor refreshing, while the footer is always drawn.
 */
@Composable
fun Screen2OrderBottom(state: OrderDetailState) {
    CommonDivider(color = AppColors2.divider())
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = getScaleValue(40).dp, vertical = getScaleValue(24).dp),
        verticalArrangement = Arrangement.spacedBy(getScaleValue(16).dp),
        horizontalAlignment = Alignment.Start
    ) {
        if (!state.isLoading && !state.isRefreshing) {
            Sceen2OrderFeeInfo(state)
        }
        Scrren2OrderFooter(state)
    }
}

@Composable
fun Scrren2OrderFooter(state: OrderDetailState) {

    // Each of these vals is assigned in exactly one of the three branches below, so later code
    // sees a definite value or null.
    val cashPrice: Long?
    val cardPrice: Long?

    val apisettings = state.orderDetail.value
    // This is null when the order, its fare or the fare's dual-price list is missing, and in that
    // case the middle branch cannot run.
    val dualList = apisettings?.fare?.dual_price_fare_list
    // Dual prices come from the cart when it has them and the state allows it, otherwise from the order's fare list
    if (state.cartItems.hasDualPrice() &&
        state.isEnabled) {
        // Sums each cart item's getItemPrice with false for cash and true for card. For example,
        // items priced 500/520 and 300/310 give cash 800 and card 830.
        cashPrice = state.cartItems.sumItemPrice(false)
        cardPrice = state.cartItems.sumItemPrice(true)
    }
    else if (!state.isLoading && dualList != null) {
        // The first entry of each type wins. A missing type leaves only that price null, which
        // still selects the dual layout as long as the other price is present.
        cashPrice = dualList.firstOrNull { it.type == "cash_price" }?.receivable_total
        cardPrice = dualList.firstOrNull { it.type == "card_price" }?.receivable_total
    } else {
        // With both prices null the single-total layout below is used.
        cashPrice = null
        cardPrice = null
    }
    // total is rebuilt from 0 on every composition and is only added to in the single-total
    // branch. In the dual branch it stays 0, so a null card price there shows 0.
    var total = 0L
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The dual layout is used whenever at least one price is non-null. A null cash price is
        // then drawn as 0.
        if (cashPrice == null && cardPrice == null) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The label reads as payable when showing the order's own data (neither loading
                // nor refreshing), and as a plain total otherwise.
                Text(
                    text = stringResource(
                        if (!state.isLoading && !state.isRefreshing) R.string.checkout_payable else R.string.common_total
                    ),
                    style = TextStyle(
                        color = AppColors2.textPrimary(),
                        fontSize = getScaleValue(36).sp,
                        fontWeight = FontWeight.W600,
                    )
                )
                // Branch order matters: isLoading wins over isRefreshing. Loading sums the cart's
                // getItemPrice. If not refreshing, unpaid_total is used, and total stays 0 when it
                // is null. Refreshing sums sub_total for the "normal" and "paid" dishes of
                // newSubOrders, and a missing fare counts as 0. For example, new dishes of 1200
                // and 800 give 2000.
                when {
                    state.isLoading -> {
                        state.cartItems.forEach { model ->
                            total += model.getItemPrice()
                        }
                    }

                    !state.isRefreshing -> {
                        state.orderDetail.value?.fare?.unpaid_total?.let {
                            total = it
                        }
                    }

                    else -> {
                        state.orderDetail.value?.newSubOrders?.forEach { subOrder ->
                            subOrder.dishesItems.items?.forEach { item ->
                                if (item.status == "normal" || item.status == "paid") {
                                    total += item.fare?.sub_total ?: 0L
                                }
                            }
                        }
                    }
                }
                Text(
                    text = MoneyFormatter.formatMoney(total),
                    style = TextStyle(
                        color = AppColors2.textPrimary(),
                        fontSize = getScaleValue(36).sp,
                        fontWeight = FontWeight.W600,
                    )
                )
            }
        } else {
            // Draws two cards of equal weight, 20 scaled apart, with cash on the left and card on
            // the right. Each card has a label of up to two lines and a one-line amount.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(getScaleValue(20).dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                //现金价
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .height(getScaleValue(60).dp)
                        .background(AppColors2.cardBackground(), AppShapes.cardShape())
                        .padding(horizontal = getScaleValue(16).dp),
                    horizontalArrangement = Arrangement.spacedBy(getScaleValue(24).dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        modifier = Modifier.weight(1f),
                        text = stringResource(id = R.string.print_cash_price),
                        maxLines = 2,
                        style = TextStyle(
                            color = AppColors.textTertiary(),
                            fontSize = getScaleValue(16).sp,
                            fontWeight = FontWeight.W600,
                        )
                    )
                    Text(
                        text = MoneyFormatter.formatMoney(cashPrice ?: 0L),
                        maxLines = 1,
                        style = TextStyle(
                            color = AppColors.textTertiary(),
                            fontSize = getScaleValue(28).sp,
                            fontWeight = FontWeight.W600,
                        )
                    )
                }
                //卡价
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .height(getScaleValue(60).dp)
                        .background(AppColors2.cardBackground(), AppShapes.cardShape())
                        .padding(horizontal = getScaleValue(16).dp),
                    horizontalArrangement = Arrangement.spacedBy(getScaleValue(24).dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        modifier = Modifier.weight(1f),
                        text = stringResource(id = R.string.print_card_price),
                        maxLines = 2,
                        style = TextStyle(
                            color = AppColors.textTertiary(),
                            fontSize = getScaleValue(16).sp,
                            fontWeight = FontWeight.W600,
                        )
                    )
                    Text(
                        text = MoneyFormatter.formatMoney(cardPrice ?: total),
                        maxLines = 1,
                        style = TextStyle(
                            color = AppColors.textTertiary(),
                            fontSize = getScaleValue(28).sp,
                            fontWeight = FontWeight.W600,
                        )
                    )
                }
            }
        }
    }

}

/**
 * Joins labels with " / ", first the spec names of the selected SKU indexes, then the selected
 * extra options, then the selected extra needings. For example, "Large", "Cheese", "Bacon" and "No
 * ice" become "Large / Cheese / Bacon / No ice". An empty selection returns an empty string.
 */
private fun ShopCartModel.buildOpsText(): String {
    val stringBuilder = StringBuilder()
    var hasOption = false
    // selectSkuAttributes holds indexes into sku_list. An index out of range, or a missing list or
    // spec, yields an empty name that is then skipped.
    this.selectSkuAttributes.forEach { index ->
        val text = this.dishModel.sku_list?.getOrNull(index)?.spec?.name.orEmpty()
        if (!LocaleResolver.isDefaultLabel(text) && text.isNotBlank()) {
            if (hasOption) {
                stringBuilder.append(" / ")
            }
            stringBuilder.append(text)
            hasOption = true
        }
    }
    var hasExtraOption = false
    // The map key is a group id matched against the dish's option groups, and only the inner map's
    // keys are used, as value indexes. A null inner map adds nothing. Indexes outside the group's
    // values are skipped.
    this.selectExtraOptionMap.forEach { (groupId, selectedOptions) ->
        this.dishModel.modifierAddOnsOptionList().forEach { dishOption ->
            if (dishOption.id == groupId) {
                selectedOptions?.forEach { (index, _) ->
                    dishOption.values?.getOrNull(index)?.let { value ->
                        if (!hasExtraOption && stringBuilder.isNotEmpty()) {
                            stringBuilder.append(" / ")
                        }
                        if (hasExtraOption) {
                            stringBuilder.append(" / ")
                        }
                        stringBuilder.append(value.name)
                        hasExtraOption = true
                    }
                }
            }
        }
    }
    // Needings follow the same pattern as the options above, using their own flag. Their first
    // value gets a separator only if spec names or options came before.
    var hasExtraNeeding = false
    this.selectExtraNeedingMap.forEach { (groupId, selectedNeedings) ->
        this.dishModel.modifierAddOnsNeedingList().forEach { dishNeeding ->
            if (dishNeeding.id == groupId) {
                selectedNeedings?.forEach { (index, _) ->
                    dishNeeding.values?.getOrNull(index)?.let { value ->
                        if (!hasExtraNeeding && stringBuilder.isNotEmpty()) {
                            stringBuilder.append(" / ")
                        }
                        if (hasExtraNeeding) {
                            stringBuilder.append(" / ")
                        }
                        stringBuilder.append(value.name)
                        hasExtraNeeding = true
                    }
                }
            }
        }
    }
    return stringBuilder.toString()
}

/**
 * Adds up getItemPrice for each model with the given card flag. An empty list sums to 0.
 */
fun List<ShopCartModel>.sumItemPrice(isCardPrice: Boolean): Long {
    return this.sumOf { model ->
        model.getItemPrice(isCardPrice)
    }
}
