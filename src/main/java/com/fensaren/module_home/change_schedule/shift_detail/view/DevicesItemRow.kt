/*
 * Draws one device row of a lazy list. The item at the index, cast to PayDeviceListItemModel,
 * shows its name and device ID on the left. A coloured dot and a connected or disconnected label
 * appear on the right. One isConnect check, repeated three times, picks the dot colour, the label
 * text and the label colour, so the three stay in agreement.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.module_home.R
import theme.AppColors
import theme.AppTypography
import theme.StatusColors
import util.BooleanUtils

class DevicesItemRow(
    private val items: MutableList<Any?>
) {
    @Composable
    operator fun invoke(
        LazyItemScope: LazyItemScope,
        index: Int
    ) {
        // The cast throws if the entry is of another type, and get throws if the index is out of
        // range.
        val item = items.get(index) as PayDeviceListItemModel
        // SpaceBetween places the text at the left edge and the status group at the right edge
        // across the full width.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            val name = item.name
            // nameLen is null for a null name, false for an empty one and true otherwise. The name
            // is shown only when BooleanUtils.isTrue accepts that value.
            val nameLen = name?.length?.let { it > 0 }
            val content = if (BooleanUtils.isTrue(nameLen)) {
                // For name "Till" and device_id "D1" this gives "Till(D1)". With no usable name,
                // the row shows only "D1".
                item.name + ("(" + item.device_id).toString() + ")"
            } else {
                item.device_id
            }
            Text(
                text = content,
                style = AppTypography
                    .body()
                    .copy(
                        color = AppColors.textPrimary()
                    )
            )
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment
                    .CenterVertically
            ) {
                // An 8dp circle whose fill follows isConnect, using the same colours as the label
                // beside it.
                Box(
                    Modifier
                        .size(8.dp)
                        .background(
                            if (BooleanUtils.isTrue(item.isConnect)) {
                                StatusColors.connected()
                            } else {
                                AppColors.disconnected()
                            },
                            CircleShape
                        )
                )
                Spacer(
                    Modifier
                        .width(4.dp)
                )
                // The label text and its colour use the same isConnect test as the dot, so a row
                // never shows mismatched status.
                Text(
                    text = stringResource(
                        if (BooleanUtils.isTrue(item.isConnect)) {
                            R.string.payment_connected
                        } else {
                            R.string.payment_disconnected
                        }
                    ),
                    color = if (BooleanUtils.isTrue(item.isConnect)) {
                        StatusColors.connected()
                    } else {
                        AppColors.disconnected()
                    },
                    fontSize = 12.sp
                )
            }
        }
    }
}
