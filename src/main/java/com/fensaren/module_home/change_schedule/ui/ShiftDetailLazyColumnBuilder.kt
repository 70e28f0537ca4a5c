/*
 * Builds the shift detail screen as a single lazy-list item: a centered column, capped at 480 dp
 * wide, holding a title and a stack of summary sections separated by dividers. All data comes from
 * constructor arguments, and valueA, valueB and valueC are forwarded unchanged to the sections.
 * isCollapsed hides the payment and cash drawer sections. A feature check on the view model
 * decides whether the gift card and special-case sections appear. Tapping a sales label that has
 * items writes a detail title and the items into the view model and raises its print flag.
 */
package com.fensaren.module_home.change_schedule.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensaren.module_common.ext.BooleanUtils
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftManagementViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import app.common.util.StringResUtils

private class ShiftDetailLazyColumnBuilder(
    private val isOngoing: Boolean,
    private val shiftInfo: ShiftInfoItemModel,
    private val textColor: Color,
    private val valueA: Long,
    private val isCollapsed: Boolean,
    private val valueB: Long,
    private val valueC: Long,
    private val dividerColor: Color,
    private val viewModel: ShiftManagementViewModel,
    private val shiftViewModel: ShiftViewModel
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Everything sits in one item, so the list scrolls the whole column as a single block
        // rather than treating each section as its own item.
        lazyColumn.item {
            Column(
                modifier = Modifier.widthIn(max = 480.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // An ongoing shift uses a fixed heading; otherwise the creator's name is shown,
                // falling back to the unknown-caller string when creator is null.
                val titleText = if (isOngoing) stringResource(R.string.shift_summary_ongoing_shifts) else (shiftInfo.creator ?: stringResource(R.string.callerid_unknown))
                Text(
                    text = titleText,
                    color = textColor,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
                ShiftStatsSection(shiftInfo, valueA, isCollapsed, valueB)
                salesSummarySectionNew(
                    shiftInfo = shiftInfo,
                    valueA = valueA,
                    valueC = valueC,
                    valueB = valueB,
                    isCollapsed = isCollapsed,
                    onLabelClickWithItems = { title, items ->
                        if (BooleanUtils.isTrue(items?.isNotEmpty())) {
                            // Runs only after the guard accepts the list as non-empty; the title
                            // is the shift-details string followed by the label in parentheses, so
                            // a label Cash ends in "(Cash)".
                            viewModel.detailTitleState.value =
                                StringResUtils.getStringResource(R.string.shift_details) + "(" + title + ")"
                            viewModel.detailItemsState.value = items!!
                            // Title and items are written before this flag is raised.
                            viewModel.showPrintFlow.value = true
                        }
                    }
                )
                // The collapsed view skips the payment and cash drawer sections together with
                // their leading dividers.
                if (!isCollapsed) {
                    Divider(modifier = Modifier.fillMaxWidth(), color = dividerColor)
                    PaymentSummarySection(shiftInfo, valueA, valueC)
                    Divider(modifier = Modifier.fillMaxWidth(), color = dividerColor)
                    CashDrawerSection(shiftInfo, valueA, valueC)
                }
                // Tips are shown whether or not the view is collapsed.
                Divider(modifier = Modifier.fillMaxWidth(), color = dividerColor)
                TipsSummarySection(shiftInfo, valueA, valueC)
                // The gift card and special-case block appears only when the feature check returns
                // false.
                if (!viewModel.isFeatureEnabled()) {
                    Divider(modifier = Modifier.fillMaxWidth(), color = dividerColor)
                    // The gift card section also needs upgradeState to be true, while the
                    // special-case section shows regardless of it.
                    if (shiftViewModel.upgradeState.value) {
                        GiftCardSection(shiftInfo, valueA, valueC)
                    }
                    // A note coming from the special-case section is passed, with this shift, to
                    // showShiftDetail.
                    SpecialCaseSection(shiftInfo, valueA) { note -> viewModel.showShiftDetail(shiftInfo, note) }
                }
                // An 80 dp spacer leaves room below the last section.
                Spacer(modifier = Modifier.height(80.dp))
            }
        }
    }
}
