/*
 * Shows a weight row: a label, then a bordered field whose text comes from the electronic scale
 * while one is connected and from the view model's weight calculator otherwise. A formatted copy
 * of the initial weight is kept in local state, and scale readings overwrite it. Each reading that
 * can be formatted is also passed to onChange. Taps on the field act only when no scale is
 * connected.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import drarador.ElectronicScaleState
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import app.common.util.MoneyFormatter

@Composable
fun NewDishAttrWeightTextField(
    modifier: Modifier,
    initWeight: String,
    weightUnit: String,
    shape: RoundedCornerShape = AppShapes.inputShape(),
    labelStyle: TextStyle = AppTypography.labelTextStyle().copy(color = AppColors.labelTextColor()),
    valueStyle: TextStyle = AppTypography.valueTextStyle().copy(color = AppColors.valueTextColor()),
    viewModel: OrderBaseViewModel,
    onChange: (weight: String) -> Unit,
) {
    val weightState = remember {
        // A blank initWeight gives an empty string. Any other value is parsed and reformatted at
        // MoneyFormatter.weightPlaces. Because remember has no key, later changes to initWeight
        // after the first composition are ignored.
        val bdStr = initWeight.takeIf { it.isNotBlank() }
            ?.let { MoneyFormatter.parseNumber(it, MoneyFormatter.weightPlaces).toDouble() }
            ?.let { MoneyFormatter.formatDouble(it, MoneyFormatter.weightPlaces) }
            .orEmpty()
        mutableStateOf(bdStr)
    }

    // This is read on every recomposition. It picks the source of the displayed text and whether
    // taps do anything.
    val isConnectScale: Boolean = ElectronicScaleState.connectedFlow().collectAsState().value

    val currentWeightInfo = ElectronicScaleState.weightInfoFlow().collectAsState()

    // Mirror each new scale reading into the displayed weight and report it.
    LaunchedEffect(currentWeightInfo.value) {
        // A null reading, or a null result from formatWeight on the next line, leaves the shown
        // weight unchanged and skips onChange.
        val weightInfo = currentWeightInfo.value ?: return@LaunchedEffect
        val weightDisplay = ElectronicScaleState.formatWeight(weightInfo, weightUnit) ?: return@LaunchedEffect
        weightState.value = weightDisplay
        // onChange receives the parsed number's toString rather than the display string, so its
        // text can differ from what the field shows.
        onChange(MoneyFormatter.parseNumber(weightState.value, MoneyFormatter.weightPlaces).toString())
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            modifier = Modifier.weight(1f),
            text = stringResource(id = com.fensaren.module_common.R.string.common_weight),
            style = labelStyle
        )
        Row(
            modifier = Modifier
                .width(200.dp)
                .height(40.dp)
                .clip(shape)
                .border(1.dp, AppColors2.borderColor(), shape)
                .background(Color.White)
                .padding(horizontal = 16.dp)
                .clickableNoIndication {
                    // While a scale is connected, taps do nothing, because the scale supplies the
                    // value.
                    if (!isConnectScale) {
                        (viewModel.weightCalculatorState.value as CalculatorInputModel).setFirstSelect(true)
                        viewModel.setRefundInProgress(true)
                    }
                },
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                modifier = Modifier.weight(1f),
                text = if (isConnectScale) {
                    weightState.value
                } else {
                    ((viewModel.weightCalculatorState.value as CalculatorInputModel).calculatorOutputModel.value as CalculatorOutputModel).showText.value.let {
                        // When the calculator text is blank, weightState is shown instead, so the
                        // initial weight or the last scale weight stays visible until the
                        // calculator has input.
                        if (it.isBlank()) weightState.value else it.toString()
                    }
                },
                style = valueStyle
            )
            // The unit is shown exactly as passed in. Scale readings are formatted for this unit,
            // but calculator text is not.
            Text(
                text = weightUnit,
                style = valueStyle
            )
        }
    }
}
