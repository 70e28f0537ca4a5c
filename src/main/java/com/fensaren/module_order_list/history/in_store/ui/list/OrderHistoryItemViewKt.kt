/*
 * Draws one row of the in-store order history list: a horizontally scrolling strip of fixed-width
 * columns, then a fixed "more" icon, with a tap sending the row index to one of two detail view
 * models. The row reads the detail index held by both view models to decide its highlight, and a
 * tap writes its own index back, so selection moves from the click into state shared with other
 * rows. orderStatusTag draws the coloured status pill and getOrderTypeIcon chooses the type icon;
 * both are called from the row. Rows given the same ScrollState scroll their columns together.
 */
package com.fensaren.module_order_list.history.in_store.ui.list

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
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.module_order_list.R
import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import dimens.OrderListDimens
import localization.localizeFilterValue
import localization.localizePaymentRecords
import ordertype.orderTypeLabel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import app.util.AmountFormatter
import app.util.DateFormatter

@Composable
fun orderHistoryItemView(
	orderModelItem: OrderItemModel,
	index: Int,
	scrollState: ScrollState
) {
	// Both view models come from the nearest ViewModelStoreOwner, so each row under that owner
	// reads and writes the same instances.
	val detailViewModel = viewModel<OrderDetailViewModel>()
	val deliveryOrderDetailViewModel = viewModel<DeliveryOrderDetailViewModel>()
	val startPadding = 16.dp
	// Even indices (0, 2, 4…) stay transparent and odd ones get the alternate shade, which gives
	// the list its stripes.
	val isSingleIndex = index % 2 == 0
	// A row is highlighted when either view model holds its index, because a tap may have stored
	// it in either one.
	val isSelected = detailViewModel.detailIndexState.value == index ||
		deliveryOrderDetailViewModel.detailIndexState.value == index

	// Selection is checked first, so a selected odd row shows the selected colour, not the stripe.
	val bgColor = when {
		isSelected -> AppColors.selectedRowBackground()
		isSingleIndex -> Color.Transparent
		else -> AppColors.alternateRowBackground()
	}

	val contentColor =
		if (isSelected) AppColors.selectedContentColor() else AppColors.defaultContentColor()
	val textStyle = AppTypography.defaultTextStyle()
	Row(
		modifier = Modifier
			.height(60.dp)
			.background(bgColor)
			.padding(start = startPadding)
			.clickableNoIndication {
				// Delivery and online orders open the delivery detail, the rest the in-store detail
				if ((orderModelItem.order_type == "self_delivery" && orderModelItem.origin != "merchant")
					|| listOf("applet", "online_ordering").contains(orderModelItem.origin)) {
					// For example, type "self_delivery" with origin "merchant" fails the first
					// test and, unless the origin is "applet" or "online_ordering", goes to the
					// in-store branch.
					deliveryOrderDetailViewModel.setDetailIndex(index)
				} else {
					detailViewModel.setDetailIndex(index)
					val tableName = orderModelItem.table_num
					val pickUpCode = orderModelItem.pick_up_code
					// Builds the detail header: table "A3" with pick-up code "12" gives "A3(#12)",
					// no table gives "#12", and neither gives an empty string.
					val origin = buildString {
						if (tableName.isNullOrBlank()) {
							if (!pickUpCode.isNullOrBlank()) {
								append("#").append(pickUpCode)
							}
						} else {
							append(tableName)
							if (!pickUpCode.isNullOrBlank()) {
								append("(#").append(pickUpCode).append(")")
							}
						}
					}
					// Only the in-store branch sets this text; the delivery branch leaves it
					// unchanged.
					detailViewModel.orderStatusText.value = origin
				}
			},
		horizontalArrangement = Arrangement.Start,
		verticalAlignment = Alignment.Top
	) {
		// weight(1f) gives the scrolling columns only the width left after the 56dp icon box, so
		// the icon always stays visible.
		Row(
			modifier = Modifier
				.weight(1f)
				.fillMaxHeight()
				.horizontalScroll(scrollState),
			horizontalArrangement = Arrangement.Start,
			verticalAlignment = Alignment.CenterVertically
		) {

			// Shows a 1-based position: index 0 displays "1".
			Text(
				modifier = Modifier.width(OrderListDimens.columnWidth(0)),
				color = contentColor,
				style = textStyle,
				text = "${index + 1}",
			)

			Text(
				modifier = Modifier.width(OrderListDimens.columnWidth(1)),
				color = contentColor,
				style = textStyle,
				text = DateFormatter.format(orderModelItem.update_at, "MM-dd HH:mm"),
			)

			val barTabName = orderModelItem.bar_tab_name
			val tableName = orderModelItem.table_num
			val pickUpCode = orderModelItem.pick_up_code
			// Same label as the tap handler, except a non-empty bar tab name replaces the table
			// and pick-up text.
			val origin = buildString {
				if (barTabName.isNullOrEmpty()) {
					if (tableName.isNullOrBlank()) {
						if (!pickUpCode.isNullOrBlank()) {
							append("#").append(pickUpCode)
						}
					} else {
						append(tableName)
						if (!pickUpCode.isNullOrBlank()) {
							append("(#").append(pickUpCode).append(")")
						}
					}
				} else {
					append(barTabName)
				}
			}

			// Long labels wrap to two lines and are then cut off with an ellipsis.
			Text(
				modifier = Modifier.width(OrderListDimens.columnWidth(2)),
				color = contentColor,
				text = origin,
				maxLines = 2,
				overflow = TextOverflow.Ellipsis,
				style = textStyle
			)

			Row(
				modifier = Modifier.width(OrderListDimens.columnWidth(3)),
				horizontalArrangement = Arrangement.spacedBy(10.dp),
				verticalAlignment = Alignment.Top
			) {
				// is_gift_card can be null; comparing with true treats null as not a gift card.
				val isGiftCardItem = orderModelItem.is_gift_card == true
				Image(
					painter = painterResource(getOrderTypeIcon(orderModelItem.order_type, isGiftCardItem)),
					contentDescription = null,
					modifier = Modifier.width(24.dp).height(24.dp),
					colorFilter = ColorFilter.tint(contentColor)
				)

				Text(
					color = contentColor,
					text = orderTypeLabel(orderModelItem.order_type, isGiftCard = isGiftCardItem),
					style = textStyle
				)
			}

			Row(
				modifier = Modifier.width(OrderListDimens.columnWidth(4)),
				horizontalArrangement = Arrangement.Start,
				verticalAlignment = Alignment.CenterVertically
			) {
				orderStatusTag(orderModelItem.status)
			}

			Row(
				modifier = Modifier.width(OrderListDimens.columnWidth(5)),
				horizontalArrangement = Arrangement.Start,
				verticalAlignment = Alignment.CenterVertically
			) {
				// Online orders show the total without tips
				val tips = orderModelItem.total_price - (orderModelItem.tips?.total_tips ?: 0L)
				// The value named tips is the total with tips removed: total 1500 with tips of 200
				// gives 1300, and missing tips subtract 0.
				val finalPrice = if (orderModelItem.origin == "online_ordering") {
					tips
				} else {
					orderModelItem.total_price
				}
				Text(
					color = contentColor,
					text = AmountFormatter.format(finalPrice),
					style = textStyle
				)
			}

			// When a payment record list is present it is localized record by record; otherwise
			// the payment method and channels are localized as a filter value.
			Text(
				modifier = Modifier.width(OrderListDimens.columnWidth(6)),
				color = contentColor,
				text = orderModelItem.payment_record_list
					?.let { records ->
						localizePaymentRecords(
							orderModelItem.payment_method,
							records
						)
					}
					?: localizeFilterValue(
						FilterType.PaymentMethod,
						orderModelItem.payment_method,
						orderModelItem.pay_channels
					),
				style = textStyle
			)

			// A missing staff name shows as a dash.
			Text(
				modifier = Modifier.width(OrderListDimens.columnWidth(7)),
				textAlign = TextAlign.Start,
				color = contentColor,
				text = orderModelItem.last_checkout_shift_staff ?: "——",
				style = textStyle
			)
		}

		// This box sits outside the scrolling row, so it does not move when the columns scroll.
		Box(
			modifier = Modifier
				.width(56.dp)
				.fillMaxHeight(),
			contentAlignment = Alignment.Center
		) {
			Image(
				painter = painterResource(id = R.drawable.ic_order_list_more),
				contentDescription = null,
				modifier = Modifier.width(24.dp).height(24.dp)
			)
		}
	}
}

@Composable
fun orderStatusTag(
	status: String
) {
	// Only "PAID" and "REFUNDED" have their own colours; every other status uses the default
	// colour.
	val color = when {
		status == "PAID" -> AppColors.paidStatusColor()
		status == "REFUNDED" -> AppColors.refundedStatusColor()
		else -> AppColors.defaultStatusColor()
	}

	// "PAID" is localized under the key "completed", while other statuses are passed to
	// localization unchanged.
	val shortStatus = when {
		status == "PAID" -> "completed"
		else -> status
	}

	Box(
		Modifier
			.height(28.dp)
			.clip(AppShapes.tagShape())
			.background(color),
		Alignment.Center
	) {
		// The white text relies on the coloured pill behind it for contrast.
		Text(
			modifier = Modifier.padding(horizontal = 12.dp),
			fontSize = 14.sp,
			color = Color.White,
			text = localizeFilterValue(FilterType.Status, shortStatus)
		)
	}
}

/**
 * The gift card flag overrides the order type. Both delivery types share one icon, and any unknown
 * type falls back to the dine-in icon.
 */
@Composable
fun getOrderTypeIcon(orderType: String, isGiftCard: Boolean = false): Int {
	return when {
		isGiftCard -> R.drawable.ic_home_order_type_gift_card
		else -> when (orderType) {
			"in-store" -> R.drawable.ic_order_dine_in
			"take-away" -> R.drawable.ic_order_takeaway
			"self_pick_up" -> R.drawable.ic_order_pickup
			"self_delivery" -> R.drawable.ic_order_delivery
			"merchant-delivered" -> R.drawable.ic_order_delivery
			else -> R.drawable.ic_order_dine_in
		}
	}
}
