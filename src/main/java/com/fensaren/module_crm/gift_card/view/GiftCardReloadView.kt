/*
 * Shows a non-dismissable dialog where the user picks a denomination from a two-column grid and
 * confirms it. An optional card-detail panel sits above the grid, and a confirm button sits below
 * it. All state is read from and written to the shared GiftCardViewModel: cardDetail,
 * denominationList, selectedDenominationIndex, processing and giftCardRequest. A tap on a tile
 * either stores its index or sets processing. The button stays disabled until an index of zero or
 * more is stored, and then calls confirm().
 */
package com.fensaren.module_crm.gift_card.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import app.ui.button.CommonButton
import app.util.PhoneFormatter
import app.common.util.MoneyFormatter

import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_common.ui.view.gridScrollbar
import com.fensaren.module_crm.R
import com.fensaren.module_crm.gift_card.GiftCardViewModel
import com.fensaren.module_crm.gift_card.*

@Composable
fun GiftCardReloadView(onDismissRequest: () -> Unit) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so any other
    // composable under the same owner sees the same selection and detail state.
    val giftCardViewModel: GiftCardViewModel = viewModel()
    // The grid state is hoisted here so that one instance drives both the grid's scrolling and the
    // gridScrollbar modifier.
    val lazyGridState = rememberLazyGridState()

    // dismissOnClickOutside is false, so tapping outside leaves the dialog open and the current
    // selection kept.
    NewCommonDialog(
        showHeader = true,
        showCloseButton = true,
        title = stringResource(id = R.string.gift_card_reload),
        contentHorizontalPadding = 0,
        contentBottomPadding = 20,
        buttonArrangement = NewButtonArrangement.None,
        properties = DialogProperties(
            dismissOnClickOutside = false
        ),
        contentScrollable = true,
        onDismissRequest = onDismissRequest,
    ) {
        Column {
            // The detail panel and its spacer appear only when cardDetail is non-null; otherwise
            // the grid starts at the top of the content.
            giftCardViewModel.cardDetail?.let { detail ->
                GiftCardDetailView(detail)
                Spacer(modifier = Modifier.height(20.dp))
            }

            // With 80dp tiles and 16dp gaps, three rows take 80*3+16*2 = 272dp, which fits under
            // 276dp. A fourth row would need 368dp, so longer lists scroll. The 196dp minimum is
            // more than two rows (176dp), so the area never shrinks below that.
            val gridMaxHeight = 276.dp
            val list = giftCardViewModel.denominationList

            LazyVerticalGrid(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 196.dp, max = gridMaxHeight)
                    .gridScrollbar(lazyGridState, 2),
                state = lazyGridState,
                columns = GridCells.Fixed(2),
                contentPadding = PaddingValues(horizontal = 40.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // One cell is built per list entry, and each cell reads its amount by position.
                items(list.count()) { index ->
                    val timeS = list[index]
                    // Negative amounts stand for the custom entry
                    val timeText =
                        if (timeS >= 0) MoneyFormatter.format(timeS) else stringResource(R.string.gift_card_custom)
                    ReloadItemView(
                        timeText,
                        isSelected = giftCardViewModel.selectedDenominationIndex == index
                    ) {
                        // The custom entry is detected by position, not by its negative value.
                        // Tapping the last tile sets processing and leaves
                        // selectedDenominationIndex at its previous value. Example: with five
                        // entries, index 4 sets processing, while indices 0 to 3 become the
                        // selection.
                        if (index == giftCardViewModel.denominationList.size - 1) {
                            giftCardViewModel.processing = true
                        } else {
                            giftCardViewModel.selectedDenominationIndex = index
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(20.dp))
            // The label is picked from giftCardPageType. The exact string "GiftCardTypeSale" shows
            // the activate text, and any other value shows the generic confirm text.
            CommonButton(
                backgroundColor = AppColors.buttonBackgroundColor(),
                title = stringResource(
                    if (giftCardViewModel.giftCardRequest.giftCardPageType == "GiftCardTypeSale") {
                        R.string.gift_card_activate
                    } else {
                        R.string.common_confirm
                    }
                ),
                enable = giftCardViewModel.selectedDenominationIndex >= 0,
                textStyle = AppTypography.buttonText().copy(color = AppColors.buttonTextColor()),
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .fillMaxWidth()
                    .height(60.dp)
                    .clip(AppShapes.roundedShape()),
            ) {
                // This repeats the enable check, so confirm() never runs while the index is still
                // negative.
                if (giftCardViewModel.selectedDenominationIndex < 0) return@CommonButton
                giftCardViewModel.confirm()
            }
            Spacer(modifier = Modifier.height(20.dp))
        }
    }
}

/**
 * Draws one 80dp tile that fills its grid cell's width. Selection changes only the background
 * color. The label is always white, centered, and ellipsized when it overflows.
 */
@Composable
fun ReloadItemView(name: String, isSelected: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(80.dp)
            .clip(AppShapes.roundedShape())
            .background(
                color = if (isSelected) AppColors2.selectedItemColor() else AppColors.itemBackgroundColor(),
                shape = AppShapes.roundedShape()
            )
            .clickableNoIndication { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = name,
                style = AppTypography.buttonText().copy(color = Color.White),
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
private fun GiftCardDetailView(detail: GiftCardDetailModel) {
    // The padding before background insets the panel 40dp from the dialog edges, matching the
    // grid's horizontal content padding. The padding after background spaces the rows inside the
    // panel.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 40.dp)
            .background(
                color = AppColors.detailBackgroundColor(),
                shape = AppShapes.roundedShape()
            )
            .padding(horizontal = 16.dp, vertical = 20.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // A null card_number is formatted from an empty string and a null balance is shown as
            // 0, so both rows are always drawn.
            GiftCardDetailItemView(
                stringResource(R.string.gift_card_card_number),
                PhoneFormatter.formatWithSpaces(
                    detail.card_number ?: ""
                )
            )
            GiftCardDetailItemView(
                stringResource(R.string.gift_card_current_balance),
                MoneyFormatter.format(detail.balance ?: 0L)
            )
        }
    }
}

@Composable
private fun GiftCardDetailItemView(title: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            text = title, style = AppTypography.detailText().copy(
                color = AppColors.detailLabelColor()
            )
        )
        // The weighted box takes all the width left after the label. CenterEnd together with
        // TextAlign.End keeps the value right-aligned even when it wraps onto several lines.
        Box(
            modifier = Modifier.weight(1.0f),
            contentAlignment = Alignment.CenterEnd
        ) {
            Text(
                text = value, style = AppTypography.detailText().copy(
                    color = AppColors.detailValueColor()
                ), textAlign = TextAlign.End
            )
        }
    }
}
