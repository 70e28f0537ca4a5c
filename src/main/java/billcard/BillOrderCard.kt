package billcard

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.UnpaidDishesModel
import com.fensaren.module_checkout.ui.view.BillInfoAreaDishInfoView
import com.fensaren.module_checkout.view_model.BillViewModel

/**
 * One bill of the order in the bill pager: its dishes grouped by seat or by sub-order
 * ([dishGroups]); [isGroupBySeat] shows the seat numbers. [settled] marks a bill whose split is
 * fixed.
 */
@Composable
fun BillOrderCard(
    settled: Boolean,
    order: BillOrderModel,
    dishGroups: Map<String, List<UnpaidDishesModel>>,
    viewModel: BillViewModel,
    isGroupBySeat: Boolean,
) {
    BillInfoAreaDishInfoView(
        isShowSeatNumber = isGroupBySeat,
        modifier = Modifier.fillMaxSize(),
        dishMap = dishGroups,
        billStatus = order.status.orEmpty(),
        isSeatOrder = viewModel.isGroupBySeat(),
    )
}
