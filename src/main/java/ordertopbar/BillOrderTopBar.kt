/*
 * Draws the header row of the bill page and the rows of its more menu. BillOrderTopBar picks one
 * tag label from the flags. It stacks the order number and formatted time in a weighted column,
 * then adds, left to right, the pickup code, the online and urge badges, the member name and the
 * more button. Each of these is shown only when its own condition holds. MoreMenuItem draws one
 * tappable row with an icon and text.
 */
package ordertopbar

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.customer.state.CustomerScreenState
import com.fensaren.module_checkout.R
import com.fensaren.module_common.ext.clickableNoIndication
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The order line above the bill: order type tag ([orderTab]: dine-in, take-away, …, or bar tab /
 * gift card / seat order), the order number and time, the pickup code, badges for online and
 * urged orders, and the more button ([onMoreSelect]) under which [moreMenuView] opens.
 * [showBack], [showMore] and [isEditing] switch the optional parts. The member shown in
 * [customerScreenState] is named on the right.
 */
@Composable
fun BillOrderTopBar(
    orderTab: String,
    customerScreenState: CustomerScreenState,
    external: Boolean,
    orderNumber: String,
    date: Long,
    pickupCode: String?,
    isTableOrder: Boolean,
    isBarTab: Boolean,
    isOnline: Boolean,
    isGiftCard: Boolean,
    isSeat: Boolean,
    showBack: Boolean,
    showMore: Boolean,
    isUrge: Boolean,
    isEditing: Boolean,
    onMoreSelect: () -> Unit,
    moreMenuView: @Composable () -> Unit,
    onDismissRequest: (() -> Unit)? = null,
) {
    // Only one tag is shown, and the first true case wins: bar tab, then gift card, then seat,
    // then the "in-store" code. For example, an order with both isBarTab and isGiftCard set shows
    // the bar tab label. Any other orderTab code goes to datacache.orderTypeLabel.
    val tag = when {
        isBarTab -> stringResource(R.string.bar_tab_bar_tab)
        isGiftCard -> stringResource(R.string.bill_order_tag_gift_card)
        isSeat -> stringResource(R.string.bill_order_tag_seat)
        orderTab == "in-store" -> stringResource(R.string.print_dine_in)
        else -> datacache.orderTypeLabel(orderTab)
    }
    Row(
        modifier = Modifier.fillMaxWidth().height(64.dp).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = tag,
            color = Color.White,
            fontSize = 14.sp,
            modifier = Modifier.background(Color(0xFF2F6BFF), RoundedCornerShape(4.dp)).padding(horizontal = 8.dp, vertical = 2.dp),
        )
        // The weight makes this column take all width left over, so every later item sits at the
        // right end of the row.
        Column(Modifier.weight(1f)) {
            Text(text = "#$orderNumber", fontSize = 18.sp, fontWeight = FontWeight.W600, color = Color.White)
            // A date of zero or below hides the time line completely.
            if (date > 0) {
                // Values below 100_000_000_000 are read as seconds and the rest as milliseconds.
                // For example, 1_700_000_000 becomes 1_700_000_000_000 ms, while 1_700_000_000_000
                // is used as it is.
                val millis = if (date < 100_000_000_000L) date * 1000 else date
                // The time is formatted with the device's default locale and time zone.
                Text(
                    text = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(millis)),
                    fontSize = 12.sp,
                    color = Color(0xFFB0B0B0),
                )
            }
        }
        // A table order never shows its pickup code, even when one is given.
        if (!pickupCode.isNullOrEmpty() && !isTableOrder) {
            Text(text = pickupCode, fontSize = 16.sp, color = Color.White)
        }
        // The online badge shows when either the order is online or the external flag is set.
        if (isOnline || external) {
            Text(text = stringResource(R.string.bill_order_tag_online), fontSize = 12.sp, color = Color(0xFFFFB020))
        }
        if (isUrge) {
            Text(text = stringResource(R.string.bill_order_tag_urge), fontSize = 12.sp, color = Color(0xFFFF4D4F))
        }
        // The name is read from the customer screen state on every composition. An empty name
        // leaves the slot out.
        val member = customerScreenState.customer.value.name
        if (member.isNotEmpty()) {
            Text(text = member, fontSize = 16.sp, color = Color.White)
        }
        if (showMore) {
            // The menu slot shares this Box with the more button. moreMenuView is composed
            // whenever showMore is true, so whatever it draws decides when a menu is visible.
            Box {
                Text(
                    text = "⋯",
                    fontSize = 24.sp,
                    color = Color.White,
                    modifier = Modifier.clickableNoIndication { onMoreSelect() }.padding(horizontal = 8.dp),
                )
                moreMenuView()
            }
        }
    }
}

/** One entry of the bill page's more menu: icon [iconId], [text]; a tap runs [onClick]. */
@Composable
fun MoreMenuItem(iconId: Int, text: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickableNoIndication(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A null contentDescription leaves the icon out for accessibility services, so the text
        // beside it carries the meaning.
        Image(painter = painterResource(iconId), contentDescription = null, modifier = Modifier.size(20.dp))
        Text(text = text, fontSize = 16.sp, color = Color(0xFF1A1A1A))
    }
}
