package com.fensaren.module_delivery.order_detail

import androidx.compose.ui.graphics.Color
import com.fensaren.module_delivery.order_list.model.DeliveryDetailFooterBtnInfo
import com.fensaren.module_delivery.order_list.model.DeliveryDetailFooterBtnListRes

/** A footer button as the operation view model builds it: its action, text, icon and colour. */
internal fun DeliveryDetailFooterBtnInfo(title: String, titleRes: Int, icon: Int, bgColor: Color? = null) =
    DeliveryDetailFooterBtnInfo(action = title, textRes = titleRes, iconId = icon, background = bgColor)

/** The footer's buttons: [primary] confirms, [secondary] cancels. */
internal fun DeliveryDetailFooterBtnListRes(primary: DeliveryDetailFooterBtnInfo? = null, secondary: DeliveryDetailFooterBtnInfo? = null) =
    DeliveryDetailFooterBtnListRes(confirmBtnInfo = primary, cancelBtnInfo = secondary)
