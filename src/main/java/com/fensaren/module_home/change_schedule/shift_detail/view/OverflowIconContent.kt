/*
 * Draws the settlement overflow icon as an Image whose click, routed through clickWithDimEffect,
 * calls the supplied onClick.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ext.clickWithDimEffect
import com.fensaren.module_home.R

/** Clickable overflow icon shown at the end of the device row. */
private class OverflowIconContent(
    private val onClick: () -> Unit
) {

    @Composable
    operator fun invoke() {
        // Both lookups are composable calls, so they must stay inside this @Composable invoke.
        val overflowIcon = painterResource(R.drawable.ic_settlement_more_svg)
        // Screen readers get a label taken from the payment_all_devices string resource.
        val contentDesc = stringResource(R.string.payment_all_devices)
        Image(
            painter = overflowIcon,
            contentDescription = contentDesc,
            modifier = Modifier
                .clickWithDimEffect {
                    // Every click calls onClick; any dim feedback comes from clickWithDimEffect.
                    onClick()
                }
                .padding(horizontal = 4.dp)
        )
    }
}
