/*
 * Renders a shift overview screen: a header that counts the shifts not yet ended, and a
 * horizontally scrolling row of cards, one per shift. ShiftOverView reads the settlement from
 * ShiftViewModel, takes its shift_list and hands each entry to ShiftOverItemView along with a
 * click callback. Each card shows the creator, an ended or ongoing tag, net sales, shift duration
 * and start time. Its footer label depends on is_end. A card click passes the GetOffStatViewModel,
 * the shift and its is_end flag to shiftViewModel.launchGetOffStat.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.ui.compat.formatMinutes
import com.fensaren.module_home.change_schedule.ui.compat.instance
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.datacache.DurationFormatter
import app.util.AmountFormatter
import app.util.DateFormatter
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.getoff.GetOffStatViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

/**
 * Draws one fixed 240dp card for a single shift, and the whole card invokes onClick. Its three
 * parts stack vertically: a title row with the creator and a status tag, a padded block of three
 * label–value rows, and a 32dp footer with a divider and an action label.
 */
@Composable
fun ShiftOverItemView(shiftInfo: ShiftInfoItemModel, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .width(240.dp)
            .background(Color.White, AppShapes.roundedShape())
            .border(1.dp, AppColors.dividerColor(), AppShapes.roundedShape())
            .clickableNoIndication { onClick() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        //title
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Image(painter = painterResource(R.drawable.ic_start_shift_staff_icon), contentDescription = null, modifier = Modifier.size(24.dp))
            // A null creator shows as an empty string. The name is capped at 108dp on one line
            // with an ellipsis, so a long name cannot push the status tag out of the 240dp card.
            Text(
                text = shiftInfo.creator ?: "",
                style = AppTypography.nameStyle().copy(color = AppColors.primaryTextColor()),
                modifier = Modifier.widthIn(max = 108.dp),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The weighted spacer takes the leftover width in the row, which pins the status tag
            // to the right edge.
            Spacer(modifier = Modifier.weight(1f))
            // is_end picks both the tag's background and text colour and its string; ended and
            // ongoing shifts differ only in these values.
            if (shiftInfo.is_end) {
                //end
                Box(modifier = Modifier
                    .height(24.dp)
                    .background(AppColors.endedTagColor(), AppShapes.roundedShape()),
                    contentAlignment = Alignment.Center) {
                    Text(text = stringResource(R.string.end_ended), style = AppTypography.tagStyle().copy(color = AppColors.secondaryTextColor()),
                        modifier = Modifier.padding(horizontal = 8.dp))
                }
            } else {
                //ongoing
                Box(modifier = Modifier
                    .height(24.dp)
                    .background(AppColors.ongoingTagColor(), AppShapes.roundedShape()),
                    contentAlignment = Alignment.Center) {
                    Text(text = stringResource(R.string.end_ongoing), style = AppTypography.tagStyle().copy(color = AppColors.ongoingTextColor()),
                        modifier = Modifier.padding(horizontal = 8.dp))
                }
            }
        }
        Column(
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .padding(bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            //实际销售额
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(text = stringResource(R.string.shift_actual_sales) + ":", style = AppTypography.bodyStyle().copy(AppColors.secondaryTextColor()))
                // If summary or netSales is null, the card still renders and shows
                // formatAmount(0).
                Text(text = AmountFormatter.formatAmount(shiftInfo.summary?.netSales?: 0), style = AppTypography.bodyStyle().copy(AppColors.valueTextColor()))
            }

            //班次时长
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(text = stringResource(R.string.shift_shift_duration) + ":", style = AppTypography.bodyStyle().copy(AppColors.secondaryTextColor()))
                // shiftDuration is read as milliseconds and reduced to minutes before formatting;
                // for example, 5,400,000 becomes 5,400 and then 90. A null duration shows the
                // zero-minute text.
                Text(text = DurationFormatter.formatMinutes(((shiftInfo.shiftDuration?: 0) / 1000) / 60), style = AppTypography.bodyStyle().copy(AppColors.valueTextColor()))
            }
            //开班时间
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(text = stringResource(R.string.shift_start_shift) + ":", style = AppTypography.bodyStyle().copy(AppColors.secondaryTextColor()))
                // A null startTime is formatted as timestamp 0 rather than hidden. The pattern
                // shows the time only down to the minute.
                Text(text = DateFormatter.formatDate(shiftInfo.startTime?: 0, "yyyy-MM-dd HH:mm"), style = AppTypography.bodyStyle().copy(AppColors.valueTextColor()))
            }
        }
        //footer
        Column(modifier = Modifier
            .height(32.dp)
            .fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // The divider sits at the top of the 32dp footer, and the Box below fills the
            // remaining height so the label is vertically centred under it.
            CommonDivider(Modifier.fillMaxWidth().height(1.dp), AppColors.dividerColor())
            Box(modifier = Modifier.fillMaxHeight(), contentAlignment = Alignment.Center) {
                // Ended shifts show the detail label and unfinished ones show the ending-shift
                // label; the click handler itself does not branch here.
                Text(if (shiftInfo.is_end) stringResource(R.string.shift_detail) else stringResource(R.string.shift_ending_shift),
                    style = AppTypography.actionStyle().copy(AppColors.actionTextColor()))
            }
        }
    }
}

/**
 * Full-screen overview that builds its content from the ShiftViewModel settlement. It shows a
 * title, a sentence with the count of unfinished shifts, and a LazyRow of ShiftOverItemView cards.
 */
@Composable
fun ShiftOverView() {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so this screen
    // shares state with other composables under the same owner.
    val shiftViewModel: ShiftViewModel = viewModel()
    // This view model is only used to pass into launchGetOffStat when a card is clicked.
    val getOffViewModel = viewModel<GetOffStatViewModel>()
    // A null settlement does not stop rendering: the header then shows a count of 0.
    val settlementModel: ShiftSettlementModel? = shiftViewModel.getSettlement().value

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(modifier = Modifier
            .padding(horizontal = 12.dp)
            .padding(top = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            //Shift总览
            Text(text = stringResource(R.string.end_shift_overview),
                textAlign = TextAlign.Start,
                style = AppTypography.titleStyle().copy(AppColors.primaryTextColor()), modifier = Modifier.wrapContentSize())

            //多个班次没有结束

             Text(buildAnnotatedString {
                 withStyle(style = SpanStyle(color = AppColors.secondaryTextColor())) {
                     append(stringResource(R.string.end_still_shifts_not_ended1))
                 }
                 withStyle(style = SpanStyle(color = AppColors.highlightColor())) {
                     // Only entries whose is_end is false are counted, and the number is padded
                     // with a space on each side. For example, three shifts with one ended give "
                     // 2 ", shown in the highlight colour between the two grey text fragments.
                     append(" ${settlementModel?.shift_list?.count { !it.is_end } ?: 0} ")
                 }
                 withStyle(style = SpanStyle(color = AppColors.secondaryTextColor())) {
                     append(stringResource(R.string.end_still_shifts_not_ended2))
                 }
             }, style = AppTypography.bodyStyle())
        }

        // When the settlement or its shift_list is null, the card row is left out entirely. An
        // empty list still creates a LazyRow, but it has no cards.
        shiftViewModel.getSettlement().value?.shift_list?.let { shiftList ->
            LazyRow(contentPadding = PaddingValues(12.dp), modifier = Modifier.fillMaxHeight(),
                horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top
            ) {
                // Items are laid out by position with no explicit key, producing one card per list
                // entry in list order.
                items(shiftList) { shiftInfo ->
                    ShiftOverItemView(shiftInfo) {
                        // The shift's own is_end flag is passed along with it, so ended and
                        // unfinished shifts go through the same call.
                        shiftViewModel.launchGetOffStat(getOffViewModel, shiftInfo, shiftInfo.is_end)
                    }
                }
            }
        }
    }
}
