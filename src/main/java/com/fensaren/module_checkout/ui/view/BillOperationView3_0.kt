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
import com.fensaren.module_common.ext.isTrue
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

/**
 * 付款主页
 */
@Composable
fun BillCheckOutAreaView() {
    // Each composable in this file calls viewModel() on its own. Under the same
    // ViewModelStoreOwner these calls resolve to one shared BillViewModel.
    val billViewModel: BillViewModel = viewModel()
    // The launcher is registered on every composition, as Compose requires, and is only launched
    // from click handlers. Any result returns the page to the confirm-price screen, including a
    // cancelled pick with a null model.
    val giftCardResultContract = rememberLauncherForActivityResult(
        contract = GiftCardResultContract(),
        onResult = { resultActivityCallBackModel ->
            resultActivityCallBackModel?.giftCardInfoModel?.card_number?.let {
                // An empty card number skips both the mix-payment flag and the detail fetch, but
                // the page switch below still happens.
                if (it.isNotEmpty()) {
                    // The mix-payment flag is set before fetchGiftCardDetail runs, so it is
                    // already true during that call. This code only ever sets it to true and never
                    // resets it.
                    if (resultActivityCallBackModel.giftCardInfoModel.isMixPayment?.isTrue() == true) {
                        billViewModel.mixPaymentState().isMixPayment().value = true
                    }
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
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {

        // The back-to-bill button appears only when there is more than one payable item. With a
        // single item there is no other bill to return to.
        if (billViewModel.payableItems().size > 1) {
            Row(
                modifier = Modifier
                    .widthIn(min = 100.dp)
                    .height(40.dp)
                    .background(AppColors.surface(), RoundedCornerShape(8.dp))
                    .clickWithDimEffect {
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

                    Text(
                        text = stringResource(id = R.string.bill_back),
                        color = Color.White,
                        style = AppTypography.body()
                    )
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 140.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {

            billTitleView()

            val currentSplitOrder = billViewModel.currentSplitOrder()

            // The payment controls show only for a current split order that is not yet paid. A
            // null order or a paid order falls through to the else branch.
            if (currentSplitOrder != null && !currentSplitOrder.isPaid()) {
                Spacer(modifier = Modifier.height(24.dp))
                billToPayPriceView()

                // When points cover the payable amount, no method list is needed. The weighted
                // spacer takes the list's remaining height so the checkout button stays at the
                // bottom.
                if (isPointsCoveringPayable(billViewModel)) {
                    Spacer(modifier = Modifier.weight(1f))
                } else {
                    BillPaymentMethodListView(
                        modifier = Modifier.weight(1f)
                    ) { selectedItem, isAlreadySelected ->
                        if (selectedItem.enum == "gift_card") {

                            // The gift card picker opens when no gift card result exists yet, or
                            // when the list reports this tile as already selected. That second
                            // case lets a card be picked again. Otherwise the existing result is
                            // kept.
                            if (billViewModel.giftCardResult().value == null || isAlreadySelected) {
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

                // Without a points card, a 24dp spacer keeps the same gap above the checkout
                // button.
                if (billViewModel.canUsePointsPayment()) {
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
                // If the calculator output or its entered value is null or empty, the amount is 0,
                // and the !! below is never reached with a null. Otherwise the amount is the
                // numeric value plus diffMoney. For example, 1000 entered with diffMoney 50 shows
                // 1050.
                val toPayMoney =
                    if (calculatorOutput?.calculatorValue?.value.isNullOrEmpty()) {
                        0L
                    } else {
                        CalculatorController.helpers.computeNumericValue(calculatorOutput!!) + calculatorOutput.diffMoney
                    }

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
                    // Checking out with gift card selected but no card chosen opens the picker
                    // instead of confirming. Every other case confirms the calculator model.
                    if (billViewModel.selectedPayment().value?.enum == "gift_card" && billViewModel.giftCardResult().value == null) {
                        val payAmount = billViewModel.toPayAmount()
                        val isOnline = billViewModel.isNotOnlineOrderOrigin()
                        giftCardResultContract.launch(
                            GiftCardRequestModel(
                                uiType = "GiftCardTypeCheckout",
                                showGiftCardOnly = isOnline,
                                amount = payAmount
                            )
                        )
                    } else {
                        billViewModel.updateCalculatorConfirmModel()
                    }

                }
            } else {
                Spacer(modifier = Modifier.height(40.dp))

                // The else branch is reached both for a paid order and for a missing one, so the
                // paid page is drawn only when an order actually exists.
                if (billViewModel.currentSplitOrder() != null) {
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
fun BillPaymentMethodListView(
    modifier: Modifier = Modifier,
    onPaymentSelected: (PaymentModel, Boolean) -> Unit
) {
    val billViewModel: BillViewModel = viewModel()
    val data = billViewModel.paymentList()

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
                // onPaymentSelected runs for every click, including auto-adapted ones. The
                // selection, the points switch and the amount text change only on real user
                // clicks. Picking points switches points on, but picking another method does not
                // switch it off here.
                billViewModel.selectedPayment().value = item as PaymentSelectModel
                if (item.isPoints()) {
                    billViewModel.customerState().pointsSwitch().value =
                        true
                }
                billViewModel.updateSelectedAmountText()
            }
            item
        }
    ) {
        // when takes the first branch that matches, so the PaymentModel branch only renders items
        // that are not PaymentSelectModel.
        when (it) {
            is PaymentSelectModel -> {
                // The tag shows a signed diffMoney when it is non-zero, and the plain "selected"
                // text when it is zero. A missing calculator output counts as zero.
                ListSelectItem(
                    modifier = Modifier.fillMaxWidth().height(AppSize._100x),
                    selected = it.isSelect,
                    selectTag = {
                        val diff = it.calculatorOutputModel?.value?.diffMoney ?: 0L
                        if (diff > 0L) {
                            "+${MoneyFormatter.formatMoney(diff)}"
                        } else if (diff < 0L) {
                            "-${MoneyFormatter.formatMoney(diff)}"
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
                        // The points tile uses a horizontal icon-and-text layout. All other
                        // methods use centred stacked text.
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

                                Spacer(modifier = Modifier.width(AppSize._32x))

                                Column(
                                    modifier = Modifier.wrapContentSize(),
                                    horizontalAlignment = Alignment.Start,
                                    verticalArrangement = Arrangement.Center
                                ) {
                                    // A points tile without its own title falls back to the
                                    // generic points label.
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
                            Text(
                                text = it.title ?: "",
                                color = Color.White,
                                style = AppTypography.title(),
                                textAlign = TextAlign.Center
                            )

                            Spacer(modifier = Modifier.height(AppSize._16x))

                            // A method without calculator output shows an empty second line, which
                            // keeps the tile height.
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
 * Card for paying with reward points. selected drives the switch, and points is shown as a raw
 * number with no money formatting.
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
                // Tapping anywhere on the card toggles mix payment through the view model
                // directly. onSelectPoints is not called from this path; only the switch area
                // calls it.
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
            // The same shape clips both the touch box and the switch, so the dim effect and the
            // switch share one outline.
            val shape = CircleShape
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .wrapContentWidth()
                    .clip(shape = shape).padding(AppSize._24x).aspectRatio(3f)
                    .clickWithDimEffect {
                        // Both values are computed from selected.value at tap time, so both calls
                        // receive the inverted current state. The view model is expected to update
                        // selected; nothing here writes it.
                        onSelectPoints(!selected.value)
                        billViewModel.refreshMixPaymentState(!selected.value)
                    }
            ) {
                // onCheckedChange ignores the value it receives and inverts selected.value
                // instead, matching the box click above.
                Switch(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(shape),
                    checked = selected.value,
                    onCheckedChange = {
                        onSelectPoints(!selected.value)
                        billViewModel.refreshMixPaymentState(!selected.value)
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
