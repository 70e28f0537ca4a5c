/*
 * Draws a fixed 60dp header bar for order screens, with a title at the start, an optional seat
 * chip in the middle and optional action icons at the end. All three sit layered in one Box, each
 * placed by its own alignment. Taps do not navigate directly: they set flags on the shared
 * OrderBaseViewModel (paymentDialogShown, extraPanelVisible) or call its openSearch(). The two
 * overloads at the bottom only map their parameters onto seatNumber and showActions of the main
 * function.
 */
package com.fensaren.module_order.common_order.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import app.ui.button.DrawableIconButton

/**
 * A null seatNumber leaves out the seat chip entirely. A showActions of false leaves the end Row
 * in place but empty, so the title and chip keep their positions.
 */
@Composable
fun CommonOrderHeaderView(
    viewModel: OrderBaseViewModel, seatNumber: Int? = null, showActions: Boolean = true
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp),
    ) {
        // The Box is the Row's only child, so weight(1f) makes it span the full width. Its
        // children overlap rather than flow. The title and actions use explicit align calls, and
        // only the chip falls back to the centered contentAlignment. Padding is applied on the
        // start side only, so the icons reach the right edge.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxSize()
                .background(AppColors.background())
                .padding(start = 20.dp),
            contentAlignment = Alignment.Center,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .align(Alignment.CenterStart),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.navigator_menu),
                    style = AppTypography.titleMedium().copy(color = AppColors.textPrimary())
                )
            }
            // The chip shows for any non-null value, including 0.
            seatNumber?.let {
                Row(
                    modifier = Modifier
                        .height(40.dp)
                        .clip(AppShapes.chip())
                        .background(AppColors.primary())
                        .padding(horizontal = 20.dp)
                        .clickableNoIndication {
                            // Tapping the chip only sets this flag to true; nothing in this view
                            // sets it back to false.
                            viewModel.paymentDialogShown.value = true
                        },
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The label is built by string concatenation. For seatNumber 5 it reads "<seat
                    // text> 5 <ordering text>... ", including the trailing space.
                    Text(
                        stringResource(
                            R.string.seat_order_seat
                        ) + " " + seatNumber + " " + stringResource(
                            R.string.order_status_ordering
                        ) + "... ",
                        style = AppTypography.bodyLarge().copy(color = AppColors.textPrimary())
                    )
                    // The drop-down arrow is decorative, so it gets no content description.
                    Image(
                        painter = painterResource(R.drawable.ic_home_drop_down),
                        contentDescription = null
                    )
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .align(Alignment.CenterEnd),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (showActions) {
                    // The test tag lets UI tests locate the search button.
                    DrawableIconButton(icon = R.drawable.ic_home_search, 0, Modifier.testTag("order_search")) {
                        viewModel.openSearch()
                    }
                    DrawableIconButton(icon = R.drawable.ic_home_setting, 0) {
                        // The settings icon shows the extra panel by setting this shared flag to
                        // true.
                        viewModel.extraPanelVisible.value = true
                    }
                }
            }
        }
    }
}

/** The order header with the order's diners as its seat count ([orderInfo] is the order shown). */
@Composable
fun CommonOrderHeaderView(viewModel: OrderBaseViewModel, diningNumber: Int?, orderInfo: Any?) =
    CommonOrderHeaderView(viewModel = viewModel, seatNumber = diningNumber)

/** The order detail's header: the table order's diners; the status actions only off gift card orders. */
@Composable
fun CommonOrderHeaderView(viewModel: OrderBaseViewModel, tableOrderCount: Int?, showTopStatusBar: Boolean, unit: Unit = Unit) =
    CommonOrderHeaderView(viewModel = viewModel, seatNumber = tableOrderCount, showActions = showTopStatusBar)
