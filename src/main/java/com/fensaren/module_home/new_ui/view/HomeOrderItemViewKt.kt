/*
 * Draws one ongoing-order card for the home screen. HomeOrderItemView picks a background color
 * from the order's kind and makes the card clickable. Inside, it stacks OrderTypeView, a header
 * with the icon, the type label and the table, bar tab or pickup code, above OrderContentView.
 * That white panel shows dish and diner counts, the price, the status text, who ordered, the
 * elapsed time and an urge badge. OrderContentView gets HomeViewModel to decide whether diner
 * counts appear. It finds the status text through a strategy chosen from ShopUtil's flow setting.
 * The other composables are small icon-plus-text rows used by the panel.
 */
package com.fensaren.module_home.new_ui.view

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.rememberAsyncImagePainter
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.model.OngoingOrderItemModel
import com.fensaren.data.order.model.isBarTab
import com.fensaren.data.order.model.isGiftCard
import com.fensaren.data.order.model.isOrderPaid
import com.fensaren.module_common.ext.combinedClickWithEffect
import com.fensaren.module_common.model.hasOutOfDeliverySubOrder
import com.fensaren.module_common.model.mapOrderStatusModel
import com.fensaren.module_common.orderStatus.OrderMode
import com.fensaren.module_home.R
import com.fensaren.module_home.new_ui.HomeViewModel
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ext.BooleanUtils
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.datacache.OrderTypeLabels
import order.status.OrderStatusStrategyProvider
import orderstatus.toLabel

@Composable
fun HomeOrderItemView(
    model: OngoingOrderItemModel,
    onClick: (OngoingOrderItemModel) -> Unit,       // 单击
    onDoubleClick: (OngoingOrderItemModel) -> Unit, // 双击
) {
    // The click lambdas read currentModel instead of model, so a lambda built in an earlier
    // composition still passes the latest model when it runs.
    val currentModel by rememberUpdatedState(model)
    // Bar tab and gift card are checked before the order_type strings, so they win even when
    // order_type is also set. Any other type, "self_delivery" included, gets the default color.
    val bgColor = when {
        isBarTab(model) -> AppColors.barTabColor()
        isGiftCard(model) -> AppColors.giftCardColor()
        model.order_type == "in-store" -> AppColors.inStoreColor()
        model.order_type == "take-away" -> AppColors.takeAwayColor()
        model.order_type == "self_pick_up" -> AppColors.selfPickUpColor()
        else -> AppColors.defaultOrderColor()
    }
    // The card height is fixed at 184dp, and the Column inside splits that height between the
    // header and the content panel.
    Box(
        modifier = Modifier
            .height(184.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // clip comes before background so the fill follows the order item shape. The click
        // handling is keyed by order_id. align is available because this runs inside the outer
        // Box's scope.
        val clickModifier = Modifier
            .clip(AppShapes.orderItemShape())
            .background(bgColor)
            .combinedClickWithEffect(
                key = model.order_id,
                enableRipple = true,
                overlayColor = Color.Transparent,
                onDoubleClick = { onDoubleClick(currentModel) },
                onClick = { onClick(currentModel) }
            )
            .align(Alignment.TopStart)
        Box(modifier = clickModifier, contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(3.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                OrderTypeView(model)
                Spacer(modifier = Modifier.size(12.dp))
                // weight(1f) gives the content panel whatever height is left after the header
                // (24dp plus 9dp top padding) and the 12dp spacer.
                OrderContentView(
                    modifier = Modifier.weight(1f),
                    model = model,
                )
            }
        }

    }
}

@Composable
fun OrderByView(orderBy: String, color: Color, maxWidth: Int) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.ic_home_order_people),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(color)
        )
        Text(
            text = orderBy,
            style = AppTypography.smallText().copy(color = color),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.widthIn(max = maxWidth.dp)
        )
    }
}

@Composable
fun DishNumberAndNumberOfDiners(
    iconSize: Dp = 20.dp,
    dishNumber: Int,
    numberOfDiners: Int,
    showDiners: Boolean,
    tint: Color = AppColors.secondaryText(),
    readyCount: Int? = null,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // 菜品数（有出菜数时显示为 出菜数/总数）
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            readyCount?.let { }
            Image(
                painter = painterResource(R.drawable.ic_number_of_dishes),
                contentDescription = null,
                modifier = Modifier.size(iconSize),
                colorFilter = ColorFilter.tint(tint)
            )
            // The count switches to primary text color only when readyCount is above zero. A
            // readyCount of 0 shows "0/5" in the tint, and a null readyCount shows just "5".
            Text(
                text = if (readyCount != null) "$readyCount/$dishNumber" else dishNumber.toString(),
                style = AppTypography.countText().copy(
                    color = if ((readyCount ?: 0) > 0) AppColors.primaryText() else tint
                )
            )
        }
        // 就餐人数
        if (showDiners && numberOfDiners > 0) {
            // The "/" separator is drawn only together with the diner group, so it never dangles
            // after the dish count.
            Text(
                text = "/",
                style = AppTypography.countText().copy(color = tint)
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_number_of_diners),
                    contentDescription = null,
                    modifier = Modifier.size(iconSize),
                    colorFilter = ColorFilter.tint(tint)
                )
                Text(
                    text = numberOfDiners.toString(),
                    style = AppTypography.countText().copy(color = tint)
                )
            }
        }
    }
}

@SuppressLint("DefaultLocale")
@Composable
fun OrderTimeView(duration: Long, color: Color, maxWidth: Int) {
    // The arithmetic treats duration as minutes: 135 gives hours 2 and minutes 15, shown as
    // "02:15".
    val hours = duration / 60
    val minutes = duration % 60
    val days = duration / 1440
    val daysString = StringUtils.getString(R.string.days)
    val dayString = StringUtils.getString(R.string.day)
    // Only durations strictly above 1440 switch to days: 1440 shows "24:00", 1500 shows "1" plus
    // the singular string, and 2880 shows "2" plus the plural string. Whole days are truncated, so
    // 2000 still shows 1 day.
    val time =
        if (duration > 1440) {
            if (days > 1) {
                "$days${daysString}"
            } else {
                "$days${dayString}"
            }
        } else {
            "%02d:%02d".format(hours, minutes)
        }
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.ic_home_order_time),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(color)
        )
        Text(
            text = time,
            style = AppTypography.smallText().copy(color = color),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.widthIn(max = maxWidth.dp)
        )
    }
}

// 1. 内容区（白色）
@Composable
fun OrderContentView(
    modifier: Modifier = Modifier,
    model: OngoingOrderItemModel,
) {
    // viewModel() returns the HomeViewModel scoped to the nearest ViewModelStoreOwner, so the card
    // reads the same requiresGuestCount setting as the rest of the screen.
    val homeViewModel: HomeViewModel = viewModel()
    // BottomCenter alignment places the orderer and time row at the bottom of the panel. The urge
    // badge overrides it with its own TopEnd alignment.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(0.dp, 0.dp, 10.dp, 10.dp))
            .background(Color.White)
            .padding(10.dp),
        contentAlignment = Alignment.BottomCenter
    ) {

        // 居中
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Null counts become 0, which hides the diner group and shows a dish count of 0.
            val dishStr = model.dishes_num ?: 0
            val personStr = model.number_of_diners ?: 0
            val dishesReadyQuantity = model.dishes_ready_quantity
            val showNumber = homeViewModel.requiresGuestCount.value
            // When the order has an out-of-delivery sub-order, readyCount is passed as null, so
            // only the plain dish total is shown, without a ready fraction.
            val showDishesWithSubOrders = hasOutOfDeliverySubOrder(model)
            DishNumberAndNumberOfDiners(
                iconSize = 16.dp,
                dishNumber = dishStr,
                numberOfDiners = personStr,
                showDiners = showNumber,
                tint = AppColors.neutralTint(),
                readyCount = if (showDishesWithSubOrders) {
                    null
                } else {
                    dishesReadyQuantity
                },
            )
            // 订单金额
            Text(
                text = MoneyFormatter.formatMoney(model.total_price),
                modifier = Modifier.height(28.dp),
                style = AppTypography.priceText().copy(
                    color = if (isOrderPaid(model)) {
                        // Paid orders get the paid color; unpaid ones keep primary text color.
                        AppColors2.paidColor()
                    } else {
                        AppColors.primaryText()
                    },
                ),
            )
            // 订单状态
            val orderStatus = toLabel(
                OrderStatusStrategyProvider.strategyFor(
                    ShopUtil.orderStatusFlowSetting?.let {
                        // Without a flow setting the mode falls back to OrderMode.SIMPLE. The mode
                        // selects the strategy that maps the order's status model to a status,
                        // which toLabel turns into text.
                        ShopUtil.toOrderMode(
                            settingModel = it, orderTypeEnum = model.order_type
                        )
                    } ?: OrderMode.SIMPLE
                ).statusOf(model.mapOrderStatusModel())
            )
            Text(
                text = orderStatus,
                modifier = Modifier.height(20.dp),
                style = AppTypography.statusText().copy(color = AppColors.primaryText())
            )
            // This spacer keeps the centered block clear of the bottom row, which is drawn in the
            // same Box.
            Spacer(modifier = Modifier.size(26.dp))
        }

        // 点单人 + 时间（底部）
        val color = AppColors.labelColor()
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // order_by is used only when the isTrue check on its non-emptiness passes, which is
            // what guards the !! below. Otherwise "-" is shown.
            val orderby = if (BooleanUtils.isTrue(model.order_by?.isNotEmpty())) {
                model.order_by!!
            } else {
                "-"
            }
            // The weighted spacer pushes the time to the right edge. The orderer name and the time
            // are capped at 110dp and 60dp so both fit on one line.
            OrderByView(maxWidth = 110, orderBy = orderby, color = color)
            Spacer(modifier = Modifier.weight(1f))
            OrderTimeView(maxWidth = 60, duration = model.duration, color = color)
        }

        // 加急（右上角）
        if (model.is_urge == true) {
            // The badge appears only when is_urge is exactly true; null counts as not urgent.
            Image(
                painter = painterResource(R.drawable.ic_home_order_urge),
                contentDescription = null,
                modifier = Modifier
                    .size(36.dp)
                    .align(Alignment.TopEnd),
            )
        }
    }
}

@Composable
fun OrderTypeView(
    model: OngoingOrderItemModel,
) {
    // A platform icon, when present, is loaded by Coil and takes priority. Otherwise a local
    // drawable is chosen in the same order as the background color, and unknown types fall back to
    // the dine-in icon.
    var iconName = if (model.platform_icon != null) model.platform_icon else null
    val iconPainter = if (iconName != null) {
        rememberAsyncImagePainter(model = iconName)
    } else {
        painterResource(
            when {
                isBarTab(model) -> R.drawable.ic_home_order_type_bar_tab
                isGiftCard(model) -> R.drawable.ic_home_order_type_gift_card
                model.order_type == "in-store" -> R.drawable.ic_home_order_type_dine_in
                model.order_type == "take-away" -> R.drawable.ic_home_order_type_takeaway
                model.order_type == "self_delivery" -> R.drawable.ic_home_order_type_delivery
                model.order_type == "self_pick_up" -> R.drawable.ic_home_order_type_pickup
                else -> R.drawable.ic_home_order_type_dine_in
            }
        )
    }

    // Label precedence: platform_name first, then gift card, then bar tab, then the
    // OrderTypeLabels lookup for order_type.
    val orderTypeText = if (model.platform_name != null) model.platform_name else if (isGiftCard(
            model
        )
    ) stringResource(
        R.string.gift_card
    ) else if (isBarTab(model)) stringResource(
        R.string.bar_tab_BT
    ) else OrderTypeLabels.orderTypeLabel(
        platformCode = model.order_type
    )
    Row(
        modifier = Modifier
            .padding(horizontal = 9.dp)
            .padding(top = 9.dp)
            .height(24.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the remote platform icon is clipped to the icon shape; local drawables are drawn as
        // they are.
        Image(
            painter = iconPainter,
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
                .then(if (iconName != null) Modifier.clip(AppShapes.orderTypeIconShape()) else Modifier),
        )
        Spacer(
            Modifier.size(8.dp)
        )
        Text(
            text = orderTypeText!!,
            modifier = Modifier.widthIn(max = 100.dp),
            style = AppTypography.platformText().copy(color = AppColors.secondaryText()),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Spacer(
            Modifier.size(8.dp)
        )
        // The right-hand text is empty for gift cards and shows bar_tab_name for bar tabs.
        // Otherwise it shows table_num, or "#" plus pick_up_code when there is no table, so code
        // 42 reads "#42". weight(1f) with End alignment pins it to the right edge.
        Text(
            text = if (!isGiftCard(model)) {
                if (isBarTab(model)) {
                    model.bar_tab_name ?: ""
                } else {
                    if (model.table_num.isNullOrEmpty()) {
                        "#${model.pick_up_code}"
                    } else {
                        model.table_num ?: ""
                    }
                }
            } else {
                ""
            },
            style = AppTypography.tableText().copy(color = AppColors.secondaryText()),
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier.weight(1f)
        )
    }
}
