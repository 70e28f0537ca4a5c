/*
 * Draws a bill on a scaled secondary screen: a header with the table and pick-up code and the
 * order type, a scrolling list of dishes, and a fee breakdown with totals below it. Screen2Bill
 * reads orderDetail and billOrder from Screen2State and passes both, with cashPrice and cardPrice,
 * to Screen2BillBottom, which appears only when both values are present. Screen2BillBottom asks
 * isCardPriceSelected once and uses that flag to pick the card or cash variant of every fee line,
 * each drawn by CDSFeeView. TotalPriceView shows cash and card totals side by side. All sizes pass
 * through getScaleValue, and text sizes also pass through getScaleFontSize.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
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

import com.fensaren.data.checkout.fee.model.getNameV2
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.getRate
import com.fensaren.hardware.screen2.getScaleFontSize
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.calcSubtotal
import com.fensaren.module_checkout.model.getDiscountPrice
import com.fensaren.module_checkout.model.getGratuity
import com.fensaren.module_checkout.model.getPackageFeeByPriceType
import com.fensaren.module_checkout.model.getRoundDownPrice
import com.fensaren.module_checkout.model.getServiceFee
import com.fensaren.module_checkout.model.getTemporaryChargeList
import com.fensaren.module_checkout.model.getTipsAmount
import com.fensaren.module_checkout.model.getUnpaidAdditionalCostList
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.isCardPriceSelected
import com.fensaren.module_common.ui.view.CommonDivider

import extensions.isTrue
import fee.FeeLabels
import app.common.util.MoneyFormatter
import app.payment.PayChannelFormatter
import app.util.StringResources
import theme.AppColors2
import theme.AppShapes

import kotlin.math.abs

/**
 * One dish row. The name and the count share a wrapping text on the left, and the price sits in a
 * fixed-width column on the right. The options, special-discount and notes lines appear only when
 * their strings are non-empty, so an item without them stays one line tall. For example, dishName
 * "Soup" and dishCount "2" render as "Soup ×2", with the count in the accent colour.
 */
@Composable
fun CDSBillItemView(
    image: String,
    dishName: String,
    dishCount: String,
    dishPrice: String,
    ops: String,
    notes: String,
    specialName:String,
    specialDiscount: String
) {

    // Vertical padding gives each dish its spacing; the divider between dishes comes from the
    // list, not from this row.
    Row(
        modifier = Modifier
            .padding(top = getScaleValue(20).dp, bottom = getScaleValue(18).dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {

        // weight(1f) gives the column all of the row's width, so the optional lines below can span
        // under the price column too.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) lets the name take whatever width the fixed price column leaves, so
                // long names wrap instead of pushing the price out of view.
                Text(
                    modifier = Modifier.weight(1f),
                    text = buildAnnotatedString {
                        withStyle(
                            style = SpanStyle(
                                color = AppColors2.primaryText,
                                fontSize = getScaleValue(getScaleFontSize(20)).sp,
                                fontWeight = FontWeight.W600
                            )
                        ) {
                            append(dishName)
                        }
                        withStyle(
                            style = SpanStyle(
                                color =  AppColors2.accentText,
                                fontSize = getScaleValue(getScaleFontSize(20)).sp,
                                fontWeight = FontWeight.W600
                            )
                        ) {
                            // The count is appended as a second span with a leading space and "×",
                            // so it wraps together with the name as one paragraph.
                            append(" ×" + dishCount)
                        }
                    },
                )
                // The fixed width of 180 scaled dp with end alignment lines up price right edges
                // across all dish rows, whatever the name length.
                Text(
                    text = dishPrice,
                    modifier = Modifier.width(getScaleValue(180).dp),
                    style = TextStyle(
                        color =  AppColors2.primaryText,
                        fontSize = getScaleValue(getScaleFontSize(24)).sp,
                        fontWeight = FontWeight.W600
                    ),
                    textAlign = TextAlign.End
                )
            }
            if (ops.isNotEmpty()) {
                Text(
                    text = ops,
                    modifier = Modifier.padding(top = getScaleValue(10).dp),
                    style = TextStyle(
                        color =  AppColors2.secondaryText,
                        fontSize = getScaleValue(getScaleFontSize(20)).sp,
                        fontWeight = FontWeight.W400
                    )
                )
            }
            // This line depends only on specialDiscount. When a discount is present, specialName
            // is shown even if it is empty, but a name without a discount is never shown.
            if (specialDiscount.isNotEmpty()){

                // SpaceBetween puts the special name at the left edge and its discount at the
                // right edge of the full width.
                Row (  modifier = Modifier
                    .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically){
                    Text(
                        text = specialName,
                        modifier = Modifier.padding(top = getScaleValue(10).dp),
                        style = TextStyle(
                            color =  AppColors2.secondaryText,
                            fontSize = getScaleValue(getScaleFontSize(20)).sp,
                            fontWeight = FontWeight.W400
                        )
                    )
                    Text(
                        text = specialDiscount,
                        modifier = Modifier.padding(top = getScaleValue(10).dp),
                        style = TextStyle(
                            color =  AppColors2.secondaryText,
                            fontSize = getScaleValue(getScaleFontSize(20)).sp,
                            fontWeight = FontWeight.W400
                        )
                    )
                }

            }
            if (notes.isNotEmpty()) {
                // The modifier order matters. The first padding sits outside the background as a
                // gap above the box, and the last padding sits inside it around the text. heightIn
                // sets a 40 scaled dp minimum, so a short note still gets a full pill.
                Box(
                    modifier = Modifier
                        .padding(top = getScaleValue(10).dp)
                        .heightIn(getScaleValue(40).dp)
                        .fillMaxWidth()
                        .background(AppColors2.cardBackground, RoundedCornerShape(getScaleValue(4).dp))
                        .padding(
                            horizontal = getScaleValue(12).dp,
                            vertical = getScaleValue(6).dp
                        ),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // A note is held to one line and cut with an ellipsis, so a long note never
                    // grows the row.
                    Text(
                        text = notes,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = TextStyle(
                            color =  AppColors2.primaryText,
                            fontSize = getScaleValue(getScaleFontSize(20)).sp,
                            fontWeight = FontWeight.W400,
                        )
                    )
                }
            }
        }


    }

}

/**
 * One label and amount line of the fee breakdown. The label takes the remaining width and can
 * wrap, and the amount stays at its natural width on the right in a heavier weight. Every fee line
 * in Screen2BillBottom is drawn through this, so changing it restyles the whole breakdown.
 */
@Composable
fun CDSFeeView(name: String, fee: String) {

    // padding(x, y) here means 40 scaled dp horizontally and none vertically; spacing between
    // lines comes from the caller's spacers.
    Row(
        modifier = Modifier
            .padding(getScaleValue(40).dp, 0.dp)
            .fillMaxWidth()
            .wrapContentWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = name,
            modifier = Modifier.weight(1f),
            style = TextStyle(
                color =  AppColors2.primaryText,
                fontSize = getScaleValue(getScaleFontSize(20)).sp,
                fontWeight = FontWeight.W400
            )
        )
        Text(
            text = fee,
            style = TextStyle(
                color =  AppColors2.primaryText,
                fontSize = getScaleValue(getScaleFontSize(20)).sp,
                fontWeight = FontWeight.W600
            )
        )
    }
}

/**
 * Full-screen bill layout. The header row has a fixed height and the dish list takes the leftover
 * height, so the bottom breakdown stays pinned below the list however many dishes there are.
 * cashPrice and cardPrice are not used here and are passed through unchanged to the bottom
 * section.
 */
@Composable
fun Screen2Bill(billViewModel: BillViewModel, state: Screen2State, cashPrice: Long, cardPrice: Long) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = getScaleValue(40).dp)
                .fillMaxWidth()
                .height(getScaleValue(88).dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Table number followed by the pick-up code, e.g. "12/#34" or "#34"
            var num = ""
            // The table number is added only when it is present and non-empty, so a null table or
            // an empty table_num leaves num empty.
            state.orderDetail.value?.table?.table_num?.let {
                if (it.isNotEmpty()) {
                    num += it
                }
            }
            // The "/" separator is used only when a table number was already added. If there is
            // neither a table number nor a pick-up code, num stays "" and only the label is shown.
            state.orderDetail.value?.pickUpCode?.let {
                if (it.isNotEmpty()) {
                    num += (if (num.isNotEmpty()) "/#" else "#") + state.orderDetail.value?.pickUpCode
                }
            }
            // All spaces are stripped from the resource text before the colon is appended, so a
            // label such as "Meal No" would render as "MealNo:".
            val mealNumber = stringResource(id = R.string.delivery_list_meal_number).replace(" ", "") + ":"
            Text(
                text = mealNumber,
                style = TextStyle(
                    color =  AppColors2.titleText,
                    fontSize = getScaleValue(32).sp,
                    fontWeight = FontWeight.W500
                )
            )
            Text(
                text = num,
                style = TextStyle(
                    color =  AppColors2.primaryText,
                    fontSize = getScaleValue(32).sp,
                    fontWeight = FontWeight.W500
                )
            )
            // The weighted spacer takes up the free width, pushing the order-type badge to the
            // right edge of the header.
            Spacer(modifier = Modifier.weight(1f))
            // A fixed-size outlined pill of 172 by 54 scaled dp holds the order-type icon and
            // label, centred inside it.
            Row(
                modifier = Modifier
                    .border(
                        width = 2.dp,
                        color = AppColors2.dividerColor,
                        shape = RoundedCornerShape(getScaleValue(26).dp)
                    )
                    .width(getScaleValue(172).dp)
                    .height(getScaleValue(54).dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only orderType "in-store" picks the dine-in icon; any other value, including a
                // null order detail, falls back to takeaway.
                Image(
                    painter = painterResource(
                        if (state.orderDetail.value?.orderType == "in-store") R.drawable.ic_cds_dine_in
                        else R.drawable.ic_cds_takeaway
                    ),
                    contentDescription = null,
                    modifier = Modifier.size(getScaleValue(32).dp),
                    contentScale = ContentScale.Crop
                )
                // The same test as the icon chooses the label, so the icon and the text always
                // agree.
                Text(
                    text = stringResource(
                        id = if (state.orderDetail.value?.orderType == "in-store") R.string.print_dine_in
                        else R.string.print_takeaway
                    ),
                    modifier = Modifier.padding(start = getScaleValue(8).dp),
                    style = TextStyle(
                        color =  AppColors2.secondaryText,
                        fontSize = getScaleValue(24).sp,
                        fontWeight = FontWeight.W500
                    )
                )
            }
        }
        CommonDivider(color =  AppColors2.dividerColor)
        // weight(1f) makes the list fill the height between the header divider and the bottom
        // section and scroll inside it.
        LazyColumn(
            modifier = Modifier
                .padding(start = getScaleValue(40).dp, end = getScaleValue(40).dp)
                .weight(1f),
        ) {
            // Each dish adds two lazy items, its row and then a divider, so a divider also follows
            // the last dish. A null billOrder or a null dishList leaves the list empty.
            state.billOrder.value?.let { billOrderModel ->
                billOrderModel.dishList?.forEach { item ->
                    item {
                        BillDishItemContent(billViewModel, item, state)
                    }
                    item {
                        TestDividerComposable()
                    }
                }
            }
        }
        // The breakdown needs both models; while either is still null, nothing is drawn under the
        // list.
        state.billOrder.value?.let {
            state.orderDetail.value?.let { orderDetail ->
                Screen2BillBottom(
                    billViewModel,
                    orderDetail,
                    it,
                    cashPrice,
                    cardPrice,
                )
            }
        }
    }
}

/**
 * Emits the breakdown in a fixed order: subtotal, tax-inclusive amount, discount, coupon, service
 * fee, gratuity, packing fee, additional costs, temporary charges, taxes, tax exemptions, tips and
 * round-down. After a divider come the totals. Each optional line carries its own 8 scaled dp
 * spacer in front of it, so gaps appear only between lines that are actually shown.
 */
@Composable
fun Screen2BillBottom(billViewModel: BillViewModel, orderDetail: OrderDetailModel, item: BillOrderModel, cashPrice: Long, cardPrice: Long) {
    // The card-or-cash choice is read once and passed to every getter below, so all lines on
    // screen come from the same price variant.
    val isCard = isCardPriceSelected(billViewModel)

    // The subtotal is always shown, even when it is zero.
    CDSFeeView(
        name = stringResource(id = R.string.print_report_sub_total),
        fee = MoneyFormatter.format(item.calcSubtotal(isCard))
    )
    // The second call passes true to calcSubtotal and is shown only when the model reports dishes
    // as tax-inclusive.
    if (item.isDishesInclusiveTax().isTrue()) {
        Spacer(modifier = Modifier.height(getScaleValue(8).dp))
        CDSFeeView(
            name = stringResource(id = R.string.new_fee_product_amount),
            fee = MoneyFormatter.format(item.calcSubtotal(isCard, true))
        )
    }
    // Only positive discounts are listed, so inside this branch the prefix below comes out as "-".
    // For example, a discount of 500 shows as "-" followed by the formatted 500.
    if (item.getDiscountPrice(isCard).value > 0) {
        Spacer(modifier = Modifier.height(getScaleValue(8).dp))
        val priceInfo =
            if (item.getDiscountPrice(isCard).value > 0) "-" else "+"
        CDSFeeView(
            name = stringResource(id = R.string.pay_order_discount),
            fee = priceInfo + MoneyFormatter.format(item.getDiscountPrice(
                isCard
            ).value)
        )
    }
    // A line appears whenever a coupon is selected, whatever its amount. The label comes from the
    // view model, and the amount comes from selectUserCouponPrice with a "-" prefix.
    item.selectUserCoupon?.value?.let { coupon ->
        Spacer(modifier = Modifier.height(getScaleValue(8).dp))
        val couponName = billViewModel.couponDisplayName(coupon)
        CDSFeeView(
            name = couponName,
            fee = "-" + MoneyFormatter.format(item.selectUserCouponPrice.value)
        )
    }
    if (item.getServiceFee(isCard).value > 0) {
        Spacer(modifier = Modifier.height(getScaleValue(8).dp))
        // The tax rate and name come from the order's unpaid service fee; when they are absent,
        // empty strings are passed and the taxable flag and config come from paymentConfig.
        val service_fee = orderDetail.payment?.offline_payment?.unpaid_service_fee?.tax
        CDSFeeView(
            FeeLabels.serviceFeeLabel(
                billViewModel.paymentConfig.value?.service_fee?.is_taxable.isTrue(),
                service_fee?.rate ?: "",
                service_fee?.name ?: "",
                billViewModel.paymentConfig.value?.service_fee,
            ),
            MoneyFormatter.format(item.getServiceFee(isCard).value)
        )
    }
    if (item.getGratuity(isCard).value > 0) {
        val billModel = item.bill
        // The rate text is appended directly after the gratuity label with no separator, and it is
        // empty when the bill has no gratuity calculation method.
        val gratuityRate = billModel?.fare?.gratuity?.cal_method?.getRate() ?: ""
        Spacer(modifier = Modifier.height(getScaleValue(8).dp))
        CDSFeeView(
            name = stringResource(id = R.string.new_print_gratuity_amount)+gratuityRate,
            fee = MoneyFormatter.format(item.getGratuity(isCard).value)
        )
    }
    // This getter returns a plain number, unlike the others here that are read through .value.
    if (item.getPackageFeeByPriceType(isCard) > 0) {
        Spacer(modifier = Modifier.height(getScaleValue(8).dp))
        CDSFeeView(
            name = stringResource(id = R.string.print_packing_fee),
            fee = MoneyFormatter.format(item.getPackageFeeByPriceType(isCard))
        )
    }

    // Each unpaid additional cost becomes its own line; entries with a zero or negative amount are
    // skipped.
    item.getUnpaidAdditionalCostList(isCard).forEach { unpaidAdditionalCostModel ->
        if (unpaidAdditionalCostModel.amount.value > 0) {
            Spacer(modifier = Modifier.height(getScaleValue(8).dp))
            CDSFeeView(
                name = FeeLabels.additionalCostLabel(
                    unpaidAdditionalCostModel.name.value,
                    null,
                ),
                fee = MoneyFormatter.format(unpaidAdditionalCostModel.amount.value)
            )
        }
    }

    // Temporary charges follow the same rule: one line each, and only when the amount is positive.
    item.getTemporaryChargeList(isCard).forEach { temporaryChargeModel ->
        if (temporaryChargeModel.amount > 0) {
            Spacer(modifier = Modifier.height(getScaleValue(8).dp))
            CDSFeeView(
                name = temporaryChargeModel.name,
                fee = MoneyFormatter.format(temporaryChargeModel.amount)
            )
        }
    }

    // When per-tax entries exist, each gets a line, including zero amounts. A null entry shows an
    // empty name and 0. Otherwise the else branch shows one combined dish-tax line.
    if (item.calcTaxModelList.isNotEmpty().isTrue()) {
        item.calcTaxModelList.forEach { taxModel ->
            val taxName = taxModel?.getNameV2() ?: ""
            val taxAmount = if (isCard) {
                taxModel?.cardTaxAmount ?: 0L
            } else {
                taxModel?.taxAmount ?: 0L
            }
            Spacer(modifier = Modifier.height(getScaleValue(8).dp))
            CDSFeeView(name = taxName, fee = MoneyFormatter.format(taxAmount))
        }
    } else {
        // The combined tax is shown only when the chosen variant is positive.
        val price = if (isCard) {
            item.dishTaxCard.value
        } else {
            item.dishTax.value
        }
        if (price > 0) {
            Spacer(modifier = Modifier.height(getScaleValue(8).dp))
            // A null or blank dishTaxName falls back to the generic tax string.
            CDSFeeView(
                name = item.dishTaxName.takeIf { it.isNullOrBlank().not() } ?: stringResource(
                    id = R.string.common_tax
                ),
                fee = MoneyFormatter.format(price)
            )
        }
    }

    // Every exemption is listed with a "-" prefix, even when its amount is missing, in which case
    // it shows as "-" and a formatted 0.
    item.billExemptFeeList.forEach { exemptFeeModel ->
        val name = StringResources.formatResource(
            R.string.common_tax_exempt,
            exemptFeeModel.name ?: ""
        )
        // Missing card or cash amounts default to 0 rather than hiding the line.
        val amount = if (isCard) {
            exemptFeeModel.cardAmount ?: 0L
        } else {
            exemptFeeModel.amount ?: 0L
        }
        Spacer(modifier = Modifier.height(getScaleValue(8).dp))
        CDSFeeView(name = name, fee = "-" + MoneyFormatter.format(amount))
    }

    // Tips are listed only when positive for the chosen variant.
    if (item.getTipsAmount(isCard).value > 0) {
        Spacer(modifier = Modifier.height(getScaleValue(8).dp))
        CDSFeeView(
            name = stringResource(id = R.string.tips_xiaofei),
            fee = MoneyFormatter.format(item.getTipsAmount((isCard)).value)
        )
    }
    if (abs(item.getRoundDownPrice(isCard).value) > 0) {
        // A positive round-down is subtracted from the total
        val symbol =
            if (item.getRoundDownPrice(isCard).value > 0) "-" else "+"
        Spacer(modifier = Modifier.height(getScaleValue(8).dp))
        CDSFeeView(
            name = stringResource(
                id = R.string.checkout_round_down
            ),
            fee = symbol + MoneyFormatter.format(abs(
                item.getRoundDownPrice((isCard)).value
            ))
        )
    }
    // The divider separates the fee breakdown from the totals area.
    Spacer(modifier = Modifier.height(getScaleValue(8).dp))
    CommonDivider(color =  AppColors2.dividerColor)
    // A cardPrice of zero gives a single total row showing only cashPrice. Any non-zero cardPrice
    // gives side-by-side cash and card totals.
    if (cardPrice == 0L) {
        Row(
            modifier = Modifier
                .padding(horizontal = getScaleValue(40).dp)
                .fillMaxWidth()
                .height(getScaleValue(88).dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {

            val user = billViewModel.currentUser()
            // The left label of the single total row is the current user's formatted country, not
            // a fixed "Total" string.
            val countryName = PayChannelFormatter.formatCountry(user?.country)
            Text(
                text = countryName,
                style = TextStyle(
                    color =  AppColors2.primaryText,
                    fontSize = getScaleValue(36).sp,
                    fontWeight = FontWeight.W600
                )
            )

            Text(
                text = MoneyFormatter.format(cashPrice),
                style = TextStyle(
                    color =  AppColors2.primaryText,
                    fontSize = getScaleValue(36).sp,
                    fontWeight = FontWeight.W600
                )
            )

        }
    } else {
        // The side-by-side layout uses 24 scaled dp side padding instead of 40, with a 16 scaled
        // dp gap between the two boxes.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = getScaleValue(24).dp, top = getScaleValue(16).dp, end = getScaleValue(24).dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            TotalPriceView(stringResource(id = R.string.cds_cash_price), cashPrice)
            Spacer(modifier = Modifier.width(getScaleValue(16).dp))
            TotalPriceView(stringResource(id = R.string.cds_card_price), cardPrice)
        }
    }
}

/**
 * One total box. The RowScope receiver is what allows weight(1f), so the two boxes in the same row
 * split its width equally. The label and amount sit at opposite ends on the shared background
 * shape.
 */
@Composable
fun RowScope.TotalPriceView(label: String, amount: Long) {
    Row(
        modifier = Modifier
            .height(getScaleValue(60).dp)
            .weight(1f)
            .background(AppColors2.totalBarBackground, AppShapes.totalBar)
            .padding(horizontal = getScaleValue(16).dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            fontSize = getScaleValue(14).sp,
            fontWeight = FontWeight.W600
        )
        Text(
            text = MoneyFormatter.format(amount),
            fontSize = getScaleValue(20).sp,
            fontWeight = FontWeight.W600
        )
    }
}
