package bill

import androidx.compose.runtime.Composable
import com.fensaren.data.order.model.detail_v2.OrderBillModel

/** The bills of an order, side by side (app.order.bill.billList). */
@Composable
fun BillList(billList: List<OrderBillModel>) {
    app.order.bill.billList(billList)
}
