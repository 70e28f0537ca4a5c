package bartab

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_common.ui.view.NewCommonDialogType

/**
 * The result of a bar-tab pre-authorisation: a success or error icon, the title and the message.
 * Confirm calls confirmClick; where optionClick is given a "continue" button beside it calls that.
 * Back and an outside tap call onDismissRequest.
 */
@Composable
fun ConfirmDialog(
    title: String,
    content: String?,
    isSuccess: Boolean,
    optionClick: (() -> Unit)? = null,
    confirmClick: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    NewCommonDialog(
        show = true,
        title = title,
        type = if (isSuccess) NewCommonDialogType.Success else NewCommonDialogType.Error,
        message = content ?: "",
        arrangement = if (optionClick != null) NewButtonArrangement.Horizontal else NewButtonArrangement.Single,
        cancelText = stringResource(R.string.common_continue),
        onFirst = confirmClick,
        onCancel = optionClick ?: onDismissRequest,
        onDismissRequest = onDismissRequest,
    )
}
