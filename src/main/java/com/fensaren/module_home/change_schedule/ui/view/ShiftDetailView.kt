/*
 * Builds a scrollable shift report in Compose from a single ShiftInfoItemModel. ShiftDetailView
 * stacks the report's sections in a fixed order. Each section draws nothing when its data is
 * missing or empty. Otherwise it draws a header from ShiftDetailTitleView, value rows from
 * ShiftDetailItemView and, in most sections, a dashed divider. Rows that have a breakdown show a
 * tappable detail label. Its click writes loading, shift id and filter values into a list view
 * model from viewModel(), which returns the one instance of that class held by the current
 * ViewModelStoreOwner. Flags on ShiftViewModel decide whether the cash drawer section and the
 * detail column appear.
 */
package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.module_home.R
import com.fensaren.data.change_schedule.model.PaxCheckoutCardInfoModel
import com.fensaren.data.change_schedule.model.PaxCheckoutSummaryModel
import com.fensaren.data.change_schedule.model.PayAmountInfo
import com.fensaren.data.change_schedule.model.RefundInfo
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.model.isNotEmpty
import com.fensaren.data.checkout.model.AdditionalCostsListModel
import com.fensaren.module_common.ext.clickableNoIndicationPreventQuick
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_common.ui.view.CommonDashDivider
import com.fensaren.module_common.ui.view.CommonDialog
import com.fensaren.module_home.change_schedule.detail.CategoryListViewModel
import com.fensaren.module_home.change_schedule.detail.PaxCheckoutListViewModel
import com.fensaren.module_home.change_schedule.detail.ProductListViewModel
import com.fensaren.module_home.change_schedule.detail.TopUpListViewModel
import com.fensaren.module_home.change_schedule.money.MoneyOperateListViewModel
import com.fensaren.module_home.change_schedule.tips.TipsListViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

import app.common.util.MoneyFormatter
import app.common.util.StringResUtils
import app.payment.PayChannelFormatter
import com.fensaren.module_home.change_schedule.print.format
import theme.AppColors
import theme.AppTypography
import effect.ScreenSetupEffect
import effect.ScreenDisposeEffect
import effect.ScreenStateEffect
import effect.LifecycleEffect
import tracking.ScreenTrackingEffect
import error.ErrorEffect
import app.change_schedule.tips.ShiftEffects

/**
 * Draws one row per refund entry, in list order and without grouping, so two refunds through the
 * same channel give two rows; nothing is drawn for a null or empty list.
 */
@Composable
fun RefundDetailView(refundInfos: List<RefundInfo>?) {
    if (refundInfos != null && refundInfos.size > 0) {
        ShiftDetailTitleView(stringResource(R.string.print_refund_report))

        Spacer(Modifier.height(12.dp))

        refundInfos.forEach {
            ShiftDetailItemView(
                name = PayChannelFormatter.format(it.channel, it.pay_sub_channel, it.payment_form),
                value = MoneyFormatter.formatMoney(it.amount)
            )
        }

        CommonDashDivider(modifier = Modifier.padding(bottom = 24.dp))
    }
}

/**
 * Special discount section: the header shows for any non-empty list, but rows appear only for
 * entries with a positive amount, and unlike the other sections no divider follows.
 */
@Composable
fun SpecialDiscountView(discounts: List<AdditionalCostsListModel>?) {
    // Elvis binds tighter than the comparison, so this reads as (size or 0) > 0, and a null list
    // counts as 0 and draws nothing.
    if (discounts?.size ?: 0 > 0) {
        ShiftDetailTitleView(stringResource(R.string.print_dish_discount_report))

        Spacer(Modifier.height(12.dp))

        discounts?.forEach {
            // Entries with amount 0 or below are skipped, so a list whose amounts are all zero
            // leaves a header with no rows.
            if (it.amount > 0) {
                ShiftDetailItemView(
                    name = StringResUtils.getFormattedString(R.string.print_special_name_discount, it.name),
                    value = MoneyFormatter.formatMoney(it.amount)
                )
            }
        }
    }
}

/**
 * Payment section with a secondary caption under the header; amounts are totalled per formatted
 * channel label rather than listed per entry.
 */
@Composable
fun PaymentDetailView(payAmountInfos: List<PayAmountInfo>?) {
    if (payAmountInfos != null && payAmountInfos.size > 0) {
        ShiftDetailTitleView(
            stringResource(R.string.print_payment_report),
            stringResource(R.string.shift_change_amount_deducted)
        )

        Spacer(Modifier.height(12.dp))

        // groupBy keeps the order in which each label first appears, and mapValues keeps that
        // order. For example, entries of 500 and 250 that format to the same label become one row
        // showing 750.
        payAmountInfos.groupBy {
            PayChannelFormatter.format(it.payChannel, it.pay_sub_channel, it.payment_form,edcType = it.edcType)
        }.mapValues {
            it.value.sumOf { value -> value.amount }
        }.forEach {
            ShiftDetailItemView(
                name = it.key,
                value = MoneyFormatter.formatMoney(it.value)
            )
        }

        CommonDashDivider(modifier = Modifier.padding(bottom = 24.dp))
    }
}

/**
 * Drawn only when a summary exists and its total is above 0; subtotal, tips and total each get one
 * row.
 */
@Composable
fun PaxCheckoutSummaryView(shiftId: String, paxCheckoutSummary: PaxCheckoutSummaryModel?) {
    if (paxCheckoutSummary != null && paxCheckoutSummary.total > 0) {
        // Requested only inside the branch, so the view model is looked up only when the section
        // is shown.
        val viewModel: PaxCheckoutListViewModel = viewModel()
        ShiftDetailTitleView(stringResource(R.string.shift_op_credit_tip_audit))

        Spacer(Modifier.height(12.dp))

        ShiftDetailItemView(
            name = stringResource(R.string.subtotal),
            value = MoneyFormatter.formatMoney(paxCheckoutSummary.sub_total)
        )

        ShiftDetailItemView(
            name = stringResource(R.string.tips_xiaofei),
            value = MoneyFormatter.formatMoney(paxCheckoutSummary.tips_total)
        )

        // Only the total row links to a breakdown: the click marks the pax list as loading and
        // then hands it this shift's id.
        ShiftDetailItemView(
            name = stringResource(R.string.common_total),
            value = MoneyFormatter.formatMoney(paxCheckoutSummary.total),
            showDetail = true,
            onClick = {
                viewModel.setLoading(true)
                viewModel.setShiftId(shiftId)
            }
        )

        CommonDashDivider(modifier = Modifier.padding(bottom = 24.dp))
    }
}

/**
 * One row per card entry with its own name and amount, in list order; nothing for a null or empty
 * list.
 */
@Composable
fun PaxCheckoutCardInfoView(cards: List<PaxCheckoutCardInfoModel>?) {
    if (cards != null && cards.size > 0) {
        ShiftDetailTitleView(stringResource(R.string.shift_op_credit_card_breakdown))

        Spacer(Modifier.height(12.dp))

        cards.forEach {
            ShiftDetailItemView(
                name = it.name,
                value = MoneyFormatter.formatMoney(it.amount)
            )
        }

        CommonDashDivider(modifier = Modifier.padding(bottom = 24.dp))
    }
}

/**
 * Gift card section, drawn whenever gift_card_summary is non-null; ShiftDetailView calls it only
 * after its isNotEmpty() check passes.
 */
@Composable
fun GiftCardDetailView(shiftInfoItemModel: ShiftInfoItemModel) {
    val giftCardSummary = shiftInfoItemModel.gift_card_summary
    if (giftCardSummary != null) {
        ShiftDetailTitleView(stringResource(R.string.gift_card_report))

        Spacer(Modifier.height(12.dp))

        // Each of the four rows is independent and appears only when its field is non-null. The
        // sold count is shown as a plain number, and the three totals are converted to Long and
        // formatted as money.
        giftCardSummary.card_sold?.let {
            ShiftDetailItemView(
                name = stringResource(R.string.gift_card_card_sold),
                value = (it?.toLong() ?: 0L).toString()
            )
        }

        giftCardSummary.sales_total?.let {
            ShiftDetailItemView(
                name = stringResource(R.string.gift_card_sales),
                value = MoneyFormatter.formatMoney(it.toLong())
            )
        }

        giftCardSummary.reload_total?.let {
            ShiftDetailItemView(
                name = stringResource(R.string.gift_card_gift_card_reload),
                value = MoneyFormatter.formatMoney(it.toLong())
            )
        }

        giftCardSummary.redemption_total?.let {
            ShiftDetailItemView(
                name = stringResource(R.string.gift_card_redemption),
                value = MoneyFormatter.formatMoney(it.toLong())
            )
        }

        CommonDashDivider(modifier = Modifier.padding(bottom = 24.dp))
    }


}

/**
 * Transaction section: counts and averages from shiftInfoItemModel.transaction, with detail links
 * into the category, product and top-up list view models.
 */
@Composable
fun TransactionDetailView(
    shiftInfoItemModel: ShiftInfoItemModel,
) {
    // Fetched before the null check, so all three are requested on every composition even when no
    // transaction section is drawn.
    val productListViewModel: ProductListViewModel = viewModel()
    val categoryListViewModel: CategoryListViewModel = viewModel()
    val topUpListViewModel: TopUpListViewModel = viewModel()

    val transaction = shiftInfoItemModel.transaction
    if (transaction != null) {
        // Category, sold-product and refunded-product rows show a detail link only when their
        // count is non-zero. Sold and refunded products share productListViewModel and differ only
        // by setPaid(true) or setPaid(false). Each click first sets loading, then the shift id,
        // then the paid flag.
        ShiftDetailTitleView(stringResource(R.string.print_transactions))
        //结单笔数
        ShiftDetailItemView(
            stringResource(R.string.shift_checked_out),
            transaction.checkout_Times.toString(),
            modifier = Modifier.padding(top = 12.dp)
        )
        //平均客单价
        ShiftDetailItemView(
            name = stringResource(R.string.print_average_income_value),
            value = MoneyFormatter.formatMoney(transaction.averageIncome)
        )
        //售出类别数
        ShiftDetailItemView(
            name = stringResource(R.string.shift_op_sold_categories_1),
            value = transaction.soldCategoryNumber.toString(),
            showDetail = transaction.soldCategoryNumber != 0,
            onClick = {
                categoryListViewModel.setLoading(true)
                categoryListViewModel.setShiftId(shiftInfoItemModel.id)
                categoryListViewModel.setPaid(true)
            }
        )
        //售出菜品数
        ShiftDetailItemView(
            name = stringResource(R.string.shift_sold_products_1),
            value = transaction.soldDishesNumber.toString(),
            showDetail = transaction.soldDishesNumber != 0,
            onClick = {
                productListViewModel.setLoading(true)
                productListViewModel.setShiftId(shiftInfoItemModel.id)
                productListViewModel.setPaid(true)
            }
        )
        //退款笔数
        ShiftDetailItemView(
            name = stringResource(R.string.print_refund_amount),
            value = transaction.refundTimes.toString()
        )
        //退菜数
        ShiftDetailItemView(
            name = stringResource(R.string.shift_refund_products),
            value = transaction.refundDishesNumber.toString(),
            showDetail = transaction.refundDishesNumber != 0,
            onClick = {
                productListViewModel.setLoading(true)
                productListViewModel.setShiftId(shiftInfoItemModel.id)
                productListViewModel.setPaid(false)
            }
        )

        // The reload row appears only when topUpAmount is non-null and above 0, and it always has
        // a detail link.
        transaction.topUpAmount?.let { amount ->
            if (amount > 0L) {
                // The top-up list receives the shift id through setKeyword, not through setShiftId
                // as the other lists do.
                ShiftDetailItemView(
                    name = stringResource(R.string.reload_reload),
                    value = MoneyFormatter.formatMoney(amount),
                    showDetail = true,
                    onClick = {
                        topUpListViewModel.setLoading(true)
                        topUpListViewModel.setKeyword(shiftInfoItemModel.id)
                    }
                )
            }
        }
        CommonDashDivider(modifier = Modifier.padding(bottom = 24.dp))
    }
}

/**
 * Tips section; rows are drawn only for the tip fields that are present, and gratuity is drawn
 * only when it is positive.
 */
@Composable
fun TipsDetailView(
    shiftInfoItemModel: ShiftInfoItemModel
) {
    // Entered when MoneyFormatter.enabled is true or when the tips total differs from 0L, with 0
    // standing in when tips or its total is absent. Even then, nothing is drawn unless tips itself
    // is non-null.
    when (MoneyFormatter.enabled || shiftInfoItemModel.tips?.tips_total ?: 0 != 0L) {
        true -> {
            val viewModel: TipsListViewModel = viewModel()
            val tips = shiftInfoItemModel.tips
            tips?.let {
                ShiftDetailTitleView(stringResource(R.string.tips_tips))

                Spacer(Modifier.height(12.dp))

                // The tip-count row is gated on cash_tips being present, but its number is the
                // size of tips_items, or 0 when that list is absent.
                tips.cash_tips?.let { _ ->
                    ShiftDetailItemView(
                        name = stringResource(R.string.number_tips),
                        value = (shiftInfoItemModel.tips?.tips_items?.size ?: 0).toString(),
                    )
                }

                tips.cash_tips?.let { value ->
                    ShiftDetailItemView(
                        name = stringResource(R.string.tips_cash_tips),
                        value = MoneyFormatter.formatMoney(value.toLong())
                    )
                }

                tips.third_party_payment_tips?.let { value ->
                    ShiftDetailItemView(
                        name = stringResource(R.string.tips_third_party_payment_tips),
                        value = MoneyFormatter.formatMoney(value.toLong())
                    )
                }

                tips.non_cash_tips?.let { value ->
                    ShiftDetailItemView(
                        name = stringResource(R.string.tips_other_tips),
                        value = MoneyFormatter.formatMoney(value.toLong())
                    )
                }

                // Unlike the other tip rows, gratuity is hidden when it is 0 or negative, not only
                // when it is null.
                tips.gratuity?.takeIf { value -> value.toLong() > 0 }?.let { value ->
                    ShiftDetailItemView(
                        name = stringResource(R.string.new_print_gratuity_amount),
                        value = MoneyFormatter.formatMoney(value.toLong())
                    )
                }

                tips.tips_total?.let { value ->
                    ShiftDetailItemView(
                        name = stringResource(R.string.tips_total_tips),
                        value = MoneyFormatter.formatMoney(value.toLong()),
                    )
                }

                CommonDashDivider(modifier = Modifier.padding(bottom = 24.dp))
            }
        }

        false -> {}
    }
}

/**
 * Cash drawer section, shown by ShiftDetailView only when shiftViewModel.isDeviceSupported is
 * false; the end-of-shift rows also depend on showEndCash and is_end().
 */
@Composable
fun CashDrawerDetailView(shiftInfoItemModel: ShiftInfoItemModel, showEndCash: Boolean) {
    // A single MoneyOperateListViewModel serves both the pay-in and pay-out links; setPayIn(true
    // or false) picks the direction.
    val viewModel: MoneyOperateListViewModel = viewModel()
    val cashDrawerSummary = shiftInfoItemModel.cashDrawerSummary
    // Rows follow the drawer flow: start cash, cash income, pay-in, refund, pay-out, reload cash
    // and expected cash. Refund and pay-out values are prefixed with "- ". Pay-in and pay-out get
    // a detail link only when non-zero, and their clicks send the shift's start and end times,
    // using 0L for a missing time.
    if (cashDrawerSummary != null) {
        //打印钱箱报表
        ShiftDetailTitleView(stringResource(R.string.print_cash_drawer_report))

        //换班时钱箱现金
        ShiftDetailItemView(
            name = stringResource(R.string.print_start_cash),
            value = MoneyFormatter.formatMoney(cashDrawerSummary.startCash),
            modifier = Modifier.padding(top = 12.dp)
        )

        //现金收入
        ShiftDetailItemView(
            name = stringResource(R.string.print_order_income),
            value = MoneyFormatter.formatMoney(cashDrawerSummary.orderIncome),
        )

        //现金进钱箱
        ShiftDetailItemView(
            name = stringResource(R.string.shift_cash_pay_in),
            value = MoneyFormatter.formatMoney(cashDrawerSummary.payIn),
            showDetail = cashDrawerSummary.payIn != 0L,
            onClick = {
                viewModel.setLoading(true)
                viewModel.setShiftId(shiftInfoItemModel.id)
                viewModel.setPayIn(true)
                viewModel.setStartTime(shiftInfoItemModel.startTime ?: 0L)
                viewModel.setEndTime(shiftInfoItemModel.endTime ?: 0L)
            }
        )

        //退款
        ShiftDetailItemView(
            name = stringResource(R.string.print_refund),
            value = "- ${MoneyFormatter.formatMoney(cashDrawerSummary.refundAmount)}",
        )

        //现金出钱箱
        ShiftDetailItemView(
            name = stringResource(R.string.shift_cash_pay_out),
            value = "- ${MoneyFormatter.formatMoney(cashDrawerSummary.payOut)}",
            showDetail = cashDrawerSummary.payOut != 0L,
            onClick = {
                viewModel.setLoading(true)
                viewModel.setShiftId(shiftInfoItemModel.id)
                viewModel.setPayIn(false)
                viewModel.setStartTime(shiftInfoItemModel.startTime ?: 0L)
                viewModel.setEndTime(shiftInfoItemModel.endTime ?: 0L)

            }
        )
        //reload cash
        cashDrawerSummary.topUpCash?.takeIf { value -> value.toLong() > 0 }?.let { value ->
            ShiftDetailItemView(
                name = stringResource(R.string.reload_cash),
                value = MoneyFormatter.formatMoney(value.toLong())
            )
        }

        //换班时现金
        ShiftDetailItemView(
            name = stringResource(R.string.shift_end_expect_cash),
            value = when (cashDrawerSummary.expectedCash >= 0) {
                // Expected cash that is zero or positive is formatted as is.
                true -> MoneyFormatter.formatMoney(cashDrawerSummary.expectedCash)
                // Negative expected cash is shown as "- " plus the formatted absolute value; for
                // example, -1500 is shown as "- " followed by the formatting of 1500.
                false -> "- ${MoneyFormatter.formatMoney(kotlin.math.abs(cashDrawerSummary.expectedCash))}"
            },
        )

        // Actual end cash shows when the caller passes showEndCash = false, or when the shift
        // reports is_end(). With the default true, an open shift hides these rows.
        if (!showEndCash || shiftInfoItemModel.is_end()) {
            //结班时钱箱现金
            ShiftDetailItemView(
                name = stringResource(R.string.shift_end_actual_cash),
                value = MoneyFormatter.formatMoney(cashDrawerSummary.actualEndCash),
            )

            // The over row appears only for a non-zero overCash.
            if (cashDrawerSummary.overCash != 0L) {
                //多出
                ShiftDetailItemView(
                    name = stringResource(R.string.shift_end_over),
                    value = MoneyFormatter.formatMoney(cashDrawerSummary.overCash),
                )
            }

            // The short row appears only for a non-zero shortCash, so a balanced drawer shows
            // neither row.
            if (cashDrawerSummary.shortCash != 0L) {
                //短缺
                ShiftDetailItemView(
                    name = stringResource(R.string.shift_end_short),
                    value = MoneyFormatter.formatMoney(cashDrawerSummary.shortCash),
                )
            }
        }

        CommonDashDivider(modifier = Modifier.padding(bottom = 24.dp))
    }
}

/**
 * One report row: name on the left, right-aligned value, and an optional fixed-width detail
 * column. The caller's modifier comes before the row's own bottom padding, so a caller's top
 * padding adds to it.
 */
@Composable
fun ShiftDetailItemView(
    name: String,
    value: String,
    modifier: Modifier = Modifier,
    fontColor: Color = AppColors.textPrimary(),
    semibold: Boolean = false,
    showDetail: Boolean = false,
    onClick: () -> Unit = {}
) {
    Row(
        modifier = modifier
            .padding(bottom = 16.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // With the default key, viewModel() returns the same ShiftViewModel that ShiftDetailView
        // and every other row use under the current owner.
        val shiftViewModel: ShiftViewModel = viewModel()
        // In semibold mode the separate name column is dropped and the name is folded into the
        // value text instead.
        if (!semibold) {
            Text(
                modifier = Modifier.weight(2f),
                text = name,
                style = AppTypography.body().copy(color = fontColor)
            )
        }

        // In semibold mode, for example, name "Total" and value "10.00" render as "Total
        // 10.00" in the single value cell. Otherwise only the value is shown. Beside the name's
        // weight of 2 the value takes a third of the width left after the detail column.
        Text(
            modifier = Modifier.weight(1f),
            text = "${if (semibold) "$name     " else ""}${value}",
            style = AppTypography.value().copy(color = fontColor),
            textAlign = TextAlign.End,
        )

        // The detail column exists only when isUploadEnabled is false; when it is true, rows have
        // only the name and value cells.
        if (!shiftViewModel.isUploadEnabled) {
            when (showDetail) {
                true -> {
                    Text(
                        modifier = Modifier
                            .width(198.dp)
                            .padding(start = 16.dp)
                            .clickableNoIndicationPreventQuick(onClick = onClick),
                        text = stringResource(R.string.shift_detail),
                        style = AppTypography.value()
                            .copy(
                                color = AppColors.primary(),
                            ),
                        textAlign = TextAlign.Start,
                    )
                }

                false -> {
                    // A 198dp spacer stands in for a missing link, so values in rows with and
                    // without links line up in the same column.
                    Spacer(modifier = Modifier.width(198.dp))
                }
            }
        }
    }
}

/**
 * Section header: title text, with an optional caption 8dp below it that is shown only when extra
 * is non-empty.
 */
@Composable
fun ShiftDetailTitleView(title: String, extra: String = "") {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            style = AppTypography.title().copy(color = AppColors.textPrimary())
        )

        if (extra.isNotEmpty()) {
            Text(
                text = extra,
                textAlign = TextAlign.Start,
                style = AppTypography.caption().copy(color = AppColors.textSecondary())
            )
        }
    }
}

/**
 * Root of the report. Sections are stacked in a scrolling column, and screen effects and a shift
 * dialog are attached after it. showEndCash is passed to the cash drawer section, where it
 * controls the end-cash rows for shifts that have not ended.
 */
@Composable
fun ShiftDetailView(
    shiftInfoItemModel: ShiftInfoItemModel,
    mBottomScrollPadding: Dp,
    showEndCash: Boolean = true
) {
    val shiftViewModel: ShiftViewModel = viewModel()
    // The bottom padding sits outside the scroll and keeps the whole scroll area clear of
    // mBottomScrollPadding. The horizontal padding comes after verticalScroll, so it indents the
    // scrolled content.
    Column(
        modifier = Modifier
            .padding(bottom = mBottomScrollPadding)
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Section order here sets the report order; each section decides for itself whether to
        // draw.
        FeeV2SummaryDetailView(shiftInfoItemModel.id, shiftInfoItemModel.summary)

        TipsDetailView(shiftInfoItemModel)

        TransactionDetailView(shiftInfoItemModel)

        // Gift cards are drawn only when the summary passes the model's isNotEmpty() check.
        if (shiftInfoItemModel.gift_card_summary.isNotEmpty()) {
            GiftCardDetailView(shiftInfoItemModel)
        }
        // The cash drawer section is skipped whenever shiftViewModel.isDeviceSupported is true.
        if (!shiftViewModel.isDeviceSupported) {
            CashDrawerDetailView(shiftInfoItemModel, showEndCash)
        }

        PaymentDetailView(shiftInfoItemModel.payAmountInfo)

        // Card checkout appears in two parts: a summary with a drill-down link, then the per-card
        // breakdown.
        PaxCheckoutSummaryView(shiftInfoItemModel.id, shiftInfoItemModel.pax_checkout_summary)
        PaxCheckoutCardInfoView(shiftInfoItemModel.pax_checkout_card_infos)

        SpecialDiscountView(discounts = shiftInfoItemModel.summary?.special_discounts)

        RefundDetailView(shiftInfoItemModel.refundInfo)
    }

    // Effects are declared after the column, so they run alongside the report; ShiftEffects is the
    // only one given the shift model.
    ScreenSetupEffect()
    ScreenDisposeEffect()
    ScreenStateEffect()
    ScreenTrackingEffect()
    ShiftEffects(shiftInfoItemModel)
    ErrorEffect()
    LifecycleEffect()

    // The dialog's visibility follows isShiftActive. Both the button and a dismiss call
    // setHistoryVisible(false) and change nothing else.
    CommonDialog(
        visible = shiftViewModel.isShiftActive,
        content = stringResource(R.string.common_shift_tax_tips),
        buttonText = stringResource(R.string.got_it),
        buttonArrangement = ButtonArrangement.Single,
        positiveAction = {
            shiftViewModel.setHistoryVisible(false)
        },
        onDismissRequest = {
            shiftViewModel.setHistoryVisible(false)
        }
    )
}
