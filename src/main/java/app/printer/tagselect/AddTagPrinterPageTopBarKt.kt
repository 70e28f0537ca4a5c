/*
 * Draws the top bar of the tag-printer page as one 52dp white row holding a back arrow, a title
 * and action buttons. It takes AddTagPrinterViewModel from the nearest ViewModelStoreOwner and
 * branches on vm.D(). When that is true, it shows the add-printer title and only Save. Otherwise
 * it shows the settings title, then Delete and Test buttons, then Save. Each button tap is
 * forwarded to the view model, and Save also passes the current context.
 */
package app.printer.tagselect

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Row
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddTagPrinterViewModel
import theme.AppColors
import theme.AppTypography

@Composable
fun AddTagPrinterPageTopBar() {
    val context = LocalContext.current
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this bar
    // shares state with other composables on the page that request the same type.
    val vm = viewModel<AddTagPrinterViewModel>()
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .height(52.dp)
            .background(Color.White)
    ) {
        // The back arrow finishes the hosting Activity, so LocalContext must be an Activity here
        // or the cast throws.
        Image(
            painter = painterResource(id = R.drawable.ic_common_arrow_back),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 16.dp, end = 8.dp)
                .size(18.dp)
                .clickableNoIndication {
                    (context as Activity).finish()
                }
        )
        // The title text and the Delete and Test buttons depend on this result; Save is shown in
        // both cases.
        if (vm.D()) {
            // The weight makes the title take the leftover width, which pushes the buttons to the
            // row's end.
            Text(
                text = stringResource(id = R.string.print_add_printer),
                color = AppColors.textTitle,
                style = AppTypography.h3,
                modifier = Modifier.weight(1f)
            )
        } else {
            Text(
                text = stringResource(id = R.string.print_printer_settings),
                color = AppColors.textTitle,
                style = AppTypography.h3,
                modifier = Modifier.weight(1f)
            )
            OutlineButton(
                modifier = Modifier
                    .padding(end = 12.dp)
                    .width(132.dp),
                text = stringResource(id = R.string.common_delete),
                size = ButtonSize.Medium
            ) {
                // The tap only sets this state's value to true; what follows is left to whatever
                // observes it.
                vm.I().value = true
            }
            OutlineButton(
                modifier = Modifier
                    .padding(end = 12.dp)
                    .width(132.dp),
                text = stringResource(id = R.string.print_string_test),
                size = ButtonSize.Medium
            ) {
                vm.R()
            }
        }
        // Save sits outside the branch, so it always comes last in the row.
        PrimaryButton(
            modifier = Modifier
                .padding(end = 16.dp)
                .width(132.dp),
            text = stringResource(id = R.string.common_save),
            size = ButtonSize.Medium
        ) {
            vm.K(context)
        }
    }
}
