/*
 * Composable pieces that draw one product line of a delivery order detail, plus an order-level
 * note. ProductItem is the entry point: it builds one text style, struck through when the item is
 * canceled, and shows the quantity, optional weight, name and total on the first row. Below that
 * it stacks the spec line, gift card, special discount, remark, tags and ready marker. Each helper
 * returns early and emits nothing when its input is empty or its flag is off, so the caller can
 * invoke all of them unconditionally. A canceled item is covered by a mask sized to the item's
 * measured height.
 */
package com.fensaren.module_delivery.common.ui.order_detail

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.data.checkout.model.simplified
import com.fensaren.data.table.model.GiftCardInfoModel
import com.fensaren.data.table.model.getInfo
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.model.DishesItemVO
import com.fensaren.module_common.R as CommonR

import app.common.util.MoneyFormatter

import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

import util.BooleanUtils

import java.util.Locale

// Returns an empty string when the value is a localized "default" label.
fun stripDefaultName(value: String): String {
    // The value is lowercased with Locale.ROOT before lookup, so each entry must be stored in
    // lowercase. Only a whole-string match counts, and a non-matching value is returned with its
    // original case.
    val defaults = listOf("默认", "default", "bawaan", "ค่าเริ่มต้น", "varsayılan", "mặc định")
    return if (defaults.contains(value.lowercase(Locale.ROOT))) "" else value
}

/**
 * Shows the item count, either as a 24dp badge or as plain text. Text is W500 in both modes and
 * only its color changes.
 */
@Composable
fun ProductNum(
    num: Int,
    shareQuantity: ShareQuantity?,
    style: TextStyle,
    isHighlight: Boolean = false
) {
    // A share quantity, when present, wins over num. After simplified(), a numerator that is an
    // exact multiple of the denominator prints as a whole number, so 6 over 3 gives "3", while 3
    // over 4 stays "3/4".
    val numStr = if (shareQuantity != null) {
        val q = shareQuantity.simplified()
        if (q.numerator % q.denominator == 0) (q.numerator / q.denominator).toString() else "${q.numerator}/${q.denominator}"
    } else {
        num.toString()
    }

    // In highlight mode the text is forced to white on the badge background. Otherwise it uses the
    // primary text color.
    if (isHighlight) {
        Box(
            modifier = Modifier
                .size(24.dp)
                .background(AppColors.badgeBackground(), AppShapes.badgeShape()),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = numStr,
                style = style.copy(color = Color.White, fontWeight = FontWeight.W500)
            )
        }
    } else {
        Text(
            text = numStr,
            style = style.copy(color = AppColors.textPrimary(), fontWeight = FontWeight.W500)
        )
    }
}

/**
 * Tag row with takeaway on the left and open price on the right. Emits nothing when both flags are
 * false, so no 6dp top padding is added.
 */
@Composable
fun ProductTag(showTakeaway: Boolean, showOpenPrice: Boolean) {
    if (!showTakeaway && !showOpenPrice) return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        if (showTakeaway) TakeawayTag()
        // The empty weighted box takes all free width. This keeps the open-price tag at the far
        // end even when the takeaway tag is absent.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
        }
        if (showOpenPrice) OpenPriceTag()
    }
}

@Composable
fun TakeawayTag() {
    Box(
        modifier = Modifier
            .clip(AppShapes.tagShape())
            .background(AppColors.takeawayBackground()),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = stringResource(CommonR.string.print_takeaway),
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            color = AppColors.accent()
        )
    }
}

@Composable
fun OpenPriceTag() {
    Box(
        modifier = Modifier
            .clip(AppShapes.tagShape())
            .background(AppColors.openPriceBackground()),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = stringResource(CommonR.string.common_open_price),
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            color = AppColors.openPriceText()
        )
    }
}

/**
 * Marks a finished item. The Spacer is emitted into the caller's layout ahead of the row, adding a
 * 4dp gap above it.
 */
@Composable
fun ProductReadyTag(showReady: Boolean) {
    if (!showReady) return
    Spacer(modifier = Modifier.height(4.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        Image(
            painter = painterResource(id = CommonR.drawable.ic_food_ready),
            contentDescription = null,
            modifier = Modifier
                .width(16.dp)
                .height(16.dp)
        )
        Text(
            text = stringResource(id = R.string.delivery_order_type_ready),
            modifier = Modifier.padding(start = 4.dp),
            style = AppTypography.caption().copy(color = AppColors.accent())
        )
    }
}

/**
 * Item remark. A null or empty remark renders nothing, but a string of only spaces still draws the
 * shaded box.
 */
@Composable
fun ProductRemark(remark: String?) {
    if (remark.isNullOrEmpty()) return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp)
            .background(AppColors.remarkBackground(), AppShapes.tagShape())
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(text = remark, style = AppTypography.body().copy(color = AppColors.textSecondary(), fontSize = 20.sp))
    }
}

@Composable
fun GiftCard(model: GiftCardInfoModel, style: TextStyle) {
    Row(
        modifier = Modifier.padding(top = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(text = model.getInfo(), style = style.copy(color = AppColors.textSecondary()))
    }
}

/**
 * Discount line with the name on the left and the amount on the right.
 */
@Composable
fun ProductDiscount(name: String, amount: String, width: Dp = 298.dp) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp)
            .background(AppColors.remarkBackground(), AppShapes.tagShape())
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // The name is capped at width, defaulting to 298dp, so a long name wraps instead of
        // pushing the amount out of the row.
        Text(
            text = name,
            modifier = Modifier.widthIn(max = width),
            style = AppTypography.body().copy(color = AppColors.textSecondary(), fontSize = 20.sp)
        )
        // The amount is kept to one line with a 16dp gap from the name.
        Text(
            text = amount,
            style = AppTypography.body().copy(color = AppColors.textSecondary(), fontSize = 20.sp),
            modifier = Modifier.padding(start = 16.dp),
            maxLines = 1
        )
    }
}

/**
 * Builds the secondary spec line from the item's flags and options in a fixed order: duty-free
 * label, SKU name, extra option names, then priced extras. The entries are joined with a spaced
 * slash.
 */
@Composable
fun ProductSpec(productItem: DishesItemVO, style: TextStyle) {
    val specList = ArrayList<String>()
    // The duty-free label needs both isInclusiveTax and isTaxFree to be true. BooleanUtils.isTrue
    // is used on each flag.
    if (BooleanUtils.isTrue(productItem.isInclusiveTax) && BooleanUtils.isTrue(productItem.isTaxFree)) {
        specList.add(stringResource(id = CommonR.string.common_duty_free))
    }
    if (productItem.skuId != null) {
        val skuName = productItem.skuName
        // The SKU name is considered only when skuId is set. It is dropped when it is a localized
        // default label, and otherwise added unchanged.
        if (skuName != null && stripDefaultName(skuName).isNotEmpty()) specList.add(skuName)
    }
    productItem.extraOptions?.forEach { extra ->
        if (extra.values.isNullOrEmpty()) return@forEach
        extra.values.forEach { v ->
            v.name?.let { specList.add(it) }
        }
    }
    productItem.extraNeeding?.forEach { extra ->
        if (extra.values.isNullOrEmpty()) return@forEach
        extra.values.forEach { v ->
            var priceStr = "${v.name} (${MoneyFormatter.format(v.price)})"
            // The quantity suffix appears only above 1. A quantity of 3 appends " x 3", while 1 or
            // null shows the name and price alone.
            if (v.quantity != null && v.quantity.toInt() > 1) priceStr += " x ${v.quantity}"
            specList.add(priceStr)
        }
    }
    // With no entries, nothing is emitted, including the 6dp top padding.
    if (specList.isEmpty()) return
    Row(modifier = Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Text(text = specList.joinToString("   /   "), style = style.copy(color = AppColors.textSecondary()))
    }
}

/**
 * Full product line. nameWidth caps the name so the total keeps room, and discountWidth is passed
 * through to ProductDiscount.
 */
@Composable
fun ProductItem(
    productItem: DishesItemVO,
    isHighlight: Boolean = false,
    nameWidth: Dp = 304.dp,
    discountWidth: Dp = 298.dp
) {
    // This shared style carries the line-through for canceled items into the number, weight, name,
    // total, spec and gift card text. The discount and remark use their own styles and are not
    // struck through.
    val contentStyle = AppTypography.body().copy(
        fontSize = 20.sp,
        textDecoration = if (productItem.isCanceled) TextDecoration.LineThrough else TextDecoration.None
    )
    // Min intrinsic height gives the Box a definite height equal to its content. The cancel mask's
    // fillMaxHeight then covers exactly the item.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            ProductNum(productItem.quantity, productItem.shareQuantity, contentStyle, isHighlight = isHighlight)
            // When the badge is shown, the column is shifted down 2dp relative to the 24dp badge.
            Column(
                modifier = Modifier.padding(start = 12.dp, top = if (isHighlight) 2.dp else 0.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Weighted dishes get a prefix built by plain concatenation, so weight 1.5
                    // with unit kg shows "(1.5kg)" before the name.
                    if (BooleanUtils.isTrue(productItem.isWeightDishes)) {
                        Text(
                            text = "(${productItem.weight}${productItem.weightUnit})",
                            style = contentStyle.copy(color = AppColors2.weightText(), fontWeight = FontWeight.W500)
                        )
                    }
                    Text(
                        text = productItem.name.toString(),
                        modifier = Modifier.widthIn(max = nameWidth),
                        style = contentStyle.copy(color = AppColors.textPrimary(), fontWeight = FontWeight.W500)
                    )
                    // The total takes the remaining width after the name, aligned to the end on a
                    // single line.
                    Text(
                        text = MoneyFormatter.formatMoney(productItem.dishesTotal),
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 12.dp),
                        textAlign = TextAlign.End,
                        maxLines = 1,
                        style = contentStyle.copy(color = AppColors.textPrimary(), fontWeight = FontWeight.W500)
                    )
                }
                ProductSpec(productItem = productItem, style = contentStyle)
                // The gift card line appears only when the item carries gift card info.
                productItem.giftCardInfoModel?.let {
                    GiftCard(
                        it,
                        contentStyle
                    )
                }
                // The special discount amount is formatted with a "-" sign before it is passed on.
                productItem.specialDiscount?.let {
                    ProductDiscount(
                        it.name,
                        MoneyFormatter.formatWithSign(it.amount, sign = "-"),
                        discountWidth
                    )
                }
                ProductRemark(productItem.remark)
                // The takeaway tag is suppressed for gift card items even when isTakeaway is true.
                ProductTag(
                    showTakeaway = BooleanUtils.isTrue(productItem.isTakeaway) && productItem.giftCardInfoModel == null,
                    showOpenPrice = BooleanUtils.isTrue(productItem.isOpenPrice)
                )
                // Canceled items never show the ready marker, even when completed.
                ProductReadyTag(showReady = !productItem.isCanceled && BooleanUtils.isTrue(productItem.isCompleted))
            }
        }
        // The mask is declared after the row inside the same Box, so it is drawn on top of the
        // item's content.
        if (productItem.isCanceled) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .background(AppColors2.canceledMask())
            )
        }
    }
}

/**
 * Order-level note, prefixed with the localized notes label and a colon. Null or empty notes
 * render nothing.
 */
@Composable
fun ProductWholeRemark(remark: String?) {
    if (remark.isNullOrEmpty()) return
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppShapes.tagShape())
            .background(AppColors.remarkBackground()),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = stringResource(id = CommonR.string.common_notes) + ": ${remark}",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            style = AppTypography.body().copy(color = AppColors.textPrimary(), fontSize = 20.sp)
        )
    }
}
