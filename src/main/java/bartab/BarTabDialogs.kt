package bartab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.bar_tab.dialog.BarTabNameDialog
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import theme.AppColors
import theme.AppTypography

/**
 * The bar tab's pre-authorisation amount: the amount (price) over the caller's keypad (content);
 * the close icon, back and an outside tap call onDismiss. The keypad's own keys confirm.
 */
@Composable
fun TabNameInputDialog(
    content: @Composable () -> Unit,
    price: String,
    onDismiss: () -> Unit,
) {
    NewCommonDialog(
        show = true,
        title = stringResource(R.string.bar_tab_pre_auth_amount),
        arrangement = NewButtonArrangement.None,
        showCloseIcon = true,
        onDismissRequest = onDismiss,
        content = {
            Column(
                modifier = Modifier.padding(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = price, style = AppTypography.headline.copy(color = AppColors.textPrimary()))
                content()
            }
        },
    )
}

/**
 * Renaming a bar tab: a name field starting with the current name (up to 30 characters) and
 * cancel / confirm. Confirm with a name hands it on; cancel, back and an outside tap call onCancel.
 */
@Composable
fun TabNameEditDialog(
    dialogInitialNameState: String?,
    onCancel: () -> Unit,
    onConfirm: (String) -> Unit,
) = BarTabNameDialog(stringResource(R.string.bar_tab_rename), dialogInitialNameState ?: "", showCloseIcon = false, onCancel, onConfirm)

/**
 * The order has gone over the bar tab's pre-authorisation: the title and message, "review order"
 * (reviewOrder) and "check out" (payBill); back and an outside tap call onDismissRequest.
 */
@Composable
fun PreAuthNoticeDialog(
    title: String,
    message: String,
    onDismissRequest: () -> Unit,
    reviewOrder: () -> Unit,
    payBill: () -> Unit,
) {
    NewCommonDialog(
        show = true,
        title = title,
        message = message,
        arrangement = NewButtonArrangement.Horizontal,
        cancelText = stringResource(R.string.review_order),
        confirmText = stringResource(R.string.bill_checkout),
        onFirst = payBill,
        onCancel = reviewOrder,
        onDismissRequest = onDismissRequest,
    )
}
