/*
 * Shows a one-button tips dialog, containing a guide image and a line of text, whenever the
 * order-list view model's loadingMore flag is true. Closing it by either route sets that flag back
 * to false.
 */
package delivery.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import theme.AppColors
import theme.AppTypography

@Composable
internal fun DeliveryFirstLoginDialog() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this flag is
    // the same one other composables under that owner read and set.
    val model = viewModel<DeliveryOrderListViewModel>()
    // Tapping outside does not dismiss the dialog, so only the button or the close icon can hide
    // it. Both then clear loadingMore, and it stays hidden until other code sets the flag to true
    // again.
    NewCommonDialog(
        showDialog = model.loadingMore,
        showCloseBtn = true,
        title = stringResource(R.string.print_tips),
        operationBtnTitle = stringResource(R.string.got_it),
        arrangement = NewButtonArrangement.Single,
        properties = DialogProperties(dismissOnClickOutside = false),
        finish = {
            model.loadingMore = false
        },
        cancel = {
            model.loadingMore = false
        }
    ) {
        Column(
            modifier = Modifier.padding(bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // With a null contentDescription, accessibility services skip the image, so the text
            // below is what they read.
            Image(
                painterResource(R.drawable.manage_third_party_account_guide),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth()
            )
            Text(
                stringResource(R.string.login_or_manage_account_here),
                style = AppTypography.body().copy(color = AppColors.textColor())
            )

        }
    }
}
