/*
 * Composable blocks that show a customer's name, phone and, for addresses, the street detail as
 * labelled rows spaced 12dp apart. The order views draw a panel title and BillRow entries. The
 * bill view draws untitled CommonBillDetailRow entries. An empty string in a mapped field is shown
 * as "-", while null is passed to the row as null.
 */
package order.customerinfo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.order.ui.BillRow
import com.fensaren.module_common.ext.capitalizeWords
import com.fensaren.module_delivery.common.ui.order_detail.CommonOrderPanelTitle
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.model.OrderAddressInfoVO
import com.fensaren.module_order_list.common.model.OrderCustomerVO
import ui.bill.CommonBillDetailRow

/**
 * The phone goes through the empty-to-"-" mapping, but the name is passed to BillRow unchanged, so
 * an empty name stays empty.
 */
@Composable
fun OrderCustomerInfoView(customer: OrderCustomerVO?) {
    // A null customer draws nothing at all, title included.
    if (customer == null) return

    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        // 顶部 客户信息 标签
        CommonOrderPanelTitle(stringResource(R.string.callerid_customer_info).capitalizeWords())
        // 用户名称
        BillRow(stringResource(R.string.address_name), customer.name)
        //  用户电话
        BillRow(stringResource(R.string.address_phone), customer.phone?.let { if (it.isEmpty()) "-" else it })
    }
}

/**
 * Has no null guard: name "" becomes "-", "Ann" stays "Ann", and null reaches CommonBillDetailRow
 * as null.
 */
@Composable
fun BillCustomerInfoView(name: String?, phone: String?) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        // 用户名称
        CommonBillDetailRow(stringResource(R.string.address_name), name?.let { if (it.isEmpty()) "-" else it })
        //  用户电话
        CommonBillDetailRow(stringResource(R.string.address_phone), phone?.let { if (it.isEmpty()) "-" else it })
    }
}

/**
 * Shows the customer-info title over an address, with mobile and detail mapped from empty to "-"
 * and the name passed unchanged.
 */
@Composable
fun OrderAddressInfoView(address: OrderAddressInfoVO?) {
    // A null address draws nothing.
    if (address == null) return

    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        // 顶部 客户信息 标签
        CommonOrderPanelTitle(stringResource(R.string.callerid_customer_info).capitalizeWords())

        // 用户名称
        BillRow(stringResource(R.string.address_name), address.name)
        //  用户电话
        BillRow(stringResource(R.string.address_phone), address.mobile?.let { if (it.isEmpty()) "-" else it })
        //地址
        BillRow(stringResource(R.string.address_address), address.detail?.let { if (it.isEmpty()) "-" else it })
    }
}

/** The bill's customer block with the name given as customerName. */
@Composable
fun BillCustomerInfoView(customerName: String?, phone: String?, unit: Unit = Unit) =
    BillCustomerInfoView(name = customerName, phone = phone)
