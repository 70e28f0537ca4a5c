package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOperationPage
import com.fensaren.module_checkout.view_model.BillViewModel

import flowlayout.FlowContainer

// Fee operations section of the bill screen: its view model state,
// its launched effect and the group of fee buttons it lays out.
@Composable
fun BillFeeOperationsView() {

    val viewModel: BillViewModel = viewModel()
    val billModel = viewModel.getBillOrder()
    // Starts true, so the buttons stay disabled until the effect below runs for the first time.
    var billDisabled = remember { mutableStateOf(true) }
    val disabledOriginList = listOf("applet", "online_ordering")
    // True when the origin is not in the list. This includes a null origin or a null order detail.
    val disabledOriginCheck = !disabledOriginList.contains(viewModel.getOrderDetail()?.origin)
    // Evaluated for its calls only; the result is not used.
    !viewModel.getOrderDetail().barTabPreAuthPaying() && !viewModel.getPaymentInfo().isPaid && viewModel.getCurrentPage() == BillOperationPage.bill

    // Re-runs whenever the page, the bill or order state, the item count or the refresh key
    // changes, and recomputes billDisabled.
    LaunchedEffect(
        viewModel.getCurrentPage(),
        viewModel.getBillState().value,
        viewModel.getBillItems().size,
        viewModel.getOrderState().value,
        viewModel.getRefreshKey()
    ){
        // On the bill page every fee button is enabled, whatever the order's status or origin.
        if (viewModel.getCurrentPage() ==  BillOperationPage.bill){
            billDisabled.value = false
        }else{
            // Disabled only when the bill order's status is "created", it is not in bar-tab
            // pre-auth paying, and the order's origin is not in the disabled list. A null bill
            // order leaves the buttons enabled.
            billDisabled.value = (viewModel.getBillOrder()?.status == "created" && !viewModel.getOrderDetail().barTabPreAuthPaying() && disabledOriginCheck) == true
        }
    }

    Column(
        modifier = Modifier
            .width(422.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Buttons wrap into rows with 12dp between them in both directions.
        FlowContainer(modifier = Modifier.fillMaxWidth(), horizontalSpacing = 12.dp,
            verticalSpacing = 12.dp, rowWidget = {
                billOptionalActionButton(
                    text = stringResource(R.string.bill_discount),
                    iconRes = R.drawable.ic_bill_discount,
                    disable = billDisabled.value,
                    onClick = BillOperationView().BillDiscountClickAction(viewModel),
                    onLongClick = BillOperationView().BillDiscountCheckAction(viewModel)
                )

                val calcTaxModelListSize = billModel?.calcTaxModelList?.size ?:0

                // The exempt fee map is only read when there is no tax model.
                if (calcTaxModelListSize > 0 || (billModel?.billExemptFeeMap?.size ?: 0) > 0){
                    // Shown only when the bill has tax models or exempt fees. Otherwise the button
                    // is left out.
                    billOptionalActionButton(
                        text = stringResource(com.fensaren.module_checkout.R.string.common_exempt_fee),
                        iconRes = R.drawable.icon_expense_fee,
                        disable = billDisabled.value,
                        onClick = BillOperationView().ExemptFeeClickAction(viewModel),
                        onLongClick = BillOperationView().ExemptFeeCheckAction(billModel,viewModel)
                    )
                }

                billOptionalActionButton(
                    text = stringResource(R.string.bill_temporary_charge),
                    iconRes = R.drawable.icon_temporary_fee,
                    disable = billDisabled.value,
                    onClick = BillOperationView().BarTabPayCheckAction(viewModel),
                    onLongClick = BillOperationView().EnableBillFlagAction(viewModel)
                )
                billOptionalActionButton(
                    text = stringResource(R.string.bill_voucher),
                    iconRes = R.drawable.ic_bill_voucher,
                    disable = billDisabled.value,
                    onClick = BillOperationView().BarTabOperationAction(viewModel),
                    onLongClick = BillOperationView().SetTrueStateAction(viewModel)
                )
            })

    }


}
