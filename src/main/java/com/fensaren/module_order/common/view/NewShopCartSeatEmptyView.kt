/*
 * Shows a full-width, 60 dp white strip with a centred hint saying that no items have been added
 * yet.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_order.R
import theme.AppColors
import theme.AppTypography

@Composable
fun NewShopCartSeatEmptyView() {
    val modifier = Modifier
        .height(60.dp)
        .fillMaxWidth()
        .background(Color.White)
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        // The message comes from string resources and is drawn in the hint colour, which sets it
        // apart from the primary-coloured text used elsewhere.
        Text(
            text = stringResource(id = R.string.no_items_added_yet),
            style = AppTypography.body().copy(color = AppColors.hintText())
        )
    }
}
