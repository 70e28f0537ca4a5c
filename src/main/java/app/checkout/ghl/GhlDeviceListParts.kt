/*
 * Building blocks of the GHL terminal list: a radio row for each terminal, and a text link that
 * expands or collapses the list.
 */
package app.checkout.ghl

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensaren.module_checkout.R
import com.fensaren.module_common.ext.clickableNoIndication

/** One terminal of the list: a radio button with the terminal's [label]. */
@Composable
fun DeviceRadioItem(label: String, selected: Boolean, onClick: () -> Unit) {
    // The whole row is clickable without a ripple, so tapping the label does the same as tapping
    // the radio button.
    Row(
        modifier = Modifier.fillMaxWidth().clickableNoIndication(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The radio button and the row share onClick. Whether it shows as chosen depends only on
        // the selected value the caller passes.
        RadioButton(selected = selected, onClick = onClick)
        Text(text = label, fontSize = 16.sp)
    }
}

/** "Show more / Show less" under the terminal list. */
@Composable
fun ExpandableToggle(expanded: Boolean, onClick: () -> Unit) {
    // Shows the "less" text when expanded and the "more" text otherwise; the caller flips expanded
    // in onClick. The 4 dp vertical padding enlarges the tap area.
    Text(
        text = stringResource(if (expanded) R.string.ghl_device_list_less else R.string.ghl_device_list_more),
        color = Color(0xFF2F6BFF),
        fontSize = 14.sp,
        modifier = Modifier.clickableNoIndication(onClick = onClick).padding(vertical = 4.dp),
    )
}
