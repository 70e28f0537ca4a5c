package com.fensaren.module_checkout.ui.view

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOperationPage
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ui.view.DashedVerticalLine
import app.navigation.bar.HomeNavigationHelper
import theme.AppColors

// Bill operation screen: the bill list or checkout page, and below it the
// split-order row with the cash drawer button while the current order is unpaid.
@Composable
fun BillOperationView3_0() {
    val viewModel: BillViewModel = viewModel()
    // The cast throws if this screen is composed outside an Activity context. The Activity is what
    // the cash drawer call receives.
    val context = LocalContext.current as Activity

    Box(
        modifier = Modifier
            .width(840.dp)
            .fillMaxHeight()
            .padding(10.dp + 10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // weight(1f) gives this panel all height left after the footer. With no footer it
            // fills the whole column.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(AppColors.panelBackground())
                    .padding(10.dp+10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The first true branch wins. An empty E1 leaves the panel blank and never reaches
                // the page choice.
                when (true) {
                    viewModel.E1().isNotEmpty() -> {
                        when (viewModel.D1()) {
                            // The none page draws nothing itself. It only stores a starting page
                            // through u7: more than one bill opens the bill list, exactly one
                            // opens checkout.
                            BillOperationPage.none -> {
                                // Pick the initial page: the bill list for several bills, checkout otherwise
                                if (viewModel.E1().size > 1) {
                                    viewModel.u7(BillOperationPage.bill)
                                } else {
                                    viewModel.u7(BillOperationPage.checkout)
                                }
                            }

                            BillOperationPage.checkout -> {
                                billCheckOutAreaView()
                            }

                            BillOperationPage.bill -> {
                                BillListView()
                            }

                            else -> {
                            }
                        }
                    }

                    else -> {
                        //无数据
                    }
                }
            }

            //分单入口和开钱箱
            viewModel.y3()?.let { splitOrderPayableListItemModel ->
                if (!splitOrderPayableListItemModel.isPaid()) {
                    // The 148dp footer appears only when y3 returns an item that is not paid. A
                    // null item or a paid one hides it entirely.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(148.dp)
                            .background(AppColors.footerBackground()),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Row(
                            modifier = Modifier.fillMaxSize().padding(10.dp + 10.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            //分单入口按钮
                            splitOrderEntryButton()
                            Spacer(modifier = Modifier.width(10.dp))
                            //分割线
                            DashedVerticalLine(
                                modifier = Modifier,
                                color = AppColors.primaryColor(),
                                gapWidth = 6.dp,
                                startGap = 3.dp,
                                endGap = 1.dp,
                                height = 105.dp,
                            )
                            Spacer(modifier = Modifier.width(20.dp))
                            // 200 + 88 + 20 = 308dp, the same width given to the cash drawer
                            // button, so the buttons in this column line up.
                            Column(
                                modifier = Modifier.width((200.dp + 88.dp + 20.dp)),
                                verticalArrangement = Arrangement.spacedBy(12.dp),
                                horizontalAlignment = Alignment.Start
                            ) {

                                splitBillButton()

                                //开钱箱按钮
                                val isOpenCashBoxFLow by HomeNavigationHelper.instance.getFeatureGFlow().collectAsState()
                                // The flow is collected as state, so the button appears or
                                // disappears whenever the flow emits.
                                if (isOpenCashBoxFLow) {
                                    // A plain tap does nothing. The drawer opens only on a long
                                    // press.
                                    billOptionalActionButton(
                                        modifier = Modifier
                                            .zIndex(2f),
                                        text = stringResource(id = R.string.open_cash_drawer),
                                        iconRes = R.drawable.ic_bill_cash_box,
                                        width = (200+88+20).dp,
                                        primaryColor = AppColors.primaryColor(),
                                        secondColor = AppColors.panelBackground(),
                                        alignment = Alignment.Center,
                                        onClick = {},
                                        onLongClick = {
                                            //打开钱箱
                                            viewModel.y6(context)
                                        },
                                    )
                                } else {
                                    // Takes the place of the cash drawer button by filling the
                                    // column's remaining height.
                                    Spacer(modifier = Modifier.weight(1f))
                                }
                            }
                        }
                    }
                }
            }

        }
    }

}
