/*
 * Builds the Compose form for adding a tag printer: BasicInfoView shows the printer-name field and
 * embeds ConnectTypeView in a scrolling column, and showConnectTypeView only delegates to
 * ConnectTypeView. Both views call viewModel<AddTagPrinterViewModel>(), which returns the same
 * instance for the same ViewModelStoreOwner, so they read and write one shared set of fields. The
 * brand value decides which layout follows. For "brother" there is a second selector bound to
 * connectType. For any other brand there are print-mode radio buttons. The connectType value then
 * picks the bluetooth, LAN or USB section.
 */
package app.printer.tagselect

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.SingleRadioButton
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddTagPrinterViewModel
import options.ConnectTypeOptions
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
internal fun ConnectTypeView() {
    // Resolved by class from the current ViewModelStoreOwner, so this is the same instance
    // BasicInfoView holds and not a fresh one.
    val viewModel = viewModel<AddTagPrinterViewModel>()

    Text(
        text = stringResource(id = R.string.printer_connect_method),
        style = AppTypography.label().copy(color = AppColors2.textPrimary()),
        modifier = Modifier
            .padding(top = 16.dp),
    )
    // When the brand is "brother" this first selector is bound to the brand state and its options
    // come from the brand string; otherwise it is bound to connectType. Both value casts need a
    // non-null String, or they throw ClassCastException during composition.
    SelectConnectType(
        if (viewModel.brand.value == "brother") viewModel.brand else viewModel.connectType,
        if (viewModel.brand.value == "brother") ConnectTypeOptions.of(viewModel.brand.value as String) else ConnectTypeOptions.of(
            viewModel.connectType.value as String
        ),
        viewModel.brandTitle,
    ) {
        viewModel.setBrand(it)
    }
    // Only the exact string "brother" adds a second selector bound to connectType. Any other brand
    // value, including null, takes the else branch with the print-mode choice.
    if (viewModel.brand.value == "brother") {
        Text(
            text = stringResource(id = R.string.printer_connect_type),
            style = AppTypography.label().copy(color = AppColors2.textPrimary()),
            modifier = Modifier
                .padding(top = 16.dp),
        )
        // Here the callback goes to setConnectType, unlike the first selector, whose picks always
        // go to setBrand.
        SelectConnectType(
            viewModel.connectType,
            ConnectTypeOptions.of(viewModel.connectType.value as String),
            viewModel.connectTypeTitle,
        ) {
            viewModel.setConnectType(it)
        }
    } else {
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
        ) {
            Text(
                text = stringResource(id = R.string.printer_printer_mode),
                style = AppTypography.label().copy(color = AppColors2.textPrimary()),
            )
            // The two radio buttons share printModeIndex as their selected index, and each one's
            // key is the index it stands for.
            Row(
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each click writes both fields together so they stay paired: key 0 sets "text"
                // with index 0, and key 1 sets "bitmap" with index 1. Changing one without the
                // other would leave the shown selection and the stored mode out of step.
                SingleRadioButton(selectedIndex = viewModel.printModeIndex, key = 0, title = stringResource(R.string.printer_print_mode_text)){
                    viewModel.printMode.value = "text"
                    viewModel.printModeIndex.value = 0
                }
                SingleRadioButton(selectedIndex = viewModel.printModeIndex, key = 1, title = stringResource(R.string.printer_print_mode_bitmap)){
                    viewModel.printMode.value = "bitmap"
                    viewModel.printModeIndex.value = 1
                }
            }
        }
        Text(
            text = stringResource(R.string.printer_printer_mode_tips),
            style = AppTypography.body().copy(color = AppColors2.textSecondary()),
            modifier = Modifier.padding(top = 8.dp)
        )
    }
    // The section is chosen by exact string match on connectType. Any value other than
    // "bluetooth", "lan" or "usb" shows no section below the mode area.
    if (viewModel.connectType.value == "bluetooth") {
        Text(
            text = stringResource(id = R.string.print_connected_printer),
            style = AppTypography.label().copy(color = AppColors2.textPrimary()),
            modifier = Modifier
                .padding(top = 16.dp),
        )
        DishSettingSpacers()
    } else if (viewModel.connectType.value == "lan") {
        // Only a tap on the label row sets showIpInput to true. Nothing in this view sets it back
        // to false.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier
                .padding(top = 16.dp, bottom = 4.dp)
                .clickableNoIndication {
                    viewModel.showIpInput.value = true
                },
        ) {
            Text(
                text = stringResource(id = R.string.printer_ip_address),
                style = AppTypography.label().copy(color = AppColors2.textPrimary()),
            )
            Spacer(modifier = Modifier.width(4.dp))
            Image(
                painter = painterResource(id = R.drawable.ic_ip_tips),
                contentDescription = null, // 描述文字（可选，可以为空）
                modifier = Modifier
                    .size(16.dp)
            )
        }
        // LanPrinterIpView is placed under the tappable label and is only shown for the "lan"
        // type.
        LanPrinterIpView()
    } else if (viewModel.connectType.value == "usb") {
        Text(
            text = stringResource(id = R.string.print_connected_printer),
            style = AppTypography.label().copy(color = AppColors2.textPrimary()),
            modifier = Modifier
                .padding(top = 16.dp),
        )
        // USB reuses the same "connected printer" heading as bluetooth but follows it with
        // DishPriceView rather than DishSettingSpacers.
        DishPriceView()
    }
}

@Composable
internal fun BasicInfoView() {
    val viewModel = viewModel<AddTagPrinterViewModel>()
    // The white background is applied before the padding, so it also fills the 12dp side margins
    // and the top and bottom insets.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .background(color = Color.White)
            .padding(horizontal = 12.dp)
            .padding(top = 24.dp, bottom = 16.dp),
    ) {
        Text(
            text = stringResource(id = R.string.print_basic_information),
            style = AppTypography.title().copy(color = AppColors2.textPrimary()),
            modifier = Modifier.padding(bottom = 8.dp),
        )
        // Only this inner column scrolls, so the "basic information" title stays fixed while the
        // name field and the connect-type section move under it.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxHeight()
                .verticalScroll(rememberScrollState()),
        ) {
            Text(
                text = stringResource(id = R.string.print_printer_name),
                style = AppTypography.label().copy(color = AppColors2.textPrimary()),
                modifier = Modifier.padding(top = 8.dp),
            )
            // The outer row and the inner clickable row each draw the same 1dp field-shaped
            // border.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp)
                    .border(width = 1.dp, color = AppColors2.borderColor(), shape = AppShapes.fieldShape())
            ) {
                // printerName must hold a CharSequence, or this cast throws. For an empty value
                // such as "" the row shows the print_eg_printer hint in hint colour. A value like
                // "Kitchen" is shown as is in primary colour.
                val name = viewModel.printerName.value as CharSequence
                Row(
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .border(
                            width = 1.dp,
                            color = AppColors2.borderColor(),
                            shape = AppShapes.fieldShape()
                        )
                        .padding(12.dp)
                        .clickableNoIndication {
                            viewModel.showNameInput.value = true
                        },
                ) {
                    Text(
                        text = if (name.isEmpty()) stringResource(id = R.string.print_eg_printer) else name.toString(),
                        style = AppTypography.body()
                            .copy(color = if (name.isEmpty()) AppColors2.textHint() else AppColors2.textPrimary()),
                        modifier = Modifier.weight(1f)
                    )
                    Image(
                        painter = painterResource(id = R.drawable.ic_arrow_right_black),
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.size(16.dp) // 设置图标的大小
                    )
                }
            }
            // Rendered inside the scrolling column, so the connect-type section scrolls together
            // with the name field.
            ConnectTypeView()
        }
    }
}

@Composable
internal fun showConnectTypeView() {
    // Simply delegates to ConnectTypeView, which gets the same shared view model from the current
    // owner.
    ConnectTypeView()
}
