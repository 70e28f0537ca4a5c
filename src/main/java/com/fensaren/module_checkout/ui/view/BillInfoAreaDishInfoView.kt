/*
 * Renders the dish lines of a bill with Jetpack Compose. BillInfoAreaDishInfoView flattens every
 * list in the grouped map into one LazyColumn and draws a dashed timeline behind it.
 * BillInfoDishListItemView draws a single dish. It reads BillViewModel and
 * SpecialDiscountViewModel through viewModel() and derives several display values from the
 * UnpaidDishesModel and the loaded order detail: a quantity (whole or fractional share), a line
 * total, the sub-order time and the special discount. It then lays out an optional header, the
 * quantity, the title with the price, the option or gift-card text and a discount row.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.checkout.model.decimalPart
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.data.order.model.detail_v2.ext.getSelectExtraOptionsShowText
import com.fensaren.data.table.model.getInfo
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.UnpaidDishesModel
import com.fensaren.module_checkout.model.calcTotalSpecialDiscount
import com.fensaren.module_checkout.model.getSalePrice
import com.fensaren.module_checkout.model.getSpecialDiscount
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.isCardPriceUsed
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonVerticalDashDivider
import com.fensaren.module_common.ui.view.SignedAmountRow

import app.util.DateFormatter
import decimal.DecimalMath
import app.common.util.MoneyFormatter
import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import util.BooleanUtils

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import kotlin.math.roundToLong

/**
 * The map keys are never read; only the lists are used, in the map's iteration order. Each entry
 * adds its dishes as consecutive rows of a single list, so the grouping shows only through the
 * header on each group's first row.
 */
@Composable
fun BillInfoAreaDishInfoView(
    isShowSeatNumber: Boolean,
    modifier: Modifier,
    // 分类后的已点集合
    dishMap: Map<String, List<UnpaidDishesModel>>,
    // 账单状态
    billStatus: String = "",
    isSeatOrder: Boolean = false
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White),
        ) {
            // Each list adds list.size items, and each item is followed by a divider indented
            // 13dp. isShowSeatNumber is true only for index 0 of a group, and only when the
            // caller's flag is set. For a group of three dishes with the flag on, item 0 gets the
            // header and items 1 and 2 do not. isFirst receives the raw flag, so whenever the
            // header shows, isFirst is also true.
            dishMap.forEach { (_, list) ->
                items(
                    count = list.size,
                    itemContent = {
                        BillInfoDishListItemView(
                            isFirst = isShowSeatNumber,
                            isShowSeatNumber = it == 0 && isShowSeatNumber,
                            isSeatOrder = isSeatOrder,
                            unpaidDishesModel = list[it],
                            billStatus = billStatus,
                            isLarge = false,
                            onClick = {}
                        )
                        Divider(
                            color = AppColors2.divider(),
                            startIndent = 13.dp,
                        )
                    }
                )
            }
        }

        // The dash is drawn only for non-seat orders, where rows carry the time header. It starts
        // 13dp in and is 1dp wide. The 6dp time dot starts at 10.5dp, so its centre at 13.5dp sits
        // on the middle of the dash.
        if (!isSeatOrder) {
            CommonVerticalDashDivider(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 13.dp)
                    .width(1.dp)
                    .fillMaxHeight(),
                color = AppColors.timeline()
            )
        }
    }
}

/**
 * Draws one dish. The view models come from the current ViewModelStoreOwner, so every row in the
 * same owner shares the same BillViewModel and SpecialDiscountViewModel. isLarge switches to
 * larger type, drops the outer padding and disables opening the discount dish list.
 */
@Composable
fun BillInfoDishListItemView(
    isFirst: Boolean,
    isShowSeatNumber: Boolean,
    isSeatOrder: Boolean,
    unpaidDishesModel: UnpaidDishesModel,
    // 账单状态
    billStatus: String = "",
    isLarge: Boolean = false,
    onClick: () -> Unit
) {
    val billViewModel = viewModel<BillViewModel>()
    val specialDiscountViewModel = viewModel<SpecialDiscountViewModel>()
    val dishItem = unpaidDishesModel.dishesItem
    // This flag is passed to the sale price, the special discount lookup and the option text, so
    // those values follow the same card-price mode.
    val isDualPriceEnable = billViewModel.isCardPriceUsed()

    // showMore
    var isExpanded by remember {
        // This holds the maxLines of the option text: 2 when collapsed and Int.MAX_VALUE when
        // expanded. It is remembered per row and flipped by tapping that text.
        mutableStateOf(2)
    }

    // Weighed dishes get a prefix in the weight colour, shaped as "(<weight><unit>) ". The weight
    // is formatted to MoneyFormatter.weightPlaces, and a null weight is formatted as 0.0. The SPU
    // name follows in the primary style, sized by isLarge.
    val titleText = buildAnnotatedString {
        if (BooleanUtils.isTrue(dishItem.is_weight_dishes)){
            withStyle(
                style = SpanStyle(
                    color = AppColors2.weightText(),
                    fontSize = AppTypography.textLarge().fontSize,
                    fontWeight = AppTypography.textLarge().fontWeight
                )
            ) {
                append("(${
                    MoneyFormatter.formatDouble(dishItem.weight ?: 0.0, MoneyFormatter.weightPlaces)
                }${dishItem.weight_unit}) ")
            }
        }
        withStyle(
            style = SpanStyle(
                color = AppColors2.primaryText(),
                fontSize = if (isLarge) AppTypography.textLarge().fontSize else AppTypography.textMedium().fontSize,
                fontWeight = if (isLarge) AppTypography.textLarge().fontWeight else AppTypography.textMedium().fontWeight
            )
        ) {
            append(dishItem.spuName)
        }
    }

    // Finds the sub-order whose id equals the dish's subOrderId and formats its createAt as HH:mm
    // in the default locale. Plain let (not ?.let) runs even on null, so a missing order detail,
    // sub-order or createAt yields an empty string.
    val subOrderTime = billViewModel.orderDetail?.subOrders?.find {
        it.id == unpaidDishesModel.subOrderId
    }?.createAt.let {
        val locale = Locale.getDefault()
        val format = DateFormatter.getFormat("HH:mm", locale)
        if (it != null) format.format(it) else ""
    }

    // Builds the multiplier for the line total. With a special discount it reads the model's
    // specialDiscountDishShareQuantity and specialDiscountDishQuantity; otherwise it reads the
    // dish item's share_quantity and quantity. If the share has no fractional part (decimal
    // numerator 0), or there is no share, the whole quantity is used. A null decimal part goes to
    // the division instead. Fractions are divided via Float strings at 4 places in the discount
    // branch and 6 otherwise, e.g. 1/3 gives 0.3333 or 0.333333.
    val shareQuantity =
        if (unpaidDishesModel.special_discount.value != null) {
            unpaidDishesModel.specialDiscountDishShareQuantity.let { share_quantity ->
                if (share_quantity != null) {
                    if (share_quantity.decimalPart()?.numerator == 0) {
                        BigDecimal.valueOf(unpaidDishesModel.specialDiscountDishQuantity.toLong())
                    } else {
                        DecimalMath.divide(
                            BigDecimal(share_quantity.numerator.toFloat().toString()),
                            BigDecimal(share_quantity.denominator.toFloat().toString()),
                            4,
                            RoundingMode.HALF_UP
                        )
                    }
                } else {
                    BigDecimal.valueOf(unpaidDishesModel.specialDiscountDishQuantity.toLong())
                }
            }
        } else {
            if (dishItem.share_quantity != null) {
                if (dishItem.share_quantity!!.decimalPart()?.numerator == 0) BigDecimal.valueOf(dishItem.quantity.toLong())
                else DecimalMath.divide(
                    BigDecimal(dishItem.share_quantity!!.numerator.toFloat().toString()),
                    BigDecimal(dishItem.share_quantity!!.denominator.toFloat().toString()),
                    6,
                    RoundingMode.HALF_UP
                )
            } else {
                BigDecimal.valueOf(dishItem.quantity.toLong())
            }
        }

    // Repeats the same branching for display: whole shares and missing shares show the integer
    // quantity, and other shares show "numerator/denominator", e.g. "1/3".
    val quantityText =
        if (unpaidDishesModel.special_discount.value != null) {
            unpaidDishesModel.specialDiscountDishShareQuantity.let { share_quantity ->
                if (share_quantity != null) {
                    if (share_quantity.decimalPart()?.numerator == 0) {
                        "${unpaidDishesModel.specialDiscountDishQuantity}"
                    } else {
                        "${share_quantity.numerator}/${share_quantity.denominator}"
                    }
                } else {
                    unpaidDishesModel.specialDiscountDishQuantity.toString()
                }
            }
        } else {
            if (dishItem.share_quantity != null) {
                if (dishItem.share_quantity!!.decimalPart()?.numerator == 0) "${dishItem.quantity}"
                else "${dishItem.share_quantity!!.numerator}/${dishItem.share_quantity!!.denominator}"
            } else {
                "${dishItem.quantity}"
            }
        }
    // The sale price for the current price mode is multiplied by the share as a Double, then
    // rounded half-up to a Long before formatting. For example, a sale price of 900 with share
    // 0.333333 gives 299.9997, which rounds to 300.
    val totalPrice =
        MoneyFormatter.formatMoney(
            (unpaidDishesModel.getSalePrice(isDualPriceEnable = isDualPriceEnable!!) *
                    shareQuantity.toDouble()).roundToLong())
    // 特殊折扣
    val specialDiscount =
        if (billViewModel.orderDetailState().value.barTabPreAuthPaying()) {
            // During bar-tab pre-auth paying, the discount is taken from the bar tab checkout dish
            // list. It must match both the dish id and the subOrderId, so the same dish in another
            // sub-order is not picked up. If nothing matches, no discount row is shown.
            billViewModel.orderDetailState().value?.bar_tab_info?.checkout_info?.dishes_item_list?.find {
                it.id == dishItem.id && it.subOrderId == unpaidDishesModel.subOrderId
            }?.special_discount
        } else {
            // Otherwise the discount comes from the model itself, chosen for the current
            // card-price mode.
            unpaidDishesModel.getSpecialDiscount(isDualPriceEnable).value
        }


    // The whole row is the tap target and shows no ripple. onClick is called from inside a lambda,
    // so the latest callback runs.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .clickableNoIndication(
                onClick = { onClick() }
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header shows only on rows flagged for it. A seat order with isFirst gets the seat
        // banner; every other case gets the time header, including a seat order without isFirst.
        if (isShowSeatNumber) {
            // 顯示座位號
            if (isSeatOrder && isFirst) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(AppColors.seatHeaderBackground())
                        .padding(start = 20.dp, top = 10.dp, bottom = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The label is the localized seat prefix, a space and the dish's seat_number,
                    // concatenated as is.
                    Text(
                        stringResource(R.string.seat_order_seat) + " " + dishItem.seat_number,
                        style = AppTypography.seatLabel().copy(
                            color = AppColors2.seatLabelText()
                        )
                    )
                }
            } else {
                // 顯示時間
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(30.dp)
                        .padding(start = 10.5.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Bottom
                ) {
                    // The dot uses the same timeline colour as the dashed divider, so the time
                    // marks appear as points on that line. An empty time string leaves only the
                    // dot.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            modifier = Modifier
                                .size(6.dp)
                                .background(AppColors.timeline(), CircleShape)
                        )
                        Text(
                            text = subOrderTime,
                            style = AppTypography.textMedium().copy(
                                color = AppColors2.timeText()
                            )
                        )
                    }
                }
            }
        }

        // Large mode removes the 20dp/10dp padding and narrows the gap between quantity and text
        // from 12dp to 4dp.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (isLarge) Modifier else Modifier.padding(
                        start = 20.dp,
                        end = 20.dp,
                        top = 10.dp,
                        bottom = 10.dp
                    )),
            horizontalArrangement = Arrangement.spacedBy(if (isLarge) 4.dp else 12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The fixed height and minimum width keep short quantities such as "2" in an aligned
            // column. Wider text such as "1/3" can still grow the box.
            Box(
                modifier = Modifier
                    .height(if (isLarge) 16.dp else 20.dp)
                    .widthIn(min = if (isLarge) 18.dp else 20.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    quantityText,
                    style = if (isLarge) AppTypography.textLarge().copy(
                        color = AppColors2.primaryText()
                    ) else AppTypography.textRegular().copy(
                        color = AppColors2.primaryText()
                    )
                )
            }

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(if (isLarge) 4.dp else 6.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weight makes the title take the remaining width, so the price stays at
                    // the right edge. Long titles are cut with an ellipsis after two lines.
                    Text(
                        text = titleText,
                        modifier = Modifier.weight(1f),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = if (isLarge) AppTypography.textLarge().copy(
                            color = AppColors2.primaryText()
                        ) else AppTypography.textRegular().copy(
                            color = AppColors2.primaryText()
                        )
                    )
                    Text(
                        totalPrice, style = if (isLarge) AppTypography.textLarge().copy(
                            color = AppColors2.primaryText()
                        ) else AppTypography.textRegular().copy(
                            color = AppColors2.primaryText()
                        )
                    )
                }

                // The option text depends on both the model's own dualPriceEnable and the
                // bill-level card-price flag.
                val dishOptionsList = dishItem.getSelectExtraOptionsShowText(unpaidDishesModel.dualPriceEnable, isDualPriceEnable = isDualPriceEnable)
                val giftCardInfo = dishItem.gift_card_info

                // Options are hidden for gift-card items, whose info text replaces them. Tapping
                // toggles between two lines and unlimited lines; any other collapsed value would
                // also expand.
                if (dishOptionsList.isNotEmpty() && giftCardInfo == null) {
                    Text(
                        dishOptionsList,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickableNoIndication(onClick = {
                                isExpanded = if (isExpanded == 2) Int.MAX_VALUE else 2
                            }),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = isExpanded,
                        style = if (isLarge) AppTypography.captionLarge().copy(
                            color = AppColors.secondaryText()
                        ) else AppTypography.caption().copy(
                            color = AppColors.secondaryText()
                        )
                    )
                }

                // Gift-card details are always limited to two lines and have no expand toggle.
                if (giftCardInfo != null) {
                    Text(
                        giftCardInfo.getInfo(),
                        Modifier.fillMaxWidth(),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = if (isLarge) AppTypography.captionLarge().copy(
                            color = AppColors.secondaryText()
                        ) else AppTypography.caption().copy(
                            color = AppColors.secondaryText()
                        )
                    )
                }

                // The tax setting decides which amount is shown: totalAmount when dish prices
                // include tax, amount otherwise.
                if (specialDiscount != null) {
                    val isInclusiveTax = BooleanUtils.isTrue(billViewModel.taxSettings().isDishesInclusiveTax())
                    // In pre-auth bar-tab paying, the row shows the checkout-info amount and has
                    // no click action.
                    if (billViewModel.orderDetailState().value.barTabPreAuthPaying()){
                        SignedAmountRow(
                            modifier = Modifier.fillMaxWidth(),
                            label = stringResource(R.string.pay_discount_name, specialDiscount.name),
                            color = AppColors.secondaryText(),
                            value = if (isInclusiveTax) specialDiscount.totalAmount else specialDiscount.amount,
                            symbol = "-",
                            doOnClick = null
                        )
                    }else{
                        // discountValue holds the discount's stored amount, used only once the
                        // bill is paid.
                        val discountValue = if (isInclusiveTax) specialDiscount.totalAmount else specialDiscount.amount
                        val label = stringResource(R.string.pay_discount_name, specialDiscount.name)
                        // Tapping opens the special discount dish list for this one dish, but only
                        // when the bill status is "created" and the row is not large.
                        val doOnClick: (() -> Unit)? =
                            if (billStatus == "created" && !isLarge) { { specialDiscountViewModel.showDishList(listOf(unpaidDishesModel)) } } else null

                        // Paid bills show the stored discount and are never clickable. Any other
                        // status recalculates the discount from a single-item list using the tax
                        // setting and a fresh card-price check. A leading "-" is shown in every
                        // case.
                        SignedAmountRow(
                            modifier = Modifier.fillMaxWidth(),
                            label = label,
                            color = AppColors.secondaryText(),
                            value = if (billStatus == "paid") discountValue
                                    else listOf(unpaidDishesModel).calcTotalSpecialDiscount(
                                            isInclusiveTax = isInclusiveTax,
                                            isDualPriceEnable = billViewModel.isCardPriceUsed()
                                        ),
                            symbol = "-",
                            doOnClick = if (billStatus == "paid") null else doOnClick
                        )
                    }
                }
            }
        }
    }
}
