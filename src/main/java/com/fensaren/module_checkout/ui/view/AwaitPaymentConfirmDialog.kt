/*
 * Shows a modal confirmation dialog for a finished payment, built on the shared NewCommonDialog: a
 * card with the combined amount and tip, then four label/value rows read from
 * PaymentSuccessDialogTipsModel. The public composable fills the dialog's content slot and picks
 * one or two buttons depending on whether a cancel label is given. The private row composable puts
 * each label on the left and pushes its value to the right edge. No state is kept here: data
 * arrives through parameters and button clicks go straight to the caller's callbacks.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import app.common.util.MoneyFormatter
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import theme.AppColors
import theme.AppTypography

/**
 * The title and confirm label default to string resources, so callers only pass them to override.
 * A null cancelText means the dialog shows a single confirm button.
 */
@Composable
fun AwaitPaymentConfirmDialog(
    title: String = stringResource(R.string.ecr_transaction_verified),
    amountTitle: String,
    model: PaymentSuccessDialogTipsModel,
    confirmText: String = stringResource(R.string.common_confirm),
    cancelText: String? = null,
    onCancel: () -> Unit = {},
    onConfirm: () -> Unit = {},
) {
    // showDialog is always true, so the dialog is visible whenever this composable is in the
    // composition, and callers hide it by not calling it. Back press and outside taps are
    // disabled, which leaves the buttons as the only way out. A null cancelText becomes an empty
    // label with the Single arrangement; any non-null value switches to Horizontal with two
    // buttons.
    NewCommonDialog(
        showDialog = true,
        title = title,
        confirmText = confirmText,
        content = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 顶部卡片
                Box(
                    modifier = Modifier
                        .width(440.dp)
                        .height(120.dp)
                        .background(AppColors.cardBackgroundColor()),
                    contentAlignment = Alignment.Center
                ) {
                    // spacedBy with CenterVertically keeps the two texts together in the middle of
                    // the fixed 120dp card, 8dp apart.
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically)
                    ) {
                        Text(
                            text = amountTitle,
                            style = AppTypography.titleTextStyle().copy(color = AppColors.cardTextColor())
                        )
                        // An empty tipAmount counts as zero, so amount 1000 with tip "" formats
                        // 1000, and with tip "150" formats 1150. Any other tip string must parse
                        // as a Long, or toLong throws.
                        Text(
                            text = MoneyFormatter.formatMoney(model.amount + model.tipAmount.ifEmpty { "0" }.toLong()),
                            style = AppTypography.amountTextStyle().copy(color = AppColors.cardTextColor())
                        )
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Each row shows its model value as given, with no extra formatting.
                    AwaitPaymentConfirmItemView(
                        label = stringResource(R.string.ecr_card_number),
                        value = model.paymentNo
                    )
                    AwaitPaymentConfirmItemView(
                        label = stringResource(R.string.ecr_auth_code),
                        value = model.authCode,
                    )
                    AwaitPaymentConfirmItemView(
                        label = stringResource(R.string.ecr_transaction_id),
                        value = model.externalPaymentId,
                    )
                    // payTime is displayed verbatim, so its format depends entirely on the model.
                    AwaitPaymentConfirmItemView(
                        label = stringResource(R.string.ecr_time),
                        value = model.payTime,
                    )
                }

                // Bottom spacing closes the content slot, before whatever NewCommonDialog draws
                // after it.
                Spacer(modifier = Modifier.height(40.dp))

            }
        },
        cancelText = cancelText ?: "",
        arrangement = if (cancelText != null) NewButtonArrangement.Horizontal else NewButtonArrangement.Single,
        dialogProperties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        ),
        onCancel = onCancel,
        onConfirm = onConfirm,
        onEnd = {}
    )
}

/**
 * The modifier parameter is applied only to the label Text. The Row always uses a fresh
 * fillMaxWidth modifier.
 */
@Composable
private fun AwaitPaymentConfirmItemView(
    modifier: Modifier = Modifier,
    label: String,
    value: String,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            text = label,
            modifier = modifier,
            style = AppTypography.bodyTextStyle().copy(color = AppColors.labelTextColor())
        )
        // weight(1f) gives the value all the width left after the label and the 12dp gap.
        // CenterEnd together with TextAlign.End keeps short and wrapped values flush right.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.CenterEnd,
        ) {
            Text(
                text = value,
                style = AppTypography.bodyTextStyle().copy(color = AppColors.labelTextColor()),
                textAlign = TextAlign.End
            )
        }
    }
}
