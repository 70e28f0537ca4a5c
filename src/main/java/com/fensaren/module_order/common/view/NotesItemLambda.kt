/*
 * Draws the notes box for an order-detail list: a full-width, shaded, rounded block at least 120
 * scaled units tall, holding one label line built from OrderDetailState.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensaren.hardware.screen2.getScaleFontSize
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_order.R
import order.detail.state.OrderDetailState
import theme.AppColors2
import theme.AppShapes

class NotesItemLambda(private val state: OrderDetailState) {

    @Composable
    fun Content(itemScope: LazyItemScope) {
        // Background comes before padding, so the shaded shape also covers the 12-unit horizontal
        // and vertical inset; heightIn sets only a minimum, so longer text makes the box taller.
        Box(
            modifier = Modifier
                .heightIn(min = getScaleValue(120).dp)
                .fillMaxWidth()
                .background(
                    color = AppColors2.remarkBackground(),
                    shape = AppShapes.remarkShape()
                )
                .padding(getScaleValue(12).dp, getScaleValue(12).dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The text is the localized notes label, a colon and state.orderStatus; the size of 18
            // passes through getScaleFontSize and then getScaleValue before it becomes sp.
            Text(
                text = stringResource(R.string.common_notes) + ": " + state.orderStatus,
                style = TextStyle(
                    color = AppColors2.remarkText(),
                    fontSize = getScaleValue(getScaleFontSize(18)).sp,
                    fontWeight = FontWeight.W400
                )
            )
        }
    }
}
