package tips

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_common.ui.view.NewCommonDialogType

/** A notice with one "got it" button; the button, back and an outside tap call onDismiss. */
@Composable
fun TipsDialog(
    onDismiss: () -> Unit,
    text: String,
) {
    NewCommonDialog(
        show = true,
        title = stringResource(R.string.common_notice),
        type = NewCommonDialogType.Warn,
        message = text,
        confirmText = stringResource(R.string.got_it),
        arrangement = NewButtonArrangement.Single,
        onFirst = onDismiss,
        onDismissRequest = onDismiss,
    )
}
