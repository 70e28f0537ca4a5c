package app.galnevel.page

import androidx.compose.runtime.Composable
import com.fensaren.module_order.OrderRecordViewModelV2

/** GalneVelPage names the argument `viewModel`; the detail view's parameter is `orderRecordViewModel`. */
@Composable
internal fun OnlineHistoryDetailView(viewModel: OrderRecordViewModelV2, unit: Unit = Unit) =
    com.fensaren.module_order_list.history.ui.OnlineHistoryDetailView(orderRecordViewModel = viewModel)
