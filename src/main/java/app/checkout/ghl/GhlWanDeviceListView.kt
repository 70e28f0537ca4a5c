/*
 * Shows a modal dialog where the user picks one payment device from a list, sets an expand toggle,
 * and then confirms or cancels. The chosen id, the expanded flag and whether the toggle was ever
 * clicked are kept as remembered state. Confirm looks up the device whose id matches the choice
 * and passes it to onConfirm together with two flags built from that state. Back press and outside
 * clicks are ignored, so the caller learns the outcome only through onCancel or onConfirm.
 */
package app.checkout.ghl

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.module_checkout.R
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton

import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun GhlWanDeviceListView(
    title: String,
    devices: List<PayDeviceListItemModel>?,
    selectedDeviceId: String?,
    initialDeviceId: String?,
    onCancel: () -> Unit,
    onConfirm: (PayDeviceListItemModel, Boolean, Boolean) -> Unit,
) {
    // Picks the starting choice in priority order: a non-blank initialDeviceId wins. Otherwise a
    // blank selectedDeviceId falls back to the first device's id, and a non-blank one is used as
    // is. For example, initialDeviceId null and selectedDeviceId "A" gives "A".
    val initial = when {
        !initialDeviceId.isNullOrBlank() -> initialDeviceId
        selectedDeviceId.isNullOrBlank() -> devices?.firstOrNull()?.device_id.orEmpty()
        else -> selectedDeviceId
    }
    // remember has no keys, so later changes to the parameters do not reset the user's choice
    // while the dialog stays composed.
    var selectedId by remember { mutableStateOf(initial) }
    // The toggle starts expanded only when the starting choice equals selectedDeviceId. For
    // example, initialDeviceId "B" with selectedDeviceId "A" starts collapsed.
    var isExpanded by remember { mutableStateOf(selectedId == selectedDeviceId) }
    // Stays false until the toggle is clicked at least once and never returns to false, so confirm
    // can tell a user-made collapse from the default state.
    var userTouched by remember { mutableStateOf(false) }

    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        val shape = AppShapes.dialog()
        Box(
            modifier = Modifier
                .width(500.dp)
                .defaultMinSize(minHeight = 164.dp)
                .clip(shape)
                .background(Color.White),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                modifier = Modifier.padding(40.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = title,
                    style = AppTypography.title().copy(color = AppColors2.textPrimary()),
                    textAlign = TextAlign.Center,
                )

                // The list grows to at most 368dp and scrolls past that, keeping the buttons on
                // screen for long device lists.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 368.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    devices?.forEach { device ->
                        val deviceName = device.name?.takeIf { it.isNotEmpty() }
                        // The label prefix is the device name plus a colon, or "TID:" when the
                        // name is null or empty. For example, name "Front" and id "7" give "Front:
                        // 7".
                        DeviceRadioItem(
                            label = "${deviceName?.let { "$it:" } ?: "TID:"} ${device.device_id}",
                            selected = device.device_id == selectedId,
                            onClick = { selectedId = device.device_id },
                        )
                    }
                }

                // Each click flips the expanded flag and marks the toggle as touched.
                ExpandableToggle(
                    expanded = isExpanded,
                    onClick = {
                        userTouched = true
                        isExpanded = !isExpanded
                    },
                )

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    OutlineButton(
                        text = stringResource(R.string.common_cancel),
                        modifier = Modifier.weight(1f),
                        onClick = onCancel,
                    )
                    // Does nothing when no device has the chosen id, for example when the list is
                    // null. The third argument is true only if the user clicked the toggle and it
                    // ends collapsed.
                    PrimaryButton(
                        text = stringResource(R.string.common_confirm),
                        modifier = Modifier.weight(1f),
                        onClick = {
                            devices
                                ?.firstOrNull { it.device_id == selectedId }
                                ?.let { onConfirm(it, isExpanded, userTouched && !isExpanded) }
                        },
                    )
                }
            }
        }
    }
}
