package app.order.ui

import androidx.compose.runtime.Composable
import com.fensaren.module_delivery.common.model.OrderCancelInfoVO

/** The cancel record of an order (CancelInfoView) as the in-store detail body calls it. */
@Composable
fun cancelInfoView(cancelInfo: OrderCancelInfoVO?) {
    CancelInfoView(cancelInfo)
}
