/*
 * Compose views for the bill checkout flow. Each one obtains BillViewModel through viewModel(), so
 * within one ViewModelStoreOwner they share a single instance and communicate only through its
 * state. BillOperationView3_0 frames the screen: while payable items exist, it routes
 * currentBillOperationPage to the bill list or the checkout area. Below that, for an unpaid split
 * order, it shows a footer with the split and cash drawer buttons. BillCheckOutAreaView shows the
 * amount to pay, the payment methods, the points switch and the checkout button, and launches a
 * gift card picker whose result is written back into the view model. The other functions draw the
 * title arrows and price, the fee buttons, an action button with a disabled overlay, and the
 * amount row with commission and tips.
 */
package com.fensaren.module_checkout.ui.view

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.calculator.ui.CalculatorController
import app.common.util.MoneyFormatter
import app.ui.button.CommonButton
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ext.isTrue
import com.fensaren.data.crm.model.calculatePointsForAmount
import com.fensaren.data.table.model.GiftCardRequestModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOperationPage
import com.fensaren.module_checkout.model.PaymentModel
import com.fensaren.module_checkout.model.PaymentSelectModel
import com.fensaren.module_checkout.ui.view.screen2.Screen2PageKeys
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.canUsePointsPayment
import com.fensaren.module_checkout.view_model.fetchGiftCardDetail
import com.fensaren.module_checkout.view_model.isNotOnlineOrderOrigin
import com.fensaren.module_checkout.view_model.isPointsCoveringPayable
import com.fensaren.module_checkout.view_model.refreshMixPaymentState
import com.fensaren.module_checkout.view_model.toPayAmount
import com.fensaren.module_checkout.view_model.updateCalculatorConfirmModel
import com.fensaren.module_common.ext.clickWithDimEffect
import com.fensaren.module_crm.gift_card.contract.GiftCardResultContract
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel
import theme.AppTextStyles
import androidx.compose.ui.graphics.ColorFilter
import com.fensaren.module_common.ext.clickWithEffect
import theme.AppColors2
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ext.clickableWithLambda
import com.fensaren.module_common.ext.clickWithSimpleEffect
import app.util.FlavorUtil
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.text.style.TextOverflow
import com.fensaren.module_checkout.model.getDualPriceEnable
import com.fensaren.module_checkout.view_model.isCashMode
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import flowlayout.FlowContainer
import android.app.Activity
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.zIndex
import com.fensaren.module_common.ui.view.DashedVerticalLine
import app.navigation.bar.HomeNavigationHelper
import androidx.annotation.DrawableRes
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.getTipsAmount
import com.fensaren.module_checkout.view_model.tipsBaseAmount
import app.common.util.ToastHelper

/**
 * 付款主页
 */
@Composable
fun BillCheckOutAreaView() {
    // Resolved from the enclosing ViewModelStoreOwner, so the payment list, points switch and
    // checkout button below all read and write this same instance.
    val billViewModel: BillViewModel = viewModel()
    // The launcher is registered during composition, before any click can call launch, and both
    // the gift card tile and the checkout button reuse it. On return, the card is applied only
    // when card_number is present and non-empty. The page step is then reset to the confirm price
    // step in every case, so a cancelled pick also lands there.
    val giftCardResultContract = rememberLauncherForActivityResult(
        contract = GiftCardResultContract(),
        onResult = { resultActivityCallBackModel ->
            resultActivityCallBackModel?.giftCardInfoModel?.card_number?.let {
                // An empty card number is handled like no result: no mix flag, no detail fetch,
                // only the page reset below.
                if (it.isNotEmpty()) {
                    // This only ever raises isMixPayment to true. A false or null flag leaves the
                    // existing mix payment state as it was.
                    if (resultActivityCallBackModel.giftCardInfoModel.isMixPayment?.isTrue() == true) {
                        billViewModel.mixPaymentState().isMixPayment().value = true
                    }
                    // The mix flag is set before this call, so the detail request runs with mix
                    // payment already on. The last argument is true only when atOnceCheckout is
                    // exactly true; null counts as false.
                    billViewModel.fetchGiftCardDetail(
                        it,
                        resultActivityCallBackModel.giftCardInfoModel.detail,
                        resultActivityCallBackModel.giftCardInfoModel.atOnceCheckout == true
                    )
                }
            }

            billViewModel.screenState().page().value = Screen2PageKeys.getConfirmPrice()

        }
    )
    // Content is aligned TopStart while the back button aligns itself TopEnd, so the button
    // overlays the right corner instead of pushing the centered column down.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {

        // The back button appears only with more than one payable item. With a single item, the
        // none page sends the user straight to checkout and there is no bill list to return to.
        if (billViewModel.payableItems().size > 1) {
            Row(
                modifier = Modifier
                    .widthIn(min = 100.dp)
                    .height(40.dp)
                    .background(AppColors.surface(), RoundedCornerShape(8.dp))
                    .clickWithDimEffect {
                        // Switches the outer BillOperationView3_0 from the checkout branch to
                        // BillListView through currentBillOperationPage.
                        billViewModel.navigateTo(BillOperationPage.bill)
                    }
                    .align(Alignment.TopEnd),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_back_small),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp)
                    )

                    Spacer(modifier = Modifier.width(8.dp))

                    // White label on the surface background, placed 8dp to the right of the 20dp
                    // back icon.
                    Text(
                        text = stringResource(id = R.string.bill_back),
                        color = Color.White,
                        style = AppTypography.body()
                    )
                }
            }
        }

        // The 140dp side padding narrows the checkout content to a centered column. The weights
        // inside it split the remaining height between the method list and the checkout button.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 140.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {

            billTitleView()

            // Read once per composition. The unpaid branch shows the payment controls; the other
            // branch shows the paid page when an order exists.
            val currentSplitOrder = billViewModel.currentSplitOrder()

            // A null split order also takes the else branch, which then draws only a spacer
            // because the second null check fails.
            if (currentSplitOrder != null && !currentSplitOrder.isPaid()) {
                // 24dp gap between the title and the amount to pay.
                Spacer(modifier = Modifier.height(24.dp))
                billToPayPriceView()

                // When points already cover the payable amount, an empty weighted spacer replaces
                // the method list, so the checkout button stays at the bottom of the column.
                if (isPointsCoveringPayable(billViewModel)) {
                    Spacer(modifier = Modifier.weight(1f))
                } else {
                    // The callback receives the tapped method and whether it was already selected.
                    // Only the gift card method reacts here; everything else is handled inside the
                    // list itself.
                    BillPaymentMethodListView(
                        modifier = Modifier.weight(1f)
                    ) { selectedItem, isAlreadySelected ->
                        if (selectedItem.enum == "gift_card") {

                            // Opens the picker on the first tap when no card has been applied, and
                            // again when the already-selected tile is tapped, which lets the user
                            // pick a different card. A tap on the unselected tile while a card
                            // result already exists opens nothing.
                            if (billViewModel.giftCardResult().value == null || isAlreadySelected) {
                                // The amount to pay and the result of isNotOnlineOrderOrigin are
                                // read at tap time and passed as the request's amount and
                                // showGiftCardOnly.
                                val payAmount = billViewModel.toPayAmount()
                                val isOnline = billViewModel.isNotOnlineOrderOrigin()
                                giftCardResultContract.launch(
                                    GiftCardRequestModel(
                                        uiType = "GiftCardTypeCheckout",
                                        showGiftCardOnly = isOnline,
                                        amount = payAmount
                                    )
                                )
                            }

                        }
                    }
                }

                // The points row appears only when canUsePointsPayment allows it. Otherwise a
                // fixed 24dp spacer sits above the checkout button.
                if (billViewModel.canUsePointsPayment()) {
                    // The switch reads selected.value, so it redraws when refreshMixPaymentState
                    // changes pointsSwitch. The number shown comes from calculatePointsForAmount
                    // on the current customer model.
                    BillPointsPaymentSelectView(
                        selected = billViewModel.customerState().pointsSwitch(),
                        points = calculatePointsForAmount(
                            billViewModel.customerState().customerModel().value
                        )
                    ) { state ->

                        billViewModel.refreshMixPaymentState(state)

                    }
                } else {
                    Spacer(modifier = Modifier.height(24.dp))
                }

                // Nothing entered in the calculator means nothing to pay yet
                val calculatorOutput =
                    billViewModel.selectedPayment().value?.calculatorOutputModel?.value
                // The button amount is the calculator's numeric value plus diffMoney. For example,
                // a value computing to 1000 with diffMoney 50 shows 1050, formatted. An empty or
                // missing calculator value, or no selected payment, gives 0.
                val toPayMoney =
                    if (calculatorOutput?.calculatorValue?.value.isNullOrEmpty()) {
                        0L
                    } else {
                        // The !! holds because isNullOrEmpty on the safe-call chain is true
                        // whenever calculatorOutput is null, so this branch runs only with a
                        // non-null output.
                        CalculatorController.helpers.computeNumericValue(calculatorOutput!!) + calculatorOutput.diffMoney
                    }

                // Always enabled. The click decides between opening the gift card picker and
                // confirming the calculator amount.
                CommonButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                        .clip(AppShapes.small()),
                    textModifier = Modifier.padding(horizontal = 12.dp),
                    text = "${stringResource(id = R.string.bill_checkout)}:  ${
                        MoneyFormatter.formatMoney(
                            toPayMoney
                        )
                    }",
                    textStyle = AppTypography.title().copy(color = Color.White),
                    backgroundColor = AppColors.primaryButton(),
                    textColor = AppColors.primaryButtonText(),
                    padding = PaddingValues(horizontal = 8.dp),
                    isEnable = true
                ) {
                    // With gift card selected and no card applied, a checkout tap opens the picker
                    // instead of confirming. Once a card result exists, the tap confirms like any
                    // other method.
                    if (billViewModel.selectedPayment().value?.enum == "gift_card" && billViewModel.giftCardResult().value == null) {
                        val payAmount = billViewModel.toPayAmount()
                        val isOnline = billViewModel.isNotOnlineOrderOrigin()
                        // Same request as the tile tap in the list, built from values read when
                        // the button is pressed.
                        giftCardResultContract.launch(
                            GiftCardRequestModel(
                                uiType = "GiftCardTypeCheckout",
                                showGiftCardOnly = isOnline,
                                amount = payAmount
                            )
                        )
                    } else {
                        // Every other case, including gift card with a result present, confirms
                        // through updateCalculatorConfirmModel.
                        billViewModel.updateCalculatorConfirmModel()
                    }

                }
            } else {
                // Paid or missing split order: a 40dp gap under the title, then the paid page only
                // if a split order exists.
                Spacer(modifier = Modifier.height(40.dp))

                if (billViewModel.currentSplitOrder() != null) {
                    // Checked again because this else branch is also reached when no split order
                    // exists.
                    billPaidPageView()
                }
            }
        }

    }
}

/**
 * 选择付款方式
 */
@Composable
fun BillPaymentMethodSelectListView(
    modifier: Modifier = Modifier,
    onPaymentSelected: (PaymentModel, Boolean) -> Unit
) {
    // Single-select list of payment tiles in three columns. paymentList supplies both
    // PaymentSelectModel tiles, which carry calculator output, and plain PaymentModel tiles.
    val billViewModel: BillViewModel = viewModel()
    val data = billViewModel.paymentList()

    // onClick always forwards to onPaymentSelected first, even for automatic adaptation, and
    // returns the item to CommonSelectList. Only when isAutoAdapt is false does it change the view
    // model.
    CommonSelectList(
        modifier = modifier.fillMaxWidth(),
        columnCount = 3,
        data = data,
        selected = {
            it.isSelect
        },
        singleSelectMode = true,
        onClick = { index, item, selected, isAutoAdapt ->
            onPaymentSelected.invoke(item, selected)
            if (!isAutoAdapt) {
                // On this path the cast requires the tapped item to be a PaymentSelectModel.
                // selectedPayment is set before updateSelectedAmountText, so the text is built for
                // the new method.
                billViewModel.selectedPayment().value = item as PaymentSelectModel
                // Choosing the points method turns the points switch on. Choosing another method
                // does not turn it off.
                if (item.isPoints()) {
                    billViewModel.customerState().pointsSwitch().value =
                        true
                }
                // Runs after both writes, so the amount text reflects the new selection and switch
                // state.
                billViewModel.updateSelectedAmountText()
            }
            item
        }
    ) {
        // The two types get different tiles. PaymentSelectModel shows the calculator amount and a
        // difference tag; PaymentModel shows its title and warning.
        when (it) {
            is PaymentSelectModel -> {
                // The tag shows diffMoney with its sign. For example, 250 gives "+" and the
                // formatted 250; -250 gives "-" and the formatted 250, because the value is
                // negated before formatting. Zero, or no output, falls back to the selected label.
                ListSelectItem(
                    modifier = Modifier.fillMaxWidth().height(AppSize._100x),
                    selected = it.isSelect,
                    selectTag = {
                        val diff = it.calculatorOutputModel?.value?.diffMoney ?: 0L
                        if (diff > 0L) {
                            "+${MoneyFormatter.formatMoney(diff)}"
                        } else if (diff < 0L) {
                            "-${MoneyFormatter.formatMoney(-diff)}"
                        }else{
                            stringResource(id = R.string.global_selected)
                        }
                    }
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        // Points tiles put the reward logo beside a left-aligned title and amount.
                        // Other tiles stack the title and amount centered.
                        if (it.isPoints()) {
                            Row(
                                modifier = Modifier.fillMaxSize(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Image(
                                    painter = painterResource(id = com.fensaren.module_common.R.drawable.ic_reward_point_logo),
                                    contentDescription = "",
                                    modifier = Modifier
                                        .size(AppSize._40x)
                                        .padding(
                                            start = AppSize._12x
                                        ),
                                    contentScale = ContentScale.Fit
                                )

                                // Fixed gap between the logo and the text column.
                                Spacer(modifier = Modifier.width(AppSize._32x))

                                Column(
                                    modifier = Modifier.wrapContentSize(),
                                    horizontalAlignment = Alignment.Start,
                                    verticalArrangement = Arrangement.Center
                                ) {
                                    // A null title falls back to the localized points label.
                                    Text(
                                        text = it.title ?: stringResource(id = R.string.bill_points),
                                        color = Color.White,
                                        style = AppTypography.title()
                                    )
                                    Text(
                                        text = "${it.calculatorOutputModel?.value?.displayValue}",
                                        color = AppColors.outline(),
                                        style = AppTypography.body()
                                    )
                                }
                            }
                        } else {
                            // A null title shows as empty text, with no fallback label.
                            Text(
                                text = it.title ?: "",
                                color = Color.White,
                                style = AppTypography.title(),
                                textAlign = TextAlign.Center
                            )

                            Spacer(modifier = Modifier.height(AppSize._16x))

                            // A missing calculator output shows empty text.
                            Text(
                                text = it.calculatorOutputModel?.value?.displayValue.orEmpty(),
                                color = AppColors.outline(),
                                style = AppTypography.body(),
                                textAlign = TextAlign.Center
                            )
                        }

                    }
                }
            }

            is PaymentModel -> {
                // Plain payment models use the square tile on the skeleton surface color, with a
                // fixed selected tag and no amount.
                SquareSelectItem(
                    modifier = Modifier.fillMaxSize(),
                    selected = it.isSelect,
                    background = AppColors.skeletonSurface(),
                    selectTag = {
                        stringResource(id = R.string.global_selected)
                    }
                ) {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        Text(
                            text = it.title.orEmpty(),
                            color = Color.White,
                            style = AppTypography.title().copy(fontWeight = FontWeight.Medium),
                            textAlign = TextAlign.Center
                        )

                        Spacer(modifier = Modifier.height(AppSize._16x))

                        // warn is shown as the secondary line; a null warn shows nothing.
                        Text(
                            text = it.warn.orEmpty(),
                            color = AppColors.outline(),
                            style = AppTypography.body(),
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }
}

/**
 * Row that shows the customer's points and a switch for paying with them. selected is only read
 * here: neither the row nor the switch writes it, and both ask the view model to change it
 * instead. A row tap calls refreshMixPaymentState directly with the inverted value, while the
 * switch area goes through onSelectPoints. The caller in BillCheckOutAreaView passes
 * refreshMixPaymentState as that callback, so both paths reach the same call.
 */
@Composable
fun BillPointsPaymentSelectView(
    selected: MutableState<Boolean>,
    points: Long,
    onSelectPoints: (Boolean) -> Unit
) {
    val billViewModel: BillViewModel = viewModel()
    Row(
        modifier = Modifier
            .padding(top = AppSize._24x)
            .fillMaxWidth()
            .size(AppSize._120x)
            .background(AppColors.surface(), RoundedCornerShape(AppSize._8x))
            .clickWithDimEffect {
                // Reads selected.value at tap time and inverts it. For example, when points are
                // off, the tap requests turning them on.
                billViewModel.refreshMixPaymentState(!selected.value)
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Row(
            modifier = Modifier.wrapContentWidth().fillMaxHeight(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(modifier = Modifier.width(AppSize._24x))

            Image(
                painter = painterResource(id = com.fensaren.module_common.R.drawable.ic_reward_points),
                contentDescription = null,
                modifier = Modifier
                    .width(AppSize._80x)
                    .aspectRatio(1f)
                    .clickWithDimEffect {

                    }
            )

            Spacer(modifier = Modifier.width(AppSize._16x))

            Column(
                modifier = Modifier.wrapContentSize(),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Center
            ) {
                Text(
                    text = stringResource(id = R.string.bill_points),
                    color = Color.White,
                    style = AppTypography.body()
                )

                Spacer(modifier = Modifier.height(AppSize._8x))

                // Points are printed as the raw Long, without money formatting.
                Text(
                    text = "$points",
                    color = Color.White,
                    style = AppTypography.body()
                )
            }
        }

        Column(
            modifier = Modifier.fillMaxHeight().wrapContentWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // One shape object is used for the box clip and the switch clip, so both share the
            // same circular outline.
            val shape = CircleShape
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .wrapContentWidth()
                    .clip(shape = shape).padding(AppSize._24x).aspectRatio(3f)
                    .clickWithDimEffect {
                        // onSelectPoints receives the inverted current state; the caller refreshes
                        // mix payment with it, which updates selected. Nothing here writes it.
                        onSelectPoints(!selected.value)
                    }
            ) {
                // onCheckedChange ignores the checked value it is given and inverts selected.value
                // instead. The switch therefore changes only after the view model updates the
                // state.
                Switch(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(shape),
                    checked = selected.value,
                    onCheckedChange = {
                        onSelectPoints(!selected.value)
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = AppColors.thumb(),
                        checkedTrackColor = AppColors.switchOn(),
                        uncheckedThumbColor = AppColors.thumb(),
                        uncheckedTrackColor = AppColors.switchOff()
                    )
                )
            }
        }
    }
}

/**
 * Grid of payment methods and, when enabled, a second grid of open QR payment channels. Both grids
 * use three fixed columns. User scrolling is enabled only above three methods or above six QR
 * channels. paymentMethodItemContent receives both view models and the callback, and builds each
 * method cell.
 */
@Composable
fun BillPaymentMethodListView(modifier: Modifier = Modifier, onSelectPaymentModel: (paymentModel: PaymentModel, isRevolut:Boolean)->Unit) {
    val viewModel = viewModel<BillViewModel>()
    val payViewModel = viewModel<PayRecordViewModel>()
    // Read once per composition. When paid, the method grid is dropped, while the QR section
    // depends only on its own flag.
    val isPaid = viewModel.paidState().value

    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        modifier = modifier
            .fillMaxWidth()
    ) {

        // Both conditions must hold; an empty method list draws no grid at all.
        if(!isPaid && viewModel.paymentModelList().isNotEmpty()) {
            // With three columns, four or more methods need a second row, and that is when
            // scrolling turns on. For example, 3 methods stay fixed and 4 can scroll.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                modifier = Modifier.fillMaxSize(),
                userScrollEnabled = viewModel.paymentModelList().size > 3
            ) {
                try {
                    // A copied list, so count, content type and content all index the same
                    // snapshot even if paymentModelList changes during this build.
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


        // The QR label and channel grid appear only when QR payment is enabled, independent of the
        // method grid above.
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
                // Scrolling is decided from the full channel list before filtering, so closed
                // channels count toward the threshold of six.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    modifier = Modifier.fillMaxSize(),
                    userScrollEnabled = viewModel.qrCodeChannelList().size > 6
                ) {
                    // is_open() must be exactly true; false or null hides the channel.
                    val openChannelList =
                        viewModel.qrCodeChannelList().filter { openChannel -> openChannel.is_open() == true }
                    // Count, content type and content all use the filtered list, so hidden
                    // channels take no cell.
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

/**
 * 支付方式选择：points支付
 */
@Composable
fun BillPointsPaymentCheckView(
    isSelect: MutableState<Boolean>,
    points: Long,
    onSelect: ((Boolean) -> Unit)
) {
    Row(
        modifier = Modifier
            .padding(vertical = 12.dp)
            .clickWithSimpleEffect {
                // Unlike BillPointsPaymentSelectView, this row writes isSelect itself and then
                // reports the new value. onSelect therefore gets the state after the toggle: false
                // becomes true, and onSelect(true) is called.
                isSelect.value = !isSelect.value
                onSelect.invoke(isSelect.value)
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Checked, the icon sits on a primary-colored rounded background with no tint. Unchecked,
        // it is tinted with the text color on a transparent background.
        Image(
            painter = painterResource(
                id = if (isSelect.value) R.drawable.ic_common_white_select else R.drawable.ic_device_default_unchecked
            ),
            contentDescription = null,
            modifier = Modifier
                .background(
                    if (isSelect.value) AppColors2.primary else Color.Transparent,
                    shape = RoundedCornerShape(4.dp)
                )
                .size(24.dp),
            contentScale = ContentScale.FillBounds,
            colorFilter = if (isSelect.value) null else ColorFilter.tint(AppColors.text)
        )
        // The points value goes through formatMoney and is appended in parentheses after the
        // localized label.
        Text(
            text = stringResource(R.string.point_pay_with_point) + " (${MoneyFormatter.formatMoney(points)})",
            modifier = Modifier.weight(1f),
            style = AppTypography.body.copy(color = AppColors.text)
        )
    }
}

/**
 * Title bar with arrows that step through viewModel.pages on either side of the price view. The
 * left arrow shows only when currentPageIndex is above 0, and the right arrow only below the last
 * index, so neither ever wraps. Each step sets the page, reloads by country code, then resets
 * pageStep to the confirm price step.
 */
@Composable
fun BillCheckoutAreaTitleView() {
    val viewModel = viewModel<BillViewModel>()
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // Index 0 hides the left arrow, so the first page has no backward step.
        if (viewModel.currentPageIndex.value > 0) {
            Box(
                modifier = Modifier
                    .width(64.dp)
                    .height(40.dp)
                    .align(Alignment.CenterStart)
                    .background(
                        color = AppColors2.buttonBackground(),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .clickableWithLambda {
                        if (viewModel.pages.isNotEmpty()) {
                            // The index is above 0 here, so the remainder never wraps. For
                            // example, index 2 of 3 pages gives 1.
                            val prev = (viewModel.currentPageIndex.value - 1) % viewModel.pages.size
                            // setCurrentPage runs before loadByCountry and the pageStep reset, the
                            // same order the right arrow uses.
                            viewModel.setCurrentPage(prev)
                            // The country code is resolved from FlavorUtil at tap time, not at
                            // composition.
                            viewModel.loadByCountry(FlavorUtil.resolveCountryCode())
                            // Every page change returns the flow to the confirm price step.
                            viewModel.pageState().pageStep().value = Screen2PageKeys.getConfirmPrice()
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_left_arrow),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )
            }
        }

        // The price view sits centered between the arrows because the Box aligns its content to
        // Center.
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            BillCheckoutTitlePriceView()
        }

        // With one page, 0 < 0 fails and neither arrow shows. With no pages the index would have
        // to be below -1, which a non-negative index never is.
        if (viewModel.currentPageIndex.value < viewModel.pages.size - 1) {
            Box(
                modifier = Modifier
                    .width(64.dp)
                    .height(40.dp)
                    .align(Alignment.CenterEnd)
                    .background(
                        color = AppColors2.buttonBackground(),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .clickableWithLambda {
                        if (viewModel.pages.isNotEmpty()) {
                            // The guard above keeps the index below the last page, so this is
                            // simply index + 1. For example, index 0 of 3 pages gives 1.
                            val next = (viewModel.currentPageIndex.value + 1) % viewModel.pages.size
                            viewModel.setCurrentPage(next)
                            viewModel.loadByCountry(FlavorUtil.resolveCountryCode())
                            viewModel.pageState().pageStep().value = Screen2PageKeys.getConfirmPrice()
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_right_arrow),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )
            }
        }
    }
}

// Title and price area of the bill checkout screen: the cash and card totals of the current
// split order when dual pricing is enabled, the single total otherwise.
@Composable
fun BillCheckoutTitlePriceView() {
    val model = viewModel<BillViewModel>()
        // getOrNull makes an out-of-range currentSplitIndex draw nothing instead of throwing, such
        // as index 2 with two split entries.
        val model1 = model.splitPayableList().getOrNull(model.currentSplitIndex().value)
        model1?.let {
            // Dual pricing shows cash and card totals side by side, and isCashMode picks which
            // pair is highlighted. In cash mode the cash label and amount use the active color and
            // the card pair the inactive one; otherwise the reverse.
            if (model.billOrder().getDualPriceEnable()) {
                Row(
                    Modifier, horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        Text(
                            text = stringResource(R.string.cash_total),
                            style = AppTypography.cashLabelStyle().copy(
                                color = if (isCashMode(model)) AppColors.activeColor()
                                else
                                    AppColors.inactiveColor()
                            )
                        )
                        // The cash column shows the split entry's amount and the card column its
                        // amountCard. Both use MoneyFormatter.format rather than formatMoney.
                        Text(
                            text = MoneyFormatter.format(model1.amount),
                            style = AppTypography.cashPriceStyle().copy(
                                color = if (isCashMode(model)) AppColors.activeColor()
                                else
                                    AppColors.inactiveColor()
                            )
                        )
                    }
                    // The separator always uses the active color, whatever the mode.
                    Text(
                        "/",
                        style = AppTypography.separatorStyle().copy(color = AppColors.activeColor()),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        Text(
                            text = stringResource(R.string.card_total),
                            style = AppTypography.cardLabelStyle().copy(
                                color = if (isCashMode(model)) AppColors.inactiveColor()
                                else
                                    AppColors.activeColor()
                            )
                        )
                        Text(
                            text = MoneyFormatter.format(model1.amountCard),
                            style = AppTypography.cardPriceStyle().copy(
                                color = if (isCashMode(model)) AppColors.inactiveColor()
                                else
                                    AppColors.activeColor()
                            )
                        )
                    }
                }
            }
            else {
                // Without dual pricing, the text follows totalPriceFlow instead of the split
                // entry. Collecting it as state redraws the text on each emission.
                val totalPrice by model.totalPriceFlow().collectAsState()
                // Called during composition, so every recomposition of this branch asks the view
                // model to recompute the total, which then arrives through totalPriceFlow.
                model.updateTotalPrice()
                Text(
                    totalPrice,
                    color = Color.White,
                    style = AppTypography.cashPriceStyle()
                )
            }
        }
}

// Fee operations section of the bill screen: its view model state,
// its launched effect and the group of fee buttons it lays out.
@Composable
fun BillFeeOperationsView() {

    // The shared disabled flag is recomputed by a LaunchedEffect whenever the page, bill state,
    // bill item count, order state or refresh key changes. On the bill page the buttons are
    // enabled. Elsewhere they are disabled only when three things hold: the bill order status is
    // "created", barTabPreAuthPaying() is false, and the origin is neither "applet" nor
    // "online_ordering". Each button takes its click and long-click actions from a new
    // BillOperationView instance.
    val viewModel: BillViewModel = viewModel()
    val billModel = viewModel.getBillOrder()
    // Starts true, so the buttons are drawn disabled until the effect has run once.
    var billDisabled = remember { mutableStateOf(true) }
    val disabledOriginList = listOf("applet", "online_ordering")
    // True when the origin is not one of the two listed values. A null origin is not in the list,
    // so it also gives true.
    val disabledOriginCheck = !disabledOriginList.contains(viewModel.getOrderDetail()?.origin)
    // Evaluated for its calls only; the result is not used.
    !viewModel.getOrderDetail().barTabPreAuthPaying() && !viewModel.getPaymentInfo().isPaid && viewModel.getCurrentPage() == BillOperationPage.bill

    // Any change in these keys relaunches the effect. Keys that stay equal, such as an unchanged
    // item count, do not re-run it.
    LaunchedEffect(
        viewModel.getCurrentPage(),
        viewModel.getBillState().value,
        viewModel.getBillItems().size,
        viewModel.getOrderState().value,
        viewModel.getRefreshKey()
    ){
        // On the bill page the buttons are enabled regardless of order status or origin.
        if (viewModel.getCurrentPage() ==  BillOperationPage.bill){
            billDisabled.value = false
        }else{
            // Worked case: status "created", barTabPreAuthPaying false and an origin outside the
            // list gives disabled. The same order with origin "applet" makes disabledOriginCheck
            // false, so the buttons stay enabled. A null bill order makes the status check false,
            // which also leaves them enabled.
            billDisabled.value = (viewModel.getBillOrder()?.status == "created" && !viewModel.getOrderDetail().barTabPreAuthPaying() && disabledOriginCheck) == true
        }
    }

    // Fixed 422dp width. FlowContainer wraps the buttons onto new rows with 12dp gaps both ways.
    Column(
        modifier = Modifier
            .width(422.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Discount, temporary charge and voucher are always drawn. Exempt fee is inserted second,
        // only when there is tax or exempt fee data.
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

// Bill operation screen: the bill list or checkout page, and below it the
// split-order row with the cash drawer button while the current order is unpaid.
@Composable
fun BillOperationView3_0() {
    val viewModel: BillViewModel = viewModel()
    // The cast requires this view to run with an Activity as its LocalContext. The same Activity
    // is later passed to openCashBox.
    val context = LocalContext.current as Activity

    // 840dp wide. The padding 10.dp + 10.dp is 20dp on every side, as are the inner panel and
    // footer row paddings.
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

            // Weight gives the panel all the height the footer leaves. When the footer is hidden,
            // the panel fills the whole column.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(AppColors.panelBackground())
                    .padding(10.dp+10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The first true branch wins. An empty payableItems() leaves the panel blank and never
                // reaches the page choice.
                when (true) {
                    // An empty payableItems() leaves the panel empty.
                    viewModel.payableItems().isNotEmpty() -> {
                        // Any page value other than none, checkout or bill falls into the empty
                        // else branch.
                        when (viewModel.currentBillOperationPage()) {
                            // The none page draws nothing itself. It only stores a starting page
                            // through navigateTo: more than one bill opens the bill list, exactly
                            // one opens checkout.
                            BillOperationPage.none -> {
                                // Pick the initial page: the bill list for several bills, checkout otherwise
                                if (viewModel.payableItems().size > 1) {
                                    // Called during composition. Once currentBillOperationPage
                                    // reports the new page, the next composition takes the bill or
                                    // checkout branch.
                                    viewModel.navigateTo(BillOperationPage.bill)
                                } else {
                                    viewModel.navigateTo(BillOperationPage.checkout)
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
            viewModel.currentSplitOrder()?.let { splitOrderPayableListItemModel ->
                if (!splitOrderPayableListItemModel.isPaid()) {
                    // The 148dp footer appears only when currentSplitOrder returns an item that is
                    // not paid. A null item or a paid one hides it entirely.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(148.dp)
                            .background(AppColors.footerBackground()),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Footer order from left to right: split-order entry, a 10dp gap, a 105dp
                        // dashed divider, a 20dp gap, then the column with the split and cash
                        // drawer buttons.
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
                            // The 308dp width (200 + 88 + 20) matches the dimension
                            // splitBillButton passes and the cash drawer button's width, so both
                            // buttons span the column.
                            Column(
                                modifier = Modifier.width((200.dp + 88.dp + 20.dp)),
                                verticalArrangement = Arrangement.spacedBy(12.dp),
                                horizontalAlignment = Alignment.Start
                            ) {

                                splitBillButton()

                                //开钱箱按钮
                                val isOpenCashBoxFLow by HomeNavigationHelper.instance.getFeatureGFlow().collectAsState()
                                // The flag comes from HomeNavigationHelper's feature flow and is
                                // collected, so the button appears or disappears as the flow
                                // emits.
                                if (isOpenCashBoxFLow) {
                                    // A tap opens the drawer (the button's action; onClick only
                                    // explains a disabled button).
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
                                            viewModel.openCashBox(context)
                                        },
                                    )
                                } else {
                                    // Inside the fixed 148dp footer, the weighted spacer fills the
                                    // place the drawer button would take.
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

/**
 * Action button, 48dp tall, with an icon and a label. When disabled, a translucent black overlay
 * covers it. The overlay is drawn after the button in the same box and fills it, so it sits on top
 * and receives taps: a disabled button calls errTipFunc and never onClick.
 */
@Composable
fun BillOptionalActionButton(
    modifier: Modifier = Modifier,
    text: String,
    @DrawableRes iconRes: Int,
    width: Dp = 128.dp,
    enabled: Boolean = true,
    iconTint: Color = Color(0xFFFFFFFF),
    backgroundColor: Color = Color(0xFFF08E20),
    tag: String = "",
    alignment: Alignment = Alignment.CenterStart,
    errTipFunc: () -> Unit,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier.width(width).height(48.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The background is applied before the start padding, so the color spans the full width
        // while the icon and label start 12dp in.
        Box(
            modifier = modifier
                .width(width)
                .height(48.dp)
                .background(backgroundColor, RoundedCornerShape(8.dp)) // 圆角按钮
                .padding(start = 12.dp)
                .clickableNoIndication {
                    // An enabled button calls onClick with no press indication.
                    onClick()
                },
            contentAlignment = alignment
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // iconTint colors both the icon and the label text.
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    colorFilter = ColorFilter.tint(iconTint),
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = text,
                    color = iconTint,
                    style = AppTypography.buttonTextStyle()
                )
            }

        }


        // UNACTIVE: dimmed overlay that reports the error instead of clicking
        if (!enabled) {
            // 50% black over the same 8dp rounded shape as the button, filling the 48dp box.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(
                        color = Color.Black.copy(alpha = 0.5f),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .clickableNoIndication {
                        errTipFunc.invoke()
                    }
            )
        }
    }

}

/**
 * Amount field plus an optional fee column. The field shows selectedAmountText from the view model
 * and calls onPaymentClick when tapped. The fee column appears when the commission fee or the tips
 * from getTipsAmount with tipsBaseAmount is above zero, and it lists each of the two that is
 * positive. When onClearClick is given, a clear icon is added to the tips row.
 */
@Composable
fun BillToPayPricePaymentValueView(
    billViewModel: BillViewModel,
    bill: BillOrderModel,
    onPaymentClick: () -> Unit,
    onClearClick: (() -> Unit)? = null
) {
    // Keyed on Unit, so it runs once when this view enters composition, not on later
    // recompositions. It refreshes the amount text with both flags false.
    LaunchedEffect(Unit){
        billViewModel.updateSelectedAmountText(false, false)
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        Row(
            modifier = Modifier
                .weight(1f)
                .height(60.dp)
                .background(color = Color.White, RoundedCornerShape(8.dp))
                .padding(horizontal = 20.dp, vertical = 0.dp),
             verticalAlignment = Alignment.CenterVertically,
             horizontalArrangement = Arrangement.Start
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_open_keyboard),
                contentDescription = null,
                modifier = Modifier.size(36.dp)
            )
            Spacer(Modifier.width(12.dp))
            // Only the text area to the right of the keyboard icon is clickable; the icon itself
            // is not.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .clickableNoIndication(onClick = { onPaymentClick() }),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Collected as state, so the text redraws whenever the view model emits a new
                // amount string.
                val state = billViewModel.selectedAmountText().collectAsState()
                Text(
                    text = state.value,
                    color = AppColors.textPrimary(),
                    style = AppTypography.valueText()
                )
            }
        }
        // Both fee amounts are tested here and again below, so the column exists only when at
        // least one of its rows will be drawn.
        if (bill.commissionFeeModel.value.amount > 0 || getTipsAmount(bill, tipsBaseAmount(billViewModel)).value > 0) {
            // Holds the commission row's width in pixels. It starts at 0 and is set once that row
            // is positioned, which recomposes the tips row with the measured width.
            val measuredWidthPx = remember { mutableStateOf(0) }
            // At least 200dp wide and 60dp tall, the same height as the amount field.
            Column(
                modifier = Modifier
                    .widthIn(min = 200.dp)
                    .height(60.dp)
                    .background(color = Color.White, RoundedCornerShape(8.dp))
                    .padding(horizontal = 20.dp, vertical = 0.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp,Alignment.CenterVertically),
                horizontalAlignment = Alignment.Start
            ) {
                if (bill.commissionFeeModel.value.amount > 0) {
                    // onGloballyPositioned writes the row width on each layout pass.
                    Row (
                        modifier = Modifier.onGloballyPositioned { coordinates ->
                            measuredWidthPx.value = coordinates.size.width
                        },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)){
                        // The fee name is kept between 83dp and 160dp and ends with an ellipsis
                        // when it is longer.
                        Text(
                            modifier = Modifier.widthIn(min = 83.dp, max = 160.dp),
                            text = bill.commissionFeeModel.value.name,
                            color = AppColors.textSecondary(),
                            style = AppTypography.detailText(),
                            overflow = TextOverflow.Ellipsis
                        )
                        // The amount keeps at least 69dp, is end-aligned and gets a leading plus
                        // sign.
                        Text(
                            modifier = Modifier.widthIn(min = 69.dp),
                            text = "+" + MoneyFormatter.formatMoney(bill.commissionFeeModel.value.amount),
                            color = AppColors.textPrimary(),
                            textAlign = TextAlign.End,
                            style = AppTypography.detailText()
                        )
                    }
                }

                if (getTipsAmount(bill, tipsBaseAmount(billViewModel)).value > 0) {
                    // With a commission row above, the tips row takes its measured width so both line up
                    val widthModifier = if (bill.commissionFeeModel.value.amount > 0) {
                        // Pixels are converted with the current density. For example, 300px at
                        // density 2 gives 150dp.
                        Modifier.width(with(LocalDensity.current) { measuredWidthPx.value.toDp() })
                    } else {
                        // Without a commission row, the tips row only gets a 160dp cap.
                        Modifier.widthIn(max = 160.dp)
                    }
                    Row (
                        modifier = widthModifier,
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start){
                        Text(
                            text = stringResource(R.string.tips_xiaofei),
                            color = AppColors.textSecondary(),
                            style = AppTypography.detailText()
                        )
                        Spacer(Modifier.width(8.dp))
                        // The weight pushes the amount to the row's end. The tips value is
                        // converted to Long before formatting.
                        Text(
                            modifier = Modifier.weight(1f),
                            text = "+" + MoneyFormatter.formatMoney(getTipsAmount(bill, tipsBaseAmount(billViewModel)).value.toLong()),
                            color = AppColors.textPrimary(),
                            textAlign = TextAlign.End,
                            style = AppTypography.detailText()
                        )
                        // The clear icon is added only when the caller supplies onClearClick.
                        if (onClearClick != null) {
                            Box(
                                modifier = Modifier
                                    .width(28.dp)
                                    .height(20.dp)
                                    .clickableNoIndication(onClick = { onClearClick() }),
                                contentAlignment = Alignment.CenterEnd
                            ) {
                                Image(
                                    painter = painterResource(id = R.drawable.ic_clear_gray_20),
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// Full-width row holding the split-order action button.
@Composable
fun splitBillButton() {
    // The button's enabled state comes from canSplitOrder. Its onClick argument shows the toast
    // text from getSplitOrderTip. Its trailing action opens the split detail when split items
    // already exist; otherwise it prepares a split order and then opens the split dialog.
    val viewModel = viewModel<BillViewModel>()
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        val btnLabel1 = stringResource(R.string.bill_split_order)
        billOptionalActionButton(
            label = btnLabel1,
            iconRes = R.drawable.ic_split_order,
            dimension = 308.dp,
            lightBackgroundColor = AppColors.lightBackground(),
            darkBackgroundColor = AppColors.darkBackground(),
            contentAlignment = Alignment.Center,
            enabled = viewModel.canSplitOrder(),
            onClick = {
                val toastText = viewModel.getSplitOrderTip()
                ToastHelper.showInfoText(toastText)
            }
        ) {
            // hasSplitItems decides between showing the existing split detail and starting a new
            // split.
            if (viewModel.hasSplitItems()) {
                viewModel.setShowSplitDetail(true)
            } else {
                // prepareSplitOrder is called before the dialog flag is set, so preparation is
                // requested before the dialog is shown.
                viewModel.prepareSplitOrder()
                viewModel.setShowSplitDialog(true)
            }
        }
    }
}
