/*
 * Renders one shopping-cart row that can be swiped horizontally to reveal a delete panel.
 * NewShopCartListItemView ties a three-anchor SwipeableState to two stacked layers: the item
 * content, shifted by the swipe offset minus the full width, and a delete panel that slides in
 * from the right by the raw offset. Tapping the content opens either a gift-card edit flow or the
 * dish dialog. Reaching the fully swiped anchor, or tapping the delete panel, removes the item
 * through OrderBaseViewModel and clears its submitting flag. Two private helpers draw the option
 * line and the gift-card line beneath the dish name.
 */
package com.fensaren.module_order.common.view

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeableState
import androidx.compose.material.Text
import androidx.compose.material.rememberSwipeableState
import androidx.compose.material.swipeable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.fensaren.data.table.model.GiftCardInfoModel
import com.fensaren.data.table.model.GiftCardRequestModel
import com.fensaren.data.table.model.getInfo
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_crm.gift_card.contract.GiftCardResultContract
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getItemPrice
import com.fensaren.module_order.common.model.getSelectExtraOptionsShowText
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import ext.orFalse
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import app.common.util.MoneyFormatter
import kotlin.math.roundToInt

/**
 * Shows the gift card summary from getInfo as one secondary-coloured line, indented by start so it
 * lines up under the dish name.
 */
@Composable
private fun NewDishGiftCardInfoView(start:Dp, model: GiftCardInfoModel) {
    Row (
        modifier = Modifier.fillMaxWidth().padding(start = start, top = 6.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(
            text = model.getInfo(),
            modifier = Modifier.weight(1f),
            style = AppTypography.infoTextStyle().copy(color = AppColors.secondaryText())
        )
    }

}
/**
 * Shows the selected extra options text in the remaining width, then an open-price tag only when
 * is_open_price is exactly true; a null flag shows no tag.
 */
@Composable
private fun NewDishSelectedDisplay(shopCartModel: ShopCartModel){
    Row (
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start) {
        Text(getSelectExtraOptionsShowText(shopCartModel),modifier = Modifier.weight(1f), style = AppTypography.infoTextStyle().copy(color = AppColors.secondaryText()))
        if(shopCartModel.dishModel.is_open_price == true){
            Text(stringResource(R.string.common_open_price),
                modifier = Modifier.padding(start = 16.dp).background(AppColors.openPriceBackground(), AppShapes.roundedShape()).padding(vertical = 4.dp).padding(horizontal = 12.dp), style = AppTypography.tagTextStyle().copy(color = AppColors.openPriceText()))
        }
    }
}
/**
 * Draws one cart row in a box 400dp wide, wiring swipe-to-delete, tap-to-edit and the detail lines
 * under the name to the given view model.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun NewShopCartListItemView(
    shopCartModel: ShopCartModel,
    viewModel: OrderBaseViewModel,
    showDivider: Boolean = true
){

    val density = LocalDensity.current
    val coroutineScope= rememberCoroutineScope()
    // squareSize is both the box width and the resting anchor; swipeableSize is the half-open
    // anchor, leaving 400 - 320 = 80dp of the delete panel visible.
    val squareSize = 400.dp
    val swipeableSize = 320.dp
    // 条目高度
    val itemHeightF = remember { mutableStateOf(0.dp) }
    // 侧滑锚点
    val anchors = mapOf(0f to 0, with(density){swipeableSize.toPx()} to 1, with(density){squareSize.toPx()} to 2)
    // 侧滑状态
    val swipeableStateMap = remember { mutableStateMapOf<ShopCartModel, SwipeableState<Int>>() }
    val confirmVisible = viewModel.confirmVisible.value
    // Whenever the confirm flag turns true the stored swipe states are dropped, so the next
    // getOrPut puts a fresh state at anchor 2; the flag is then reset to false on every run of the
    // effect.
    LaunchedEffect(confirmVisible) {
        if(confirmVisible) {
            swipeableStateMap.clear()
        }
        viewModel.confirmVisible.value = false
    }
    // One swipe state per cart model, starting at anchor 2 so the row rests closed with its
    // content unshifted.
    val swipeableState = swipeableStateMap.getOrPut(shopCartModel) {
        rememberSwipeableState(initialValue = 2)
    }
    // Anchor 0 means the row was dragged fully left; its state is dropped, submitting is cleared
    // and the item leaves the cart. This check runs during composition, not in a callback.
    if(swipeableState.currentValue == 0){
        swipeableStateMap.remove(shopCartModel)
        viewModel.submitting.value = false
        viewModel.removeFromCart(shopCartModel)
    }
    // The row is highlighted only while submitting is true and the view model's editing snapshot
    // equals this model.
    val currentItemSelected = viewModel.submitting.value && viewModel.editingCartSnapshot == shopCartModel
    // Whatever the gift card screen returns goes straight to handleGiftCardResult.
    val giftCardLauncher = rememberLauncherForActivityResult(GiftCardResultContract()){
        viewModel.handleGiftCardResult(it)
    }
    // 32dp equals the 20dp quantity box plus the 12dp spacer, so every detail line starts under
    // the dish name.
    val dishInfoStart = 32.dp

    Box(modifier = Modifier
        .width(squareSize)
        .wrapContentHeight()
        .swipeable(
            state = swipeableState,
            anchors = anchors,
            thresholds = SwipeThresholdFactory,
            orientation = Orientation.Horizontal
        )
        .clickableNoIndication {
                          // A row carrying gift card info is marked as the item being modified,
                          // then the gift card screen opens with that single info in modifyModel;
                          // any other row opens the dish dialog instead.
                          if(shopCartModel.giftCardInfoModel.value != null){
                              viewModel.setModifyingGiftCardItem(shopCartModel)
                              giftCardLauncher.launch(GiftCardRequestModel("GiftCardTypeModifyReload",modifyModel = listOf(shopCartModel.giftCardInfoModel.value!!)))
                          }else{
                              viewModel.showDishDialog(shopCartModel)
                          }
        },contentAlignment = Alignment.Center){
        // Content offset is swipe offset minus 400dp in px: at anchor 2 the shift is 0, at anchor
        // 1 (320dp) the content moves 80dp left, at anchor 0 it moves the whole 400dp out of view.
        Column(
            modifier = Modifier
                .offset { IntOffset((swipeableState.offset.value - (with(density) { squareSize.toPx() })).roundToInt(), 0) }
                .fillMaxWidth()
                .background(if (currentItemSelected) AppColors.selectedBackground() else Color.White)
                .padding(horizontal = 20.dp)
                .padding(vertical = 10.dp)
                .onSizeChanged {
                    // onSizeChanged comes after the vertical padding, so it measures content only;
                    // adding 20dp restores the 10dp top and bottom padding, giving the delete
                    // panel the full row height.
                    itemHeightF.value = with(density){it.height.toDp()} + 20.dp
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row (
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(0.dp),
                verticalAlignment = Alignment.CenterVertically){
                Box(modifier = Modifier.size(20.dp).clip(shape = AppShapes.roundedShape()), contentAlignment = Alignment.Center){
                    // Quantity is truncated to a whole number for display.
                    Text("${shopCartModel.saleNum.value.toInt()}", style = AppTypography.itemTextStyle().copy(color = AppColors.primaryText()))
                }
                Spacer(modifier = Modifier.size(12.dp))
                // The name takes the space left between quantity and price, capped at 248dp and
                // two lines.
                Row(
                    modifier = Modifier.widthIn(max = 248.dp).heightIn(min = 20.dp).weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start) {
                    val nameBuild = buildAnnotatedString{
                        // Weighed dishes get a coloured prefix before the name, with the weight
                        // parsed and reformatted to weightPlaces decimals and followed by the unit
                        // in parentheses.
                        if(shopCartModel.dishModel.is_weight_dishes.orFalse()){
                            withStyle(SpanStyle(color = AppColors.weightText(), fontSize = AppTypography.itemTextStyle().fontSize, fontWeight = AppTypography.itemTextStyle().fontWeight)){
                                append("(" + MoneyFormatter.formatDouble(MoneyFormatter.parseNumber(shopCartModel.weight.value, MoneyFormatter.weightPlaces).toDouble(), MoneyFormatter.weightPlaces) + "${shopCartModel.dishModel.weight_unit}) ")
                            }
                        }
                        withStyle(SpanStyle(color = AppColors.primaryText(), fontSize = AppTypography.itemTextStyle().fontSize, fontWeight = AppTypography.itemTextStyle().fontWeight)){
                            append(shopCartModel.dishModel.name)
                        }
                    }
                    Text(text = nameBuild, textAlign = TextAlign.Start, overflow = TextOverflow.Ellipsis, maxLines = 2)
                }
                // The price column has a fixed 112dp width and is right aligned, so prices line up
                // across rows and long values are cut with an ellipsis.
                Row(modifier = Modifier.width(112.dp)
                    .height(20.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.End){
                    Text(
                        MoneyFormatter.formatString(getItemPrice(shopCartModel)),
                        textAlign = TextAlign.End,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTypography.itemTextStyle().copy(color = AppColors.primaryText())
                    )
                }
            }
            // Same condition under which NewDishSelectedDisplay has something to show, so no empty
            // indented row is added.
            if(getSelectExtraOptionsShowText(shopCartModel).isNotEmpty() || shopCartModel.dishModel.is_open_price == true){
                Row(modifier = Modifier.fillMaxWidth().padding(start = dishInfoStart, top = 6.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    NewDishSelectedDisplay(shopCartModel)
                }
            }
            val giftCardInfo = shopCartModel.giftCardInfoModel.value
            if(giftCardInfo != null){
                NewDishGiftCardInfoView(
                    start = dishInfoStart,
                    model = giftCardInfo
                )
            }
            // A blank or whitespace-only remark is hidden; a shown one is capped at four lines.
            if(shopCartModel.remark.value.isNotBlank()){
                Row (modifier = Modifier.padding(start = dishInfoStart, top = 6.dp).fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically){
                    Box(modifier = Modifier.weight(1F).wrapContentHeight().background(AppColors.remarkBackground(), AppShapes.roundedShape()), contentAlignment = Alignment.TopStart){
                        Text(shopCartModel.remark.value,
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 4,
                            style = AppTypography.infoTextStyle().copy(color = AppColors.secondaryText())
                        )
                    }
                }
            }
            // Takeaway items get a tag below the other details, indented like them.
            if(shopCartModel.isTakeAway.value){
                Text(stringResource(R.string.end_takeaway),
                    modifier = Modifier.padding(start = dishInfoStart).padding(top = 6.dp).background(AppColors.takeawayBackground(), AppShapes.roundedShape()).padding(vertical = 4.dp).padding(horizontal = 12.dp), style = AppTypography.tagTextStyle().copy(
                        color = AppColors.takeawayText()
                    ))
            }
        }
        // The delete panel follows the raw offset: at anchor 2 it sits 400dp right, just outside
        // the box; at anchor 1 its first 80dp shows; at anchor 0 it covers the row.
        Box(modifier = Modifier
            .offset { IntOffset(swipeableState.offset.value.roundToInt(), 0) }
            .fillMaxWidth()
            .height(itemHeightF.value)
            .background(AppColors.deleteBackground())
            .clickableNoIndication {
                // Tapping the panel removes the item directly, without waiting for the swipe to
                // reach anchor 0.
                viewModel.submitting.value = false
                viewModel.removeFromCart(shopCartModel)
            }, contentAlignment = Alignment.TopStart){
            Image(
                painter = painterResource(R.drawable.ic_delete_2),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = if (swipeableState.targetValue == 1) 28.dp else 0.dp)
                    .size(24.dp)
                    .align(if (swipeableState.targetValue == 1) Alignment.CenterStart else Alignment.Center)
            )
        }
        // The divider is drawn over the bottom of the box, inset 20dp to match the content
        // padding, and is left out when showDivider is false.
        if(showDivider) CommonDivider(modifier = Modifier.fillMaxWidth().align(Alignment.BottomStart).padding(start = 20.dp), color = AppColors.divider())
    }
}
