package com.fensaren.module_order.common.view

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.common.util.MoneyFormatter
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/** One picked attribute of an ordered dish (its spec, option or add-on), with the add-on's price when it has one. */
@Composable
fun DishAttrText(text: String, price: Long? = null) {
    Text(
        text = if (price != null && price > 0) "$text ${MoneyFormatter.format(price)}" else text,
        modifier = Modifier
            .border(1.dp, AppColors.divider(), AppShapes.tagShape())
            .padding(horizontal = 8.dp, vertical = 4.dp),
        style = AppTypography.body().copy(color = AppColors.primaryText()),
    )
}

/**
 * The open price of the dish being edited: the price calculator's text (calculatorState); tapping it
 * opens the price keypad.
 */
@Composable
fun NewDishAttrPriceTextField(
    modifier: Modifier,
    width: Dp,
    height: Dp,
    shape: Shape,
    textStyle: TextStyle,
    placeholderStyle: TextStyle,
    model: OrderBaseViewModel,
) {
    val text = model.calculatorState.value.calculatorOutputModel.value.showText.value
    Text(
        text = text.ifEmpty { MoneyFormatter.format(0L) },
        modifier = modifier
            .size(width, height)
            .border(1.dp, AppColors.divider(), shape)
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .clickableNoIndication { model.paymentInProgress = true },
        style = if (text.isEmpty()) placeholderStyle else textStyle,
    )
}

/** The order detail's notice line: shown while the device has no network (orders cannot be sent). */
@Composable
fun OrderDetailNoticeView() {
    if (com.blankj.utilcode.util.NetworkUtils.isConnected()) return
    Text(
        text = androidx.compose.ui.res.stringResource(com.fensaren.module_order.R.string.common_network_error_tips),
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        style = AppTypography.body().copy(color = AppColors.primaryText()),
    )
}

/** The empty list placeholder: a picture and a message, centred in the space left by [paddingValues] / [padding]. */
@Composable
fun EmptyOrderView(
    paddingValues: androidx.compose.foundation.layout.PaddingValues = androidx.compose.foundation.layout.PaddingValues(0.dp),
    drawableRes: Int,
    message: String,
    padding: androidx.compose.foundation.layout.PaddingValues? = null,
) {
    androidx.compose.foundation.layout.Column(
        modifier = Modifier.fillMaxSize().padding(padding ?: paddingValues),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Center,
        horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
    ) {
        androidx.compose.foundation.Image(
            painter = androidx.compose.ui.res.painterResource(drawableRes),
            contentDescription = null,
            modifier = Modifier.size(120.dp),
        )
        Text(
            text = message,
            modifier = Modifier.padding(top = 16.dp),
            style = AppTypography.body().copy(color = AppColors.secondaryText()),
        )
    }
}
