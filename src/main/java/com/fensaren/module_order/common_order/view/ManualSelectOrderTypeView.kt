/*
 * Draws the order-type header and a dialog for picking a delivery platform, both driven by
 * CommonOrderViewModel. The header reads orderType, isReady(), selectedDeliveryPlatformState and
 * deliveryPlatforms to decide which label and icon to show. Tapping the header flips a local
 * showDiningOptions flag, which opens NewCommonDialog. Picking a row in the dialog clears that
 * flag and passes the item to selectDeliveryPlatform, and the header then recomposes from the new
 * selection.
 */
package com.fensaren.module_order.common_order.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.compose.rememberAsyncImagePainter

import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.shop.model.getDeliveryPlatformName
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonLazyColumnScrollbar
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_order.R
import com.fensaren.module_order.common_order.CommonOrderViewModel

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
 fun ManualSelectOrderTypeView(
    viewModel: CommonOrderViewModel,
) {
    // Before the view model is ready, any type other than "self_delivery" is shown as it is. In
    // every other case the selected platform's name wins, and a null selection falls back to
    // orderType.
    val orderType = if (!viewModel.isReady() && viewModel.orderType != "self_delivery") {
        viewModel.orderType
    } else {
        viewModel.selectedDeliveryPlatformState.value?.platform ?: viewModel.orderType
    }

    // A remote logo is only considered when the view model is ready or the type is
    // "self_delivery". Every other branch yields "", which sends the row to the local drawable.
    val deliveryLogo = if (
        viewModel.isReady() ||
        viewModel.orderType == "self_delivery"
    ) {
        // A null selection also passes this check, because null differs from "self_delivery". Its
        // null icon URL then becomes "".
        if (viewModel.selectedDeliveryPlatformState.value?.platform != "self_delivery") {
            viewModel.selectedDeliveryPlatformState.value?.platform_icon_url ?: ""
        } else {
            ""
        }
    } else {
        ""
    }

    // Any other value falls through to the dine-in drawable, for example a platform name taken
    // from the selection.
    val orderTypeResId = when (orderType) {
        "in-store" -> {
            R.drawable.ic_home_order_type_dine_in
        }

        "self_pick_up" -> {
            R.drawable.ic_home_order_type_pickup
        }

        "take-away" -> {
            R.drawable.ic_home_order_type_takeaway
        }

        "self_delivery" -> {
            R.drawable.ic_home_order_type_delivery
        }

        else -> R.drawable.ic_home_order_type_dine_in
    }

    // This local flag is the only thing that opens or closes the dialog below; the header toggles
    // it and the dialog handlers reset it to false.
    val showDiningOptions = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxHeight()
            .padding(start = 20.dp, end = 10.dp)
            .clickableNoIndication {
                // With one platform or none, taps do nothing, so the dialog can only open when
                // there is a real choice.
                if (viewModel.deliveryPlatforms.size > 1) {
                    showDiningOptions.value = !showDiningOptions.value
                }
            },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When the logo is non-empty, the remote image replaces the order-type drawable.
        if (deliveryLogo.isNotEmpty()) {
            val deliveryDefaultResId = R.drawable.ic_delivery_deafult
            // A whitespace-only logo passes the non-empty check but not this one, so it is used
            // as-is with no query suffix.
            val deliveryUrl = if (deliveryLogo.isNotBlank()) {
                "$deliveryLogo?x-oss-process=style/type_5".apply {
                    // Logs the final URL, including the suffix, at info level.
                    LogUtils.i(this)
                }
            } else deliveryLogo
            // The default drawable is shown as the placeholder while the image loads.
            Image(
                painter = rememberAsyncImagePainter(
                    model = deliveryUrl,
                    placeholder = painterResource(id = deliveryDefaultResId),
                    filterQuality = FilterQuality.High
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clip(AppShapes.orderTypeIconShape())
            )
        } else {
            Image(
                painter = painterResource(id = orderTypeResId),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
        }
        // The label uses the same resolved orderType as the icon, cut to one line within 126dp.
        Text(
            text = getDeliveryPlatformName(orderType),
            modifier = Modifier.widthIn(max = 126.dp),
            style = AppTypography.nameStyle().copy(
                color = AppColors.textPrimary(),
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        // The down arrow appears under the same size rule as the click handler, so it only shows
        // when a tap can open the dialog.
        if (viewModel.deliveryPlatforms.size > 1) {
            Image(
                painter = painterResource(id = R.drawable.ic_delivery_arrow_down),
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
        }

        Spacer(modifier = Modifier.weight(1F))
    }

    // Remembered outside the dialog, so the scroll position stays the same when the dialog is
    // reopened.
    val lazyListState = rememberLazyListState()
    NewCommonDialog(
        show = showDiningOptions.value,
        title = stringResource(R.string.dining_options),
        horizontalPadding = 28,
        arrangement = NewButtonArrangement.None,
        showClose = true,
        onConfirm = {
            showDiningOptions.value = false
        },
        onDismiss = {
            showDiningOptions.value = false
        }
    ) {
        CommonLazyColumnScrollbar(
            lazyListState = lazyListState,
            modifier = Modifier.heightIn(max = 400.dp),
            thumbThickness = 6.dp,
            padding = 4.dp,
            selectedColor = AppColors.primary(),
            unselectedColor = AppColors.primary(),
            enabled = (viewModel.deliveryPlatforms.size > 7)
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 400.dp),
                state = lazyListState,
                verticalArrangement = Arrangement.spacedBy(0.dp)
            ) {
                itemsIndexed(viewModel.deliveryPlatforms) { index, item ->
                    val isSelect = index == viewModel.deliveryPlatforms.indexOf(viewModel.selectedDeliveryPlatformState.value)
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .clickableNoIndication {
                                // The dialog is closed before the selection changes, so the header
                                // recomposes with the new platform.
                                showDiningOptions.value = false
                                viewModel.selectDeliveryPlatform(item)
                            }
                    ) {
                        Row(
                            modifier = Modifier.fillMaxSize(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Only the selected row's icon is tinted; unselected icons keep their
                            // own colours.
                            Image(
                                painter = painterResource(id = if (isSelect) R.drawable.ic_select_item else R.drawable.ic_unselect_item),
                                contentDescription = null,
                                modifier = Modifier.size(24.dp),
                                colorFilter = if (isSelect) ColorFilter.tint(color = AppColors.iconTint()) else null
                            )

                            Text(
                                text = getDeliveryPlatformName(item.platform),
                                style = AppTypography.itemText().copy(
                                    color = AppColors.itemText()
                                ),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )

                            Spacer(modifier = Modifier.weight(1F))
                        }
                    }
                }
            }
        }
    }
}
