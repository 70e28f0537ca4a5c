package com.fensaren.module_order.common_order.view

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.data.dish.model.isBigStyle
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.google.accompanist.swiperefresh.SwipeRefreshState
import java.util.WeakHashMap
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/*
 * The dish grid's names (CommonDishListView): its loading flags, the dish card and the tap that
 * puts a dish in the cart.
 */

/** The dishes are being loaded. */
val OrderBaseViewModel.isDishLoading: Boolean get() = isDishLoading()

/** The dish long-pressed last (its id). */
val OrderBaseViewModel.versionName: MutableState<String>
    get() = pressedDishIds.getOrPut(this) { mutableStateOf("") }

private val pressedDishIds = WeakHashMap<OrderBaseViewModel, MutableState<String>>()

/** A tap on the dish at [index] of the shown list: it goes to the cart (or its options open). */
suspend fun OrderBaseViewModel.pendingItem(viewModel: OrderBaseViewModel, index: Int) {
    with(viewModel) { viewModel.dishItemOnClick(index) }
}

/** The pull-to-refresh shows (or stops) its spinner. */
fun SwipeRefreshState.setLoading(loading: Boolean) {
    isRefreshing = loading
}

/**
 * One dish of the grid: its picture (or its colour piece), name and price (unless the shop hides
 * prices), how many are in the cart, and "sold out" for a dish out of stock today. A tap runs
 * [onClick], a long press [onLongClick].
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun Card(
    viewModel: OrderBaseViewModel,
    entity: DishModelEntity,
    img: String?,
    name: String,
    price: String?,
    count: Int,
    stockStatus: String?,
    dishSetting: DishSettingModel?,
    colorPiece: String?,
    dish: DishModelEntity,
    onLongClick: () -> Unit,
    onClick: () -> Unit,
) {
    val soldOut = stockStatus == "out_of_stock_today"
    val big = dishSetting?.isBigStyle() ?: true
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(if (big) 120.dp else 72.dp)
            .clip(AppShapes.small())
            .background(pieceColor(colorPiece))
            .combinedClickable(onClick = onClick, onLongClick = onLongClick),
    ) {
        Column(modifier = Modifier.padding(8.dp)) {
            if (big && !img.isNullOrEmpty()) {
                Image(
                    painter = rememberAsyncImagePainter(img),
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth().height(56.dp).clip(AppShapes.small()),
                    contentScale = ContentScale.Crop,
                )
            }
            Text(
                text = name,
                style = AppTypography.body().copy(color = AppColors.textPrimary()),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            if (dishSetting?.is_show_price != false && !price.isNullOrEmpty()) {
                Text(text = price, style = AppTypography.body().copy(color = AppColors.textSecondary()))
            }
        }
        if (count > 0) {
            Text(
                text = count.toString(),
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(4.dp)
                    .size(24.dp)
                    .background(AppColors.primary(), AppShapes.chip()),
                style = AppTypography.body().copy(color = AppColors.primaryButtonText()),
            )
        }
        if (soldOut) {
            Box(
                modifier = Modifier.matchParentSize().background(Color.Black.copy(alpha = 0.35f)),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.dish_sold_out),
                    style = AppTypography.body().copy(color = Color.White),
                )
            }
        }
    }
}

/** The dish's colour piece ("#RRGGBB"); white when it has none or it cannot be read. */
private fun pieceColor(value: String?): Color =
    value?.takeIf { it.isNotBlank() }?.let { runCatching { Color(android.graphics.Color.parseColor(it)) }.getOrNull() } ?: Color.White
