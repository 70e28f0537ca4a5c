/*
 * Draws one row of the third-party order history list in Compose. The row reads the selected index
 * from a shared DeliveryOrderDetailViewModel to pick its colours, and writes its own index back
 * when clicked. Seven cells, sized by getItemSize(0) to getItemSize(6), sit in an inner Row that
 * scrolls with the ScrollState the caller passes in. A caller that passes one ScrollState to every
 * row keeps the columns lined up as they scroll. A fixed 56dp box with the "more" icon stays
 * outside the scrolled area, and MealNumberView and OrderStatusTag draw two of the cells.
 */
package com.fensaren.module_order_list.history.third_party.ui.list

import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.NewOnlineOrderItemModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_order_list.R
import com.fensaren.module_delivery.R as DeliveryR
import theme.bodyTextStyle
import theme.defaultTagColor
import theme.main_green
import theme.main_red
import theme.oddRow
import theme.primaryText
import theme.secondText
import theme.selectedRow
import theme.tagShape
import ui.sizes.getItemSize
import status.toStatusLabel
import filter.localizeFilterValue
import app.common.util.MoneyFormatter
import app.util.DateFormatter
import extensions.orFalse
import platform.deliveryPlatforms

@Composable
fun MealNumberView(text: String, isBooking: Boolean, modifier: Modifier, color: Color) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = text.ifBlank { "-" },
            style = bodyTextStyle.copy(color = color)
        )
    }
}

@Composable
fun OrderStatusTag(status: String) {
    // The status must equal "completed" exactly to get green, while any status containing
    // "cancelled" gets red; every other status uses the default tag colour.
    val bgColor = when {
        status == "completed" -> main_green
        status.contains("cancelled") -> main_red
        else -> defaultTagColor
    }

    Box(
        modifier = Modifier
            .height(28.dp)
            .clip(tagShape)
            .background(bgColor),
        contentAlignment = Alignment.Center
    ) {
        // The raw status goes through toStatusLabel and is then localized as a FilterType.Status
        // value, so the tag shows localized text rather than the raw status string.
        Text(
            text = localizeFilterValue(
                FilterType.Status,
                toStatusLabel(status)
            ),
            modifier = Modifier.padding(horizontal = 12.dp),
            color = Color.White,
            fontSize = 14.sp
        )
    }
}

@Composable
fun ThirdPartyHistoryItemView(
    onlineListItem: NewOnlineOrderItemModel,
    index: Int,
    scrollState: ScrollState
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so rows under
    // the same owner share one selection index.
    val deliveryOrderDetailViewModel: DeliveryOrderDetailViewModel =
        viewModel<DeliveryOrderDetailViewModel>()
    // Index 0 and 2 give a transparent background and index 1 and 3 give oddRow, so rows
    // alternate; a selected row uses selectedRow instead of either.
    val isOdd = index % 2 == 0
    val isSelected = deliveryOrderDetailViewModel.detailIndexState.value == index

    val backgroundColor = when {
        isSelected -> selectedRow
        isOdd -> Color.Transparent
        else -> oddRow
    }
    // Selected rows use primaryText and all others use secondText, and every text cell below uses
    // this colour.
    val textColor = if (isSelected) {
        primaryText
    } else {
        secondText
    }
    val typo = bodyTextStyle
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .height(60.dp)
            .background(backgroundColor)
            .padding(start = 16.dp)
            .clickableNoIndication {
                // Storing this row's index changes detailIndexState, which is what the isSelected
                // check above compares against.
                deliveryOrderDetailViewModel.setDetailIndex(index)
            }
    ) {

        // weight(1f) gives the scrolled cells whatever width is left after the fixed 56dp box at
        // the end of the row.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.weight(1f).fillMaxHeight().horizontalScroll(scrollState)
        ) {


//        -- cell1 序号
            Text(
                text = (index + 1).toString(),
                modifier = Modifier.width(getItemSize(0)),
                color = textColor,
                style = typo
            )
            // -- cell2 日期时间
            Text(
                text = if ((onlineListItem.times?.create_at ?: 0L) > 0) {
                    // A null or zero create_at shows "-"; a positive timestamp is shown as
                    // month-day and hour:minute, for example "03-07 14:05".
                    DateFormatter.format(
                        onlineListItem.times?.create_at ?: 0L, "MM-dd HH:mm"
                    )
                } else {
                    "-"
                },
                modifier = Modifier.width(getItemSize(1)),
                color = textColor,
                style = typo
            )
            // A meal number of "12" becomes "#12", and a null or blank one becomes "-". Cash on
            // delivery then appends "(COD)", giving "#12(COD)" or "-(COD)".
            var mealText = if (!onlineListItem.meal_number.isNullOrBlank()) {
                "#${onlineListItem.meal_number}"
            } else {
                "-"
            }
            if (onlineListItem.payment_method == "cash_on_delivery") {
                mealText += "(COD)"
            }

            MealNumberView(
                mealText,
                onlineListItem.flags?.is_booking_order.orFalse(),
                Modifier.width(getItemSize(2)),
                textColor
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.width(getItemSize(3))
            ) {
                // Only a non-blank string icon gets the image-processing query appended, so
                // "icon.png" becomes "icon.png?x-oss-process=style/type_5". Any other value is
                // passed on unchanged.
                var imageData: Any? = onlineListItem.platform_icon
                // 字符串地址追加 OSS 图片处理样式
                if (imageData is String && imageData.isNotBlank()) {
                    imageData = "$imageData?x-oss-process=style/type_5"
                    LogUtils.i(imageData)
                }
                // The data is wrapped in an ImageRequest built with the current context before it
                // is handed to the painter.
                imageData = ImageRequest.Builder(LocalContext.current)
                    .data(imageData)
                    .build()
                // Placeholder, error and fallback are all null, so the 24dp slot stays empty while
                // the image loads or when it fails.
                val painter = rememberAsyncImagePainter(
                    model = imageData,
                    placeholder = null,
                    error = null,
                    fallback = null,
                    filterQuality = FilterQuality.High
                )
                Image(
                    painter = painter,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                )
                // Platforms listed by deliveryPlatforms() get a suffix in parentheses, self
                // pick-up when delivery_method is "self_pick_up" and delivery otherwise; other
                // platforms show only their name.
                val text= if (onlineListItem.platform in deliveryPlatforms()) {
                    "${onlineListItem.platform_name} (${
                        if (onlineListItem.delivery_method == "self_pick_up") {
                            stringResource(DeliveryR.string.print_self_pick_up)
                        } else {
                            stringResource(DeliveryR.string.print_delivery)
                        }
                    })"
                } else {
                    "${onlineListItem.platform_name}"
                }
                Text(
                    text = text,
                    color = textColor,
                    textAlign = TextAlign.Start,
                    style=typo
                )
            }

            //状态
            Box(
                modifier = Modifier.width(getItemSize(4)),
                contentAlignment = Alignment.TopStart
            ) {
                // The fixed-width box keeps the variable-width tag aligned to the start of its
                // column.
                OrderStatusTag(onlineListItem.status)
            }
            // A missing fare or amount_display is passed to formatMoney as 0.
            Text(
                text = MoneyFormatter.formatMoney(onlineListItem.fare?.amount_display ?: 0L),
                modifier = Modifier.width(getItemSize(5)),
                color = textColor,
                style = typo
            )
            // The last column always shows "--".
            Text(
                text = "--",
                modifier = Modifier.width(getItemSize(6)),
                color = textColor,
                textAlign = TextAlign.Start,
                style = typo
            )
        }//end row

        // This box lies outside the scrolled Row, so the more icon stays in place while the cells
        // scroll.
        Box(
            modifier = Modifier.width(56.dp).fillMaxHeight(),
            contentAlignment = Alignment.Center
        ) {

            Image(
                painterResource(R.drawable.ic_order_list_more),
                modifier = Modifier.size(24.dp),
                contentDescription = null
            )
        }
    }
}
