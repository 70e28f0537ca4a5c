/*
 * A dialog lets the user pick one gift card from the view model's request list and then move on to
 * sending it. GiftCardSendCardNumberSelect reads giftCardInfoModels and renders each entry as a
 * GiftCardSendCardNumberItem row. Each row shows a radio button, the masked card number, a
 * card-type tag from GiftCardSendCardNumberItemTag and the sale price. The chosen row is kept as
 * an index in the view model's cardIndexState, and the next button works only while that index is
 * zero or more. Pressing next only writes a page name into pageState.
 */
package com.fensaren.module_crm.gift_card.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import app.ui.button.CommonButton
import app.common.util.MoneyFormatter
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import app.util.PhoneFormatter

import com.fensaren.data.table.model.GiftCardInfoModel
import com.fensaren.data.table.model.getCardTypeName
import com.fensaren.data.table.model.getSalePrice
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonRadioButton
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_crm.R
import com.fensaren.module_crm.gift_card.GiftCardViewModel
import com.fensaren.module_crm.gift_card.*

@Composable
fun GiftCardSendCardNumberItem(
    selected: Boolean,
    model: GiftCardInfoModel,
    onSelect: () -> Unit,
) {
    // The whole row takes the tap without a ripple, so touching the number, tag or price selects
    // the card just like touching the radio button.
    Row(
        modifier = Modifier
            .wrapContentHeight()
            .clickableNoIndication { onSelect() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Passing a null onClick makes the radio button display-only; the row's click handler is
        // the single place where selection changes.
        CommonRadioButton(
            selected = selected,
            onClick = null,
            modifier = Modifier.size(24.dp),
            colors = RadioButtonDefaults.colors(
                selectedColor = AppColors.primary(),
                unselectedColor = AppColors.radioUnselected(),
            ),
        )
        Spacer(modifier = Modifier.size(12.dp))
        // The card number goes through the phone masking helper instead of being shown as stored.
        Text(
            text = PhoneFormatter.maskPhoneNumber(model.card_number),
            style = AppTypography.item().copy(color = AppColors.itemText())
        )
        Spacer(modifier = Modifier.size(12.dp))
        GiftCardSendCardNumberItemTag(model)
        // Weight 1f gives the price all leftover width, and the end alignment pins it to the right
        // edge, so prices line up across rows of different tag widths.
        Text(
            text = MoneyFormatter.formatMoney(model.getSalePrice()),
            modifier = Modifier.weight(1f),
            style = AppTypography.item().copy(color = AppColors.itemText()),
            textAlign = TextAlign.End
        )
    }
}

@Composable
fun GiftCardSendCardNumberItemTag(
    model: GiftCardInfoModel
) {
    // Clip, background and border all use the same tag shape so the outline follows the corners,
    // and the 24dp height matches the radio button beside it.
    Box(
        modifier = Modifier
            .height(24.dp)
            .clip(AppShapes.tag())
            .background(Color.Transparent, AppShapes.tag())
            .border(1.dp, AppColors.tag(), AppShapes.tag())
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = model.getCardTypeName(),
            style = AppTypography.tag().copy(color = AppColors.tag())
        )
    }
}


@Composable
fun GiftCardSendCardNumberSelect(onDismissRequest: () -> Unit) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so the card index
    // and page state set here are visible to other composables using the same owner.
    val viewModel = viewModel<GiftCardViewModel>()
    // show is fixed at true, so the caller controls visibility by composing this or not; outside
    // taps are ignored while the close and cancel actions both end in onDismissRequest.
    NewCommonDialog(
        show = true,
        showCloseButton = true,
        title = stringResource(R.string.gift_card_send_card_number),
        buttonArrangement = NewButtonArrangement.None,
        properties = DialogProperties(dismissOnClickOutside = false),
        centerContent = true,
        dismissClick = { onDismissRequest() },
        cancelClick = { onDismissRequest() },
        content = {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.spacedBy(40.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The list grows with its rows from 48dp up to 195dp and scrolls once the rows
                // need more height.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .sizeIn(
                            minHeight = 48.dp,
                            maxHeight = 195.dp,
                        ),
                    verticalArrangement = Arrangement.spacedBy(24.dp),
                ) {
                    // A null list yields no rows and leaves next disabled unless an index was
                    // already set. Each row captures its own index, so tapping the third card
                    // stores 2.
                    viewModel.giftCardRequest.giftCardInfoModels?.forEachIndexed { index, model ->
                        item {
                            GiftCardSendCardNumberItem(
                                index == viewModel.cardIndexState.value,
                                model
                            ) {
                                viewModel.cardIndexState.value = index
                            }
                        }
                    }
                }
                CommonButton(
                    backgroundColor = AppColors.primary(),
                    content = stringResource(R.string.common_next),
                    textStyle = AppTypography.button().copy(color = AppColors.buttonText()),
                    enable = viewModel.cardIndexState.value >= 0,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                        .clip(AppShapes.button())
                ) {
                    // Move on to the send page only once a card has been chosen
                    if (viewModel.cardIndexState.value >= 0) {
                        // This click does not call onDismissRequest; it only changes pageState.
                        viewModel.pageState.value = "ViewPageSendCardNumber"
                    }
                }
            }
        }
    )
}
