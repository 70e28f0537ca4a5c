/*
 * Row content for one payment device, labelled with the name getSelectDeviceName gives for it;
 * ServerTerminalSpinnerContent uses it for each DropdownMenuItem.
 */
package com.fensaren.orderpin.main.ui.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.model.getSelectDeviceName

@Composable
internal fun RowScope.ServerTerminalItemText(
    device: PayDeviceListItemModel
) {
    Text(
        text = getSelectDeviceName(device)
    )
}
