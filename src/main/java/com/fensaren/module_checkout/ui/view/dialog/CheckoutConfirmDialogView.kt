/*
 * Shows the checkout confirmation dialog and starts payment, driven by state held in
 * BillViewModel. Nothing is drawn until the view model holds a checkout confirm model. When
 * loading is off, composition starts payment through startPay with the pay records from
 * PayRecordViewModel and turns loading on. When loading is on, it calls pay with the bill amount
 * and draws a scrim holding the confirmation card. Tapping the scrim or the close icon runs the
 * same exit path: loading off, the bill refreshed in a coroutine, and the page state set back to
 * confirmPrice.
 */
package com.fensaren.module_checkout.ui.view.dialog

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel
import com.fensaren.module_checkout.ui.view.ConfirmDialogContent
import com.fensaren.module_checkout.ui.view.screen2.Screen2PageKeys
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ext.clickableNoIndication
import kotlinx.coroutines.launch
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Must be composed under an Activity context, because the start-payment branch casts LocalContext
 * to Activity and would throw otherwise.
 */
@Composable
fun CheckoutConfirmDialogView3_0() {
    val viewModel = viewModel<BillViewModel>()
    val mainViewScope = rememberCoroutineScope()
    // Inside apply the view model is the receiver, so checkoutConfirmModel, loadingState and
    // billAmount are read from it, and reading loadingState.value makes this composable recompose
    // when that value changes.
    viewModel.apply {
        if (checkoutConfirmModel != null) {
            if (loadingState.value) {
                // With the Unit key the effect runs once each time this branch enters composition
                // and is cancelled when it leaves, so recompositions while loading do not repeat
                // the pay call.
                LaunchedEffect(Unit) {
                    viewModel.pay(billAmount())
                }

                //背景遮罩
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(color = AppColors2.background)
                        .zIndex(1f)
                        .clickableNoIndication {
                            // The refresh runs in a coroutine from the scope remembered here,
                            // which is cancelled when this composable leaves composition; the page
                            // state below is set at once, without waiting for the refresh to
                            // finish.
                            viewModel.setLoading(false)
                            mainViewScope.launch {
                                viewModel.refreshBill()
                            }
                            viewModel.pageController.pageState.value = Screen2PageKeys.confirmPrice

                        },
                    contentAlignment = Alignment.Center
                ) {
                    // The card is fixed at 520 dp wide and clipped to the dialog shape, and its
                    // empty click handler means a tap on the card never runs the scrim's close
                    // path.
                    Box(
                        Modifier
                            .width(520.dp)
                            .background(
                                color = AppColors.dialogBackground,
                                shape = AppShapes.dialogShape
                            )
                            .clip(AppShapes.dialogShape)
                            .clickableNoIndication(onClick = {
                                //不处理，用来拦截事件的传递
                            }),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(color = AppColors.columnBackground)
                                    .height(72.dp)
                                    .padding(horizontal = 20.dp),
                                horizontalArrangement = Arrangement.spacedBy(16.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The spacer reserves room at the start of the header, so the
                                // weighted, centre-aligned title sits between it and the close
                                // icon.
                                Spacer(modifier = Modifier.width(40.dp))
                                Text(
                                    modifier = Modifier.weight(1f),
                                    text = stringResource(R.string.checkout_confirmation),
                                    style = AppTypography.title.copy(color = AppColors2.text),
                                    textAlign = TextAlign.Center
                                )
                                Image(
                                    modifier = Modifier
                                        .size(24.dp)
                                        .clickableNoIndication {
                                            // Same exit path as the scrim tap, repeated here, so
                                            // the two handlers have to be kept in step.
                                            viewModel.setLoading(false)
                                            mainViewScope.launch {
                                                viewModel.refreshBill()
                                            }
                                            viewModel.pageController.pageState.value = Screen2PageKeys.confirmPrice
                                        },
                                    painter = painterResource(id = R.drawable.ic_bill_dialog_cancel),
                                    contentDescription = null
                                )
                            }

                            // The card body is built from the confirm model, and the non-null
                            // assertion relies on the null check at the top of this branch.
                            ConfirmDialogContent(viewModel.checkoutConfirmModel!!)
                        }
                    }

                }

            } else {
                // Records are read from a PayRecordViewModel obtained in this composition and
                // handed to startPay together with the activity.
                val context = LocalContext.current as Activity
                val payRecordViewModel = viewModel<PayRecordViewModel>()
                // This branch runs during composition, not inside an effect, so each composition
                // that reaches it with loading off calls setLoading(true) and then startPay.
                viewModel.setLoading(true)
                viewModel.startPay(context, payRecordViewModel.records)
            }


        }
    }
}
