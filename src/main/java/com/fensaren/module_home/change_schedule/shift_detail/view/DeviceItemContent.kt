/*
 * Draws one row of a lazy device list. The list passes an index, and the row looks up that device
 * in the held list. It shows the device name followed by its id on the left, and a coloured dot
 * with a connected or disconnected label on the right. The class implements the composable
 * item-lambda shape directly, so an instance can be handed to the list wherever item content is
 * expected. The dot colour, label text and label colour all use the same `isConnect` test, so they
 * stay in step.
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
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.module_home.R
import theme.AppColors
import theme.AccentColors
import theme.AppTypography
import util.BooleanUtils

/**
 * Of the four invoke parameters, only the index `p2` is read. The scope, composer and change flags
 * are left to the Compose runtime.
 */
class DeviceItemContent(
    private val items: List<PayDeviceListItemModel>,
) :
    @Composable (LazyItemScope, Int, Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        p1: LazyItemScope,
        p2: Int,
        p3: Composer,
        p4: Int
    ) {
        // `p2` must be a valid index into `items`; otherwise the list lookup throws.
        val item = items[p2]
        // `SpaceBetween` pushes the name to the start and the status group to the far end of the
        // full-width row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // A name of "Till" with id "D1" shows "Till(D1)".
            Text(
                text = if (!item.name.isNullOrEmpty()) {
                    "${item.name}(${item.device_id})"
                } else {
                    // A null or empty name falls back to the bare device id.
                    item.device_id
                },
                style = AppTypography.body()
                    .copy(color = AppColors.textPrimary()),
            )

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {

                // The status dot is an 8dp circle whose fill follows the connection state.
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .background(
                            color = if (BooleanUtils.isTrue(item.isConnect)) AccentColors.online() else AppColors.offline(),
                            shape = CircleShape
                        )
                )

                Spacer(
                    modifier = Modifier
                        .width(4.dp)
                )

                // The label colour matches the dot, so both switch together.
                Text(
                    text = if (BooleanUtils.isTrue(item.isConnect)) stringResource(R.string.payment_connected) else stringResource(
                        R.string.payment_disconnected
                    ),
                    color = if (BooleanUtils.isTrue(item.isConnect)) AccentColors.online() else AppColors.offline(),
                    fontSize = 12.sp
                )
            }

        }
    }
}
