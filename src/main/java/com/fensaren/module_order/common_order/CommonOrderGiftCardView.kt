/*
 * Builds the gift-card panel of the order screen as two side-by-side parts: a 160 dp category
 * column and a three-column grid of action tiles. Each tile launches one gift-card activity
 * through GiftCardResultContract, sending a type string and the cart's dish ids, and a returned
 * gift-card info is passed to the view model's addGiftCardDish. The view model is the shared
 * state: it supplies the dish ids and the gift-card setting that decides whether the reload tile
 * is shown, and it receives the result. The entry point is a RowScope extension, so it can only be
 * called inside a Row.
 */
package com.fensaren.module_order.common_order

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fensaren.data.table.model.GiftCardRequestModel
import com.fensaren.module_common.ext.clickWithEffect
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_crm.gift_card.contract.GiftCardResultContract
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import util.bool

@Composable
internal fun CommonOrderGiftCardCategoryView() {
    // Fixed width with full height, so the grid beside it gets the rest of the row.
    val modifier: Modifier = Modifier.width(160.dp)
        .fillMaxHeight()
        .background(AppColors.categoryBackground)
    // The 100 dp bottom padding lets the last entry scroll clear of the screen's bottom edge.
    LazyColumn(modifier = modifier, contentPadding = PaddingValues(bottom = 100.dp), verticalArrangement = Arrangement.Top) {
        item {
            // A single entry with an empty click handler, so tapping it does nothing here.
            GiftCardItem {  }
        }
    }
}

@Composable
internal fun CommonOrderGiftCardContentView(
    viewModel: OrderBaseViewModel
) {
    val gridState = rememberLazyGridState()
    // The launcher is remembered across recompositions, so every tile shares one registration and
    // one result callback.
    val startForActivityResult = rememberLauncherForActivityResult(contract = GiftCardResultContract()) { result ->
        val giftCardInfo = result?.giftCardInfoModel ?: return@rememberLauncherForActivityResult
        // The view model is passed both as receiver and as the first argument.
        viewModel.addGiftCardDish(viewModel, giftCardInfo)
    }

    // With three fixed columns the tiles fill a single row: two tiles when reload is hidden, three
    // when it is shown.
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        state = gridState,
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.contentBackground)
            .clickableNoIndication { },
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The sale tile is always present; dish ids are read from the cart at click time, not when
        // the grid is composed.
        item {
            CommonOrderGiftCardItemView(
                resId = R.drawable.ic_gift_card_sales,
                textId = R.string.gift_card_sales,
                onClick = {
                    startForActivityResult.launch(
                        input = GiftCardRequestModel(
                            type = "GiftCardTypeSale",
                            dishIds = viewModel.getCartDishIds()
                        )
                    )
                }
            )
        }

        // Checked on each composition, so the reload tile appears or disappears when the setting
        // changes and the grid recomposes.
        if (viewModel.getGiftCardSetting()?.card_reload_setting?.is_open.bool){
            item {
                CommonOrderGiftCardItemView(
                    resId = R.drawable.ic_gift_card_reload,
                    textId = R.string.gift_card_card_reload,
                    onClick = {
                        startForActivityResult.launch(
                            input = GiftCardRequestModel(
                                type = "GiftCardTypeReload",
                                dishIds = viewModel.getCartDishIds()
                            )
                        )
                    }
                )
            }
        }

        // The check-balance tile is always present and uses the same launcher and the same request
        // shape as the other tiles.
        item {
            CommonOrderGiftCardItemView(
                resId = R.drawable.ic_gift_card_check_balance,
                textId = R.string.gift_card_check_balance,
                onClick = {
                    startForActivityResult.launch(
                        input = GiftCardRequestModel(
                            type = "GiftCardTypeCheckBalance",
                            dishIds = viewModel.getCartDishIds()
                        )
                    )
                }
            )
        }
    }
}

/**
 * Draws one 98 dp tall tile with an icon above a label; the caller supplies the icon, the text and
 * the click action.
 */
@Composable
internal fun CommonOrderGiftCardItemView(
    resId: Int,
    textId: Int,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(98.dp)
            .clip(AppShapes.card)
            .background(AppColors.cardBackground)
            .clickWithEffect {
                onClick.invoke()
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id = resId),
            contentDescription = null,
            modifier = Modifier.size(48.dp)
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = stringResource(id = textId),
            style = AppTypography.cardLabel.copy(color = AppColors.cardText),
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
fun RowScope.CommonOrderGiftCardView(
    viewModel: OrderBaseViewModel
) {
    // The order of the calls sets the layout: category column on the left, grid on the right.
    CommonOrderGiftCardCategoryView()
    CommonOrderGiftCardContentView(viewModel)
}
