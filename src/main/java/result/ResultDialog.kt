package result

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialogType

/**
 * The outcome of an operation (e.g. a bar tab pre-authorisation): [title] and [content] with a
 * success or error mark; the button runs [onConfirm], closing runs [onDismiss].
 */
@Composable
fun ResultDialog(
    title: String,
    content: String?,
    isSuccess: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    com.fensaren.module_common.ui.view.NewCommonDialog(
        show = true,
        title = title,
        type = if (isSuccess) NewCommonDialogType.Success else NewCommonDialogType.Error,
        message = content.orEmpty(),
        confirmText = stringResource(R.string.common_confirm),
        arrangement = NewButtonArrangement.Single,
        onFirst = onConfirm,
        onDismissRequest = onDismiss,
    )
}
