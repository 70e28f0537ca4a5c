package order.history.drawer

import androidx.compose.runtime.Composable
import com.fensaren.data.order.model.detail_v4.OrderDetailV4

/** GalneVelDetailDrawer under the names the history detail view uses (isShow, onDismiss, v4Detail). */
@Composable
fun GalneVelDetailDrawer(
    v4Detail: OrderDetailV4,
    isShow: Boolean,
    onDismiss: () -> Unit,
) {
    GalneVelDetailDrawer(isVisible = isShow, onDismissRequest = onDismiss, orderDetailV4 = v4Detail)
}
