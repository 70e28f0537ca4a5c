/*
 * Draws a dropdown field for picking one connection type from a list of strings. A local expanded
 * flag drives the field's border color, the arrow icon and whether the menu shows. Picking a row
 * closes the menu and passes the raw item string to onSelect. The composable only reads
 * selectType, so the caller must update it, and typeText, for the label, highlight and check mark
 * to follow the choice.
 */
package app.printer.tagselect

import androidx.compose.material.ExperimentalMaterialApi
import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import connect.connectAlias
import com.fensaren.module_common.ui.view.CommonDropdownMenu
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddTagPrinterViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * selectType is compared by equality with each raw item to mark the chosen row. typeText is shown
 * as given, so the caller keeps it in step with selectType.
 */
@SuppressLint("MissingPermission")
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AddTagPrinterSelectConnectTypeView(
    selectType: MutableState<String>,
    typeText: String,
    typeList: List<String>,
    onSelect: (String) -> Unit
) {
    // The flag is remembered across recompositions but starts closed each time the view enters
    // composition. It is the only source for the border color, the arrow and the menu's
    // visibility.
    val expanded = remember { mutableStateOf(false) }
    val model = viewModel<AddTagPrinterViewModel>()
    // onExpandedChange ignores the value it is handed and flips the current one, so each tap on
    // the field toggles the menu open or closed.
    ExposedDropdownMenuBox(
        expanded = expanded.value,
        onExpandedChange = { expanded.value = !expanded.value },
        modifier = Modifier.fillMaxWidth()
    ) {
        // The anchor field is 40dp tall with a 1dp border, drawn in the highlight color while open
        // and the border color while closed. SpaceBetween puts the label at the start and the
        // arrow at the end.
        Row(
            modifier = Modifier
                .padding(top = 4.dp)
                .fillMaxWidth()
                .height(40.dp)
                .border(
                    1.dp,
                    if (expanded.value) AppColors.highlight() else AppColors.border(),
                    AppShapes.inputShape()
                )
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // An empty typeText falls back to the common_select string, and any other text
                // appears unchanged, without connectAlias. The label has a fixed 263dp width
                // whatever the screen width.
                Text(
                    text = if(typeText.isEmpty()) stringResource(R.string.common_select) else typeText,
                    modifier = Modifier.width(263.dp),
                    style = AppTypography.body().copy(color = AppColors.textPrimary())
                )
            }
            // The arrow points up while the menu is open and down while it is closed.
            Image(
                painter = painterResource(id = if (expanded.value) R.drawable.ic_arrow_up_blue else R.drawable.ic_arrow_down_black),
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
        }
        // exposedDropdownSize matches the menu's width to the anchor field. onDismissRequest only
        // closes the menu and reports no selection.
        CommonDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            modifier = Modifier
                .fillMaxWidth()
                .exposedDropdownSize(),
            background = R.drawable.ic_drop_down_arrow_printer
        ) {
            // Builds one 40dp row per entry, in list order, so an empty list gives an empty menu.
            // Duplicate strings make duplicate rows, and every one equal to selectType is marked.
            typeList.forEach { item ->
                DropdownMenuItem(
                    modifier = Modifier
                        .height(40.dp)
                        .exposedDropdownSize(),
                    contentPadding = PaddingValues(horizontal = 12.dp),
                    onClick = {
                        expanded.value = false
                        onSelect.invoke(item)
                    }
                ) {
                    Box(modifier = Modifier.fillMaxSize()) {
                        Row(
                            modifier = Modifier
                                .align(Alignment.CenterStart)
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Row(
                                modifier = Modifier,
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // The row shows connectAlias of the item, but matching uses the
                                // raw string. selectType must therefore hold the raw value, not
                                // the alias.
                                Text(
                                    text = item.connectAlias(),
                                    style = AppTypography.body().copy(
                                        color = if (selectType.value == item) AppColors.highlight() else AppColors.textPrimary()
                                    )
                                )
                            }
                            // The tinted check mark appears only on rows equal to
                            // selectType.value. For example, with selectType "B" and list ["A",
                            // "B"], only the second row gets it and the highlight color.
                            if (selectType.value == item) {
                                Image(
                                    painter = painterResource(id = R.drawable.ic_selected_printer),
                                    contentDescription = null,
                                    colorFilter = ColorFilter.tint(AppColors.highlight()),
                                    modifier = Modifier.size(22.dp)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
