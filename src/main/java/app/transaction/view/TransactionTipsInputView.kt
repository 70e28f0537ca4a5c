/*
 * Builds the tip-adjustment screen for one transaction held by TransactionTipsViewModel, with a
 * keypad driven by AmountInputViewModel. TransactionTipsEnterView reads the transaction, seeds the
 * shared tip model in calculatorOutputState, and registers a callback. That callback copies each
 * keypad result into the tip model and into a locally remembered total. The function then picks
 * one of two layouts: a preset-tip layout that switches between a read-only summary and an edit
 * form, or a common layout with tip and total fields. Both layouts end in
 * TransactionInputSubmitView, whose submit handler sends the tip through adjustTransaction and, on
 * success, updates or clears the held transaction.
 */
package app.transaction.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.module_common.calculator.model.CalculatorNumberModel
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel
import app.transaction.view.CalculatorOutputCallback
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.transaction.TransactionTipsViewModel

import app.amountinput.AmountKeyButton
import app.amountinput.PresetTipsView
import app.common.util.MoneyFormatter
import app.ui.button.CommonButton
import theme.AppColors
import app.ui.theme.AppShapes
import theme.AppTypography

/**
 * Reads both view models from the current ViewModelStoreOwner, so tip and keypad state follow that
 * owner rather than this composition. Without an owner it throws IllegalStateException instead of
 * rendering anything.
 */
@Composable
fun TransactionTipsEnterView() {
    val homeViewModel =
        LocalViewModelStoreOwner.current?.let {
            viewModel<TransactionTipsViewModel>(
                viewModelStoreOwner = it,
            )
        } ?: throw IllegalStateException(
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner",
        )
    // Nothing is drawn while no transaction is held. The common path sets the holder to null after
    // a successful adjustment, so from that point this same check makes the function draw nothing
    // for as long as the holder stays null.
    if (homeViewModel.transactionDetailHolder.value == null) {
        return
    }
    val appContext = LocalContext.current
    val amountInputViewModel =
        LocalViewModelStoreOwner.current?.let {
            viewModel<AmountInputViewModel>(
                viewModelStoreOwner = it,
            )
        } ?: throw IllegalStateException(
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner",
        )
    // Says which field the keypad feeds in the common layout: 1 is the tip and 2 the total,
    // matching the selectedIndex convention of TransactionCommonTipInputView.
    val selectInputIndex = remember {
        mutableStateOf(1)
    }
    val transaction = homeViewModel.transactionDetailHolder.value
    // A missing link anywhere in this chain yields 0, so a transaction without tips falls into the
    // common layout below.
    val presetTips = transaction?.tips?.pre_tips_amount?: 0L
    // The post-adjustment tip wins, then the plain tip amount, then 0. For example, post 300 with
    // amount 200 gives 300, while null with amount 200 gives 200.
    val additionalTip = transaction?.tips?.post_tips_amount ?: transaction?.tips?.amount ?: 0L
    val commonAmount = transaction?.amount ?: 0L
    val totalAmount = transaction?.total_amount ?: 0L
    val showEditView = remember { mutableStateOf(false) }
    // Remembered once, using the total captured at first composition, and never rebuilt here.
    // Later keypad output mutates this model's fields in place rather than assigning a new model.
    val totalOutputModel = remember {
        mutableStateOf(CalculatorOutputModel(
            showText = mutableStateOf(totalAmount.toString()))
            .also {
                it.formatShowText(totalAmount)
            }
        )
    }
    // Runs once when this composable enters composition. The tip model, pending flag and output
    // listener are therefore set up a single time, even though the body recomposes many times.
    LaunchedEffect(Unit) {
        val calculatorOutputModel = CalculatorOutputModel(
            showText = mutableStateOf(additionalTip.toString())
        ).also {
            it.formatShowText(additionalTip)
        }

        // Replaces the shared tip model with one formatted from the existing tip. The input views
        // below read this same object through calculatorOutputState.
        homeViewModel.calculatorOutputState.value = calculatorOutputModel
        homeViewModel.setPending(false)
        // Every keypad result arrives here. The callback writes into the model already held in
        // calculatorOutputState field by field rather than replacing it, so any view holding that
        // object reads the same fields.
        amountInputViewModel.setOutputListener(object : CalculatorOutputCallback {
            override fun onOutput(number: CalculatorOutputModel) {
                // Any keypad output moves the selection back to the tip field, even if the total
                // field was selected.
                selectInputIndex.value = 1
                homeViewModel.calculatorOutputState.value.solid = number.solid
                homeViewModel.calculatorOutputState.value.fraction = number.fraction
                homeViewModel.calculatorOutputState.value.showText = number.showText
                homeViewModel.calculatorOutputState.value.amount = number.amount
                // The total amount is recomputed as base amount plus tip; for example, base 1000
                // and tip 150 gives 1150. That value is then formatted for display and also
                // becomes the keypad's maximum.
                totalOutputModel.value.amount = commonAmount + number.amount
                totalOutputModel.value.solid += number.solid
                totalOutputModel.value.formatShowText(totalOutputModel.value.amount)
                amountInputViewModel.setMaxAmount(totalOutputModel.value.amount)
            }

            // On an error, the last successful output, if there is one, is replayed through
            // onOutput so the fields fall back to it. With none stored, nothing changes.
            override fun onError(error: Error) {
                amountInputViewModel.lastSuccessOutputModel?.let {
                    onOutput(it)
                }
            }
        })
        // Clears the keypad maximum once at setup. It is set again only after the first output
        // reaches onOutput.
        amountInputViewModel.setMaxAmount(null)
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(end = 20.dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.End,
        verticalArrangement = Arrangement.Center
    ) {
        // A positive preset tip, for example 500, selects the preset layout. A value of 0 selects
        // the common layout with editable tip and total.
        if (presetTips > 0) {
            // showEditView toggles between the edit form and the read-only summary. It starts
            // false, so the summary shows first.
            if (showEditView.value) {
                TransactionPresetTipInputView(
                    presetAmount = presetTips,
                    tipsOutputModel = homeViewModel.calculatorOutputState.value,
                    amountInputViewModel = amountInputViewModel,
                    totalAmount = totalAmount,
                    onSubmit = {
                        val transactionValue = homeViewModel.transactionDetailHolder.value
                        if (transactionValue != null) {
                            // Sends the current tip amount from the shared model. clearAll runs on
                            // completion whether or not the call succeeded; only on success is the
                            // new tip written back as post_tips_amount.
                            homeViewModel.adjustTransaction(
                                appContext,
                                homeViewModel.calculatorOutputState.value.amount,
                                transactionValue,
                                onComplete = {
                                    amountInputViewModel.clearAll()
                                    if (it) {
                                        // The copy keeps every other field of the transaction and
                                        // replaces only post_tips_amount inside tips.
                                        homeViewModel.transactionDetailHolder.value = transactionValue.copy(
                                            tips = transactionValue.tips.copy(
                                                post_tips_amount = homeViewModel.calculatorOutputState.value.amount
                                            ))
                                        showEditView.value = true
                                    }
                                }
                            )
                        }

                    },
                    onAddAdditionalTip = {
                        showEditView.value = false
                    }
                )
            } else {
                // The summary's add or edit button switches this branch to the edit form.
                PresetTipShowView(
                    presetAmount = presetTips,
                    additionalTip = additionalTip,
                    commonTotal = totalAmount,
                    onAddAdditionalTip = {
                        showEditView.value = true
                    }
                )
                Spacer(modifier = Modifier.weight(1f))
            }
        } else {
            // Here the selection callback also clears the keypad input, so switching between the
            // tip and total fields starts from an empty entry.
            TransactionCommonTipInputView(
                amount = commonAmount,
                tipsOutputModel = homeViewModel.calculatorOutputState.value,
                totalOutputModel = totalOutputModel.value,
                amountInputViewModel = amountInputViewModel,
                selectedIndex = selectInputIndex.value,
                onSelectInputIndex = {
                    selectInputIndex.value = it
                    amountInputViewModel.clearAll()
                },
                onSubmit = {
                    val transactionValue = homeViewModel.transactionDetailHolder.value
                    if (transactionValue != null) {
                        // Same adjustment call as in the preset path, but on success the holder
                        // ends up null, so this screen returns at its null check and shows
                        // nothing.
                        homeViewModel.adjustTransaction(appContext,
                            homeViewModel.calculatorOutputState.value.amount, transactionValue, onComplete = {
                                amountInputViewModel.clearAll()
                                if (it) {
                                    homeViewModel.transactionDetailHolder.value = transactionValue.copy(
                                        tips = transactionValue.tips.copy(
                                            post_tips_amount = homeViewModel.calculatorOutputState.value.amount
                                        ))
                                    homeViewModel.transactionDetailHolder.value = null
                                }
                            })
                    }
                })
        }
    }
}

/**
 * Edit form for the preset case: the fixed preset tip beside the editable additional tip, then the
 * keypad and submit button. The additional-tip card's clear icon calls onAddAdditionalTip, which
 * the caller uses to return to the read-only summary.
 */
@Composable
fun TransactionPresetTipInputView(
    presetAmount: Long,
    tipsOutputModel: CalculatorOutputModel,
    amountInputViewModel: AmountInputViewModel,
    totalAmount: Long,
    onAddAdditionalTip: () -> Unit,
    onSubmit: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(32.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AmountShowView(
                modifier = Modifier.weight(1f),
                amountTitle = stringResource(R.string.transaction_preset_tip),
                amount = presetAmount,
                amountColor = AppColors.presetTipText
            )
            // The accent color marks a zero tip; any positive amount uses the neutral color.
            AmountShowView(
                modifier = Modifier.weight(1f),
                amountTitle = stringResource(R.string.transaction_additional_tip),
                amountText = tipsOutputModel.showText.value.ifEmpty {
                    // An empty display text falls back to a zero string formatted from solid.
                    MoneyFormatter.formatZero(
                        tipsOutputModel.solid
                    )
                },
                amountColor = if (tipsOutputModel.amount > 0) AppColors.neutralText else AppColors.neutralAccent,
                borderColor = AppColors.selectedBackground,
                onClear = onAddAdditionalTip
            )
        }
        // Submit stays enabled for any non-negative tip. The full transaction total, not the tip,
        // becomes the amount that decides whether preset tip choices appear.
        TransactionInputSubmitView(
            enabled = tipsOutputModel.amount >= 0,
            amountInputViewModel = amountInputViewModel,
            amount = totalAmount,
            onSubmit = onSubmit
        )
    }
}

/**
 * Read-only summary for a transaction with a preset tip. The button reads edit or add depending on
 * whether an additional tip already exists. The second card shows that tip when it is positive,
 * otherwise the total. With a positive additional tip, the total moves to a full-width card at the
 * bottom, so the total appears exactly once either way.
 */
@Composable
fun PresetTipShowView(
    presetAmount: Long,
    additionalTip: Long,
    commonTotal: Long,
    onAddAdditionalTip: () -> Unit,
) {
    Spacer(modifier = Modifier.size(24.dp))
    CommonButton(
        modifier = Modifier
            .height(32.dp)
            .clip(RoundedCornerShape(8.dp)),
        background = AppColors.presetTipBackground,
        text = stringResource(
            if (additionalTip > 0L) R.string.edit_additional_tip else R.string.add_additional_tip
        ),
        textStyle = AppTypography.presetTip.copy(
            color = AppColors.primaryText
        ),
        painter = painterResource(R.drawable.ic_add_additional_tip),
        iconSize = 20.dp,
        contentPadding = PaddingValues(horizontal = 12.dp),
        onClick = onAddAdditionalTip
    )
    Spacer(modifier = Modifier.size(20.dp))
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AmountShowView(
            modifier = Modifier.weight(1f),
            amountTitle = stringResource(R.string.transaction_preset_tip),
            amount = presetAmount
        )
        if (additionalTip > 0L) {
            AmountShowView(
                modifier = Modifier.weight(1f),
                amountTitle = stringResource(R.string.additional_tip),
                amount = additionalTip
            )
        } else {
            AmountShowView(
                modifier = Modifier.weight(1f),
                amountTitle = stringResource(R.string.common_total),
                amount = commonTotal
            )
        }
    }
    Spacer(modifier = Modifier.size(6.dp))
    // The notice under the cards is always shown, whatever the tip values.
    Text(
        modifier = Modifier
            .fillMaxWidth(),
        text = stringResource(R.string.preset_tip_non_editable),
        style = AppTypography.caption.copy(
            color = AppColors.highlightText
        )
    )
    if (additionalTip > 0L) {
        Spacer(modifier = Modifier.size(20.dp))
        // 添加小费时展示
        AmountShowView(
            modifier = Modifier
                .fillMaxWidth(),
            amountTitle = stringResource(R.string.common_total),
            amount = commonTotal
        )
    }
}

/**
 * Common layout: tip and total cards side by side, each selectable, then an error line or an
 * equal-height spacer, then the keypad and submit button. This view only reports 1 or 2 on
 * selection; the caller decides what selection does.
 */
@Composable
fun TransactionCommonTipInputView(
    amount: Long,
    tipsOutputModel: CalculatorOutputModel,
    totalOutputModel: CalculatorOutputModel,
    amountInputViewModel: AmountInputViewModel,
    // 选中输入项 1- 小费， 2- 总额
    selectedIndex: Int,
    onSelectInputIndex: (Int) -> Unit,
    onSubmit: () -> Unit
) {
    // A tip larger than the base amount, for example 1200 against 1000, is highlighted in both
    // text and border.
    val highLightInput = tipsOutputModel.amount > amount
    // A total below the base amount, for example 900 against 1000, marks the total card and shows
    // the message below. It does not disable submit.
    val amountLessTaxError = totalOutputModel.amount < amount
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(0.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The highlight takes precedence over selection for the border; with neither, no
            // border is drawn.
            AmountShowView(
                modifier = Modifier.weight(1f),
                amountTitle = stringResource(R.string.tips_xiaofei),
                amountText = tipsOutputModel.showText.value.ifEmpty { MoneyFormatter.formatZero(tipsOutputModel.solid) },
                amountColor = if (highLightInput) AppColors.highlightText else AppColors.neutralText,
                borderColor = if (highLightInput) AppColors.highlightText else if (selectedIndex == 1) AppColors.selectedBackground else null,
                onClick = {
                    onSelectInputIndex(1)
                }
            )
            // The empty-text fallback formats from the tip model's solid, not from the total
            // model's.
            AmountShowView(
                modifier = Modifier.weight(1f),
                amountTitle = stringResource(R.string.common_total),
                amountText = totalOutputModel.showText.value.ifEmpty { MoneyFormatter.formatZero(tipsOutputModel.solid) },
                amountColor = if (amountLessTaxError) AppColors.highlightText else AppColors.neutralText,
                borderColor = if (amountLessTaxError) AppColors.highlightText else if (selectedIndex == 2) AppColors.selectedBackground else null,
                onClick = {
                    onSelectInputIndex(2)
                }
            )
        }
        if (amountLessTaxError) {
            Box(
                modifier = Modifier.heightIn(min = 32.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                Text(
                    text = stringResource(R.string.transaction_amount_cannot_less_than_checkout_amount),
                    style = AppTypography.caption.copy(
                        color = AppColors.highlightText
                    ),
                    textAlign = TextAlign.Left
                )
            }
        } else {
            // Reserves the same 32dp the error box takes at minimum, so the keypad below shifts
            // little when the message appears or disappears.
            Spacer(modifier = Modifier.size(32.dp))
        }
        // Here the base amount, not the total, decides whether preset tip choices appear.
        TransactionInputSubmitView(
            enabled = tipsOutputModel.amount >= 0,
            amountInputViewModel = amountInputViewModel,
            amount = amount,
            onSubmit = onSubmit
        )
    }
}

/**
 * Stacks optional preset tip choices, the keypad and the submit button, in that order.
 */
@Composable
fun TransactionInputSubmitView(
    enabled: Boolean,
    amountInputViewModel: AmountInputViewModel,
    amount: Long,
    onSubmit: () -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The choices come from MoneyFormatter.currencyList. They are skipped when that list is
        // empty or when the amount is 0 or negative.
        val presetTips = MoneyFormatter.currencyList.toList()
        if (presetTips.isNotEmpty() &&  amount > 0) {
            PresetTipsView(amount, presetTips, amountInputViewModel)
        }
        AmountInputNumberView(amountInputViewModel)
        Spacer(modifier = Modifier.size(20.dp))
        SubmitView(
            enabled = enabled,
            onClick = onSubmit
        )
    }
}

/**
 * Draws the keypad from keypadRows. Each row is 60dp high inside a 400dp column and keys share the
 * width equally. A key that is neither a number model nor a special model leaves no button in its
 * slot.
 */
@Composable
private fun AmountInputNumberView(
    amountInputViewModel: AmountInputViewModel
) {
    Column(
        modifier = Modifier.width(400.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        amountInputViewModel.keypadRows.forEach { row ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                row.forEach { keyModel ->
                    if (keyModel is CalculatorNumberModel) {
                        // Number keys send type 1 to handleKeyPress, together with their number
                        // and label.
                        AmountKeyButton(
                            modifier = Modifier
                                .weight(1f),
                            text = keyModel.text,
                            onClick = {
                                // 1: 数字键
                                amountInputViewModel.handleKeyPress(
                                    1,
                                    keyModel.keyboardNumber,
                                    keyModel.text
                                )
                            }
                        )
                    }
                    // Special keys are drawn as an icon and send type 2 with only their number.
                    if (keyModel is CalculatorSpecialModel) {
                        CommonButton(
                            modifier = Modifier
                                .fillMaxHeight()
                                .weight(1f)
                                .clip(AppShapes.medium),
                            background = AppColors.specialKeyBackground,
                            contentColor = AppColors.specialKeyText,
                            painter = painterResource(id = keyModel.painterId),
                            onClick = {
                                // 2: 特殊键
                                amountInputViewModel.handleKeyPress(
                                    2,
                                    keyModel.keyboardNumber
                                )
                            }
                        )
                    }
                }

            }
        }
    }
}

/**
 * Full-width 60dp submit button. The enabled flag is passed straight through, so the caller's
 * condition alone controls it.
 */
@Composable
private fun SubmitView(
    enabled: Boolean,
    onClick: () -> Unit
) {
    CommonButton(
        modifier = Modifier
            .height(60.dp)
            .fillMaxWidth()
            .clip(AppShapes.medium),
        background = AppColors.selectedBackground,
        text = stringResource(R.string.israel_submit),
        contentColor = AppColors.specialKeyText,
        contentPadding = PaddingValues(horizontal = 10.dp),
        enabled = enabled,
        onClick = onClick
    )
}

/**
 * Titled amount card. amountText, when given, is shown as is; otherwise amount is formatted, with
 * null treated as 0. The whole card is clickable without a ripple, but a null onClick makes the
 * click do nothing. The clear icon appears only when onClear is set.
 */
@Composable
fun AmountShowView(
    modifier: Modifier,
    amountTitle: String,
    amount: Long? = null,
    amountText: String? = null,
    amountColor: Color = AppColors.neutralText,
    borderColor: Color? = null,
    onClear: (() -> Unit)? = null,
    onClick: (() -> Unit)? = null
) {
    Column(
        modifier = modifier
            .clickableNoIndication { onClick?.invoke() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = amountTitle,
                modifier = Modifier.weight(1f),
                style = AppTypography.title.copy(
                    color = AppColors.primaryText
                ),
                textAlign = TextAlign.Left
            )
            onClear?.let {
                Image(
                    painter = painterResource(id = R.drawable.ic_clear_gray_20),
                    contentDescription = null,
                    modifier = Modifier
                        .clickableNoIndication {
                            it()
                        }
                )
            }
        }
        Spacer(modifier = Modifier.size(12.dp))
        // The border is added only for a non-null borderColor. Padding is applied after it, so the
        // text sits inside the border.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(Color.White, RoundedCornerShape(8.dp))
                .then(
                    if (borderColor != null)
                        Modifier.border(
                            width = 3.dp,
                            color = borderColor,
                            shape = AppShapes.medium
                        )
                    else Modifier
                )
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically

        ) {
            Text(
                text = amountText ?: MoneyFormatter.formatNumber(amount ?: 0),
                color = amountColor,
                style = AppTypography.amountValue,
            )
        }

    }
}
