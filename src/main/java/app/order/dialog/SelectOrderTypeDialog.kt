/*
 * Shows a buttonless dialog with one tappable colored card per order type string and reports the
 * chosen string through onConfirm. Each card takes its background from a local color map, falling
 * back to a neutral color. Its icon and label come from OrderTypeMaps. Tapping a card only calls
 * onConfirm, so hiding the dialog is left to the caller through visible. A second overload
 * forwards renamed parameters to the first.
 */
package app.order.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.module_common.ext.clickWithDimEffect
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_order.R

import ordertype.OrderTypeMaps
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun SelectOrderTypeDialog(
    visible: Boolean,
    onDismissRequest: () -> Unit,
    orderTypeList: List<String>,
    onConfirm: (String) -> Unit
) {
    // Keys must match exactly, so "bar_tab" gets the purple card while any other string, such as
    // "delivery", gets the neutral fallback below.
    val colorMap = mapOf(
        "in-store" to AppColors.brandColor(),
        "take-away" to Color(0xFF2E86DE),
        "bar_tab" to Color(0xFF7058E7)
    )

    // With NewButtonArrangement.None there is no confirm button, so a card tap is the only way to
    // choose.
    NewCommonDialog(
        visible = visible,
        onDismissRequest = onDismissRequest,
        title = stringResource(R.string.select_order_type),
        contentWidth = 600.dp,
        buttonArrangement = NewButtonArrangement.None,
        isHorizontal = true
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Cards follow the list's order. An empty list leaves only the title, and a duplicate
            // type gives two cards that confirm the same string.
            orderTypeList.forEach { type ->
                // Order types without a dedicated color use the neutral one
                val bgColor = colorMap[type] ?: AppColors.neutralColor()
                // weight(1f) splits the row's width evenly after the 20dp gaps, so three types
                // share it minus 40dp. sizeIn caps each card at 250dp.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .sizeIn(maxWidth = 250.dp)
                        .height(200.dp)
                        .background(bgColor, AppShapes.cardShape())
                        .clickWithDimEffect {
                            // The raw type string is passed back, not its displayed label.
                            onConfirm(type)
                        },
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // A type with no icon entry shows its text alone.
                        OrderTypeMaps.iconMap()[type]?.let { iconRes ->
                            Image(
                                painter = painterResource(id = iconRes),
                                contentDescription = null,
                                modifier = Modifier.size(48.dp)
                            )
                        }
                        // An unlabeled type shows the raw string, in white over the card color.
                        Text(
                            text = OrderTypeMaps.labelMap()[type] ?: type,
                            style = AppTypography.titleStyle().copy(
                                color = Color.White
                            )
                        )
                    }
                }
            }
        }
    }
}

/** The order type picker with the types the staff may switch to as staffOrderTypes. */
@Composable
fun SelectOrderTypeDialog(visible: Boolean, onDismiss: () -> Unit, staffOrderTypes: List<String>, onConfirm: (String) -> Unit, unit: Unit = Unit) =
    SelectOrderTypeDialog(visible = visible, onDismissRequest = onDismiss, orderTypeList = staffOrderTypes, onConfirm = onConfirm)
