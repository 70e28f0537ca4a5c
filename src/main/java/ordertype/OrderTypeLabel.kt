package ordertype

import app.common.util.StringResUtils
import com.fensaren.module_order_list.R

/** The order type of an order history row; gift card orders show as gift card. */
fun orderTypeLabel(orderType: String?, isGiftCard: Boolean = false): String =
    if (isGiftCard) {
        StringResUtils.getStringResource(R.string.gift_card)
    } else {
        app.order.label.orderTypeLabel(orderType.orEmpty(), null, null)
    }
