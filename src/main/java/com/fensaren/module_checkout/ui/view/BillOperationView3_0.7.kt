package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.PaymentModel
import com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppColors
import theme.AppTextStyles

/**
 * Shows the bill's payment methods in a three-column grid, then an optional QR payment section.
 * Picking a method is reported through onSelectPaymentModel.
 */
@Composable
fun BillPaymentMethodListView(modifier: Modifier = Modifier, onSelectPaymentModel: (paymentModel: PaymentModel, isRevolut:Boolean)->Unit) {
    val viewModel = viewModel<BillViewModel>()
    val payViewModel = viewModel<PayRecordViewModel>()
    val isPaid = viewModel.paidState().value

    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        modifier = modifier
            .fillMaxWidth()
    ) {

        // The method grid is drawn only while the bill is unpaid and has at least one method.
        if(!isPaid && viewModel.paymentModelList().isNotEmpty()) {
            // With three columns, scrolling is enabled once there are four or more methods, which
            // need a second row.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                modifier = Modifier.fillMaxSize(),
                userScrollEnabled = viewModel.paymentModelList().size > 3
            ) {
                try {
                    // A copied list keeps the item count and the item lambdas indexing the same
                    // entries.
                    val drawablePaymentList = viewModel.paymentModelList().toList()

                    items(
                        count = drawablePaymentList.size,
                        contentType = paymentMethodItemContentType(drawablePaymentList), itemContent = paymentMethodItemContent(drawablePaymentList, viewModel, payViewModel, onSelectPaymentModel)
                    )
                } catch (e: Exception) {
                    // Errors while building the grid items are ignored
                }
            }
        }


        // The QR heading appears whenever QR payment is enabled, even when no channels follow.
        if(viewModel.qrPaymentEnabledState().value) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = stringResource(id = R.string.pay_qr_payment),
                    style = AppTextStyles.labelStyle().copy(color = AppColors.labelColor())
                )
            }

            if (viewModel.qrCodeChannelList().isNotEmpty()) {
                // Scrolling starts past two full rows, counting every channel rather than only
                // open ones.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    modifier = Modifier.fillMaxSize(),
                    userScrollEnabled = viewModel.qrCodeChannelList().size > 6
                ) {
                    // Only channels whose is_open() is exactly true are shown; any other result is
                    // dropped.
                    val openChannelList =
                        viewModel.qrCodeChannelList().filter { openChannel -> openChannel.is_open() == true }
                    items(
                        count = openChannelList.size,
                        contentType = paymentMethodOpenChannelContentType(openChannelList),
                        itemContent = paymentMethodOpenChannelContent(
                            openChannelList,
                            viewModel
                        )
                    )
                }
            }
        }
    }
}
