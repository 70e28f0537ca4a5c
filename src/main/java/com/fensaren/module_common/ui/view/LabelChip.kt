/*
 * Draws a shop-cart top bar row: an order-type icon and label, then optionally a divider followed
 * by either a diner count or a hashtag hint. OrderTypeInfo lays out the row, passing the
 * order-type part to ShopCartTopBarOrderType and the count to ShopCartTopBarPeopleNumber. One
 * optional tint colours every icon and text; when it is null, text uses the theme's primary text
 * colour and icons keep their drawable colours. Every click callback is optional, and a null one
 * makes its tap do nothing.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.datacache.OrderTypeLabels
import app.util.StringResources
import theme.AppColors
import theme.AppTypography
import com.fensaren.data.shop.model.getDeliveryPlatformName
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication

/**
 * The trailing section is picked once: the people badge wins when showDivider is on and the count
 * is not 0. Otherwise a non-empty hint follows a divider, and with neither the row holds only the
 * order type.
 */
@Composable
fun OrderTypeInfo(
    orderType: String,
    peopleNumber: Int? = null,
    name: String? = null,
    label: String? = null,
    hint: String? = null,
    showName: Boolean = false,
    isTabBar: Boolean = false,
    isGiftCard: Boolean = false,
    showDivider: Boolean = false,
    tint: Color? = null,
    dividerColor: Color = AppColors.divider(),
    onClick: (() -> Unit)? = null,
    onPeopleClick: (() -> Unit)? = null,
    onTipsClick: (() -> Unit)? = null,
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        ShopCartTopBarOrderType(
            orderType = orderType,
            name = name,
            label = label,
            showName = showName,
            isTabBar = isTabBar,
            isGiftCard = isGiftCard,
            tint = tint,
            onTipsClick = onTipsClick,
            onClick = { onClick?.invoke() }
        )
        Box(contentAlignment = Alignment.CenterStart) {
            // An unknown people count still shows the badge, falling back to 1.
            if (showDivider && peopleNumber != 0) {
                CommonVerticalDivider(
                    modifier = Modifier.height(18.dp),
                    color = dividerColor
                )
                ShopCartTopBarPeopleNumber(peopleNumber ?: 1, tint) { onPeopleClick?.invoke() }
            } else {
                // Reached when showDivider is false or peopleNumber is exactly 0, so a zero count
                // with a non-empty hint shows the hint instead of a badge.
                if (!hint.isNullOrEmpty()) {
                    CommonVerticalDivider(
                        modifier = Modifier.height(18.dp),
                        color = dividerColor
                    )
                    // The hint gets a '#' prefix, so hint "VIP" displays as #VIP, wrapped to at
                    // most two lines and then ellipsized.
                    Text(
                        text = "#$hint",
                        modifier = Modifier.padding(start = 16.dp),
                        style = AppTypography.body()
                            .copy(color = tint ?: AppColors.textPrimary()),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

@Composable
fun ShopCartTopBarOrderType(
    orderType: String,
    name: String? = null,
    label: String? = null,
    showName: Boolean = false,
    isTabBar: Boolean = false,
    isGiftCard: Boolean = false,
    tint: Color? = null,
    onTipsClick: (() -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    // Tab-bar mode takes precedence over gift card, and both override orderType; an unrecognised
    // orderType gets the same dine-in icon as "in-store".
    val icon = when {
        isTabBar -> R.drawable.ic_home_order_type_bar_tab
        isGiftCard -> R.drawable.ic_home_order_type_gift_card
        else -> when (orderType) {
            "take-away" -> R.drawable.ic_home_order_type_takeaway
            "in-store" -> R.drawable.ic_home_order_type_dine_in
            "self_pick_up" -> R.drawable.ic_home_order_type_pickup
            "self_delivery" -> R.drawable.ic_home_order_type_delivery
            else -> R.drawable.ic_home_order_type_dine_in
        }
    }
    // The label source follows the same precedence as the icon. For a plain order type, if
    // getDeliveryPlatformName returns its input unchanged, the result is null and the generic
    // label below is used; any different result becomes the shown name.
    val nameText = when {
        isTabBar -> label
        isGiftCard -> StringResources.getString(R.string.gift_card)
        showName -> name
        getDeliveryPlatformName(orderType) == orderType -> null
        else -> getDeliveryPlatformName(orderType)
    }
    // The whole row, icon and label together, is one tap target with no indication effect.
    Row(
        modifier = Modifier
            .padding(start = 20.dp, end = 16.dp)
            .clickableNoIndication(id = "ShopCartTopBarOrderType") {
                onClick?.invoke()
            },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            colorFilter = tint?.let { ColorFilter.tint(it) }
        )

        // A null or empty nameText falls back: tab-bar mode shows the bar_tab_bar_tab string,
        // otherwise OrderTypeLabels supplies a label for orderType. So showName with an empty name
        // still shows the generic label, and the text is capped at 200dp wide.
        Text(
            nameText.takeIf { !it.isNullOrEmpty() }
                ?: if (isTabBar) {
                    stringResource(R.string.bar_tab_bar_tab)
                } else {
                    OrderTypeLabels.orderTypeLabel(orderType)
                },
            modifier = Modifier.widthIn(max = 200.dp),
            style = AppTypography.body()
                .copy(color = tint ?: AppColors.textPrimary()),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )

        // The tips icon appears only in tab-bar mode with a callback supplied, and its own click
        // handler sits on the icon, apart from the row's onClick.
        if (isTabBar && onTipsClick != null) {
            Image(
                painter = painterResource(R.drawable.ic_tips_enter),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickableNoIndication(id = "ShopCartTopBarOrderType") {
                        onTipsClick.invoke()
                    },
                colorFilter = tint?.let { ColorFilter.tint(it) }
            )
        }
    }
}

/**
 * Shows a people icon next to the count, drawn exactly as given by toString with no formatting or
 * bounds; the caller decides the value, such as the fallback of 1.
 */
@Composable
fun ShopCartTopBarPeopleNumber(
    peopleNumber: Int,
    tint: Color? = null,
    onClick: (() -> Unit)? = null,
) {
    Row(
        modifier = Modifier
            .padding(start = 16.dp)
            .clickableNoIndication(onClick = { onClick?.invoke() }),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_shop_cart_people_number),
            contentDescription = null,
            modifier = Modifier
                .size(24.dp),
            colorFilter = tint?.let { ColorFilter.tint(it) }
        )
        Text(
            text = peopleNumber.toString(),
            style = AppTypography.body()
                .copy(color = tint ?: AppColors.textPrimary())
        )
    }
}
