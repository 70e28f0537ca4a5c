package actions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.button.CommonButton
import com.fensaren.module_delivery.R
import theme.AppColors

/**
 * The account form's buttons: cancel (leave the form) and log in, each of a set width (the button fills
 * the width it is given: the first one took the whole row and left none to the second).
 */
@Composable
fun AccountActionButtons(onDisable: () -> Unit, onLogin: () -> Unit) {
    Row(
        modifier = Modifier.padding(top = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CommonButton(
            AppColors.cancelButton(),
            modifier = Modifier.width(160.dp).height(48.dp),
            text = stringResource(R.string.common_cancel),
            onClick = onDisable,
        )
        CommonButton(
            AppColors.primary(),
            modifier = Modifier.width(160.dp).height(48.dp),
            text = stringResource(R.string.login),
            onClick = onLogin,
        )
    }
}
