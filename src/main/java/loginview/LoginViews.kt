package loginview

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.rememberAsyncImagePainter
import com.fensaren.data.delivery.orderpin.model.SupportPlatform
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.login.DeliveryLoginViewModel
import theme.AppColors
import theme.AppTypography

/** One platform of the login page's platform list: its logo and name; a tap picks it. */
@Composable
fun LoginPlatformItem(platform: SupportPlatform, onClick: (SupportPlatform) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickableNoIndication { onClick(platform) }
            .padding(horizontal = 40.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (platform.platform_logo_url.isNotBlank()) {
            Image(
                painter = rememberAsyncImagePainter(platform.platform_logo_url),
                contentDescription = null,
                modifier = Modifier.size(38.dp),
            )
        }
        Text(
            text = platform.platform_name.ifBlank { platform.platform },
            style = AppTypography.bodyLarge.copy(color = AppColors.textPrimary),
        )
    }
}

/** Under the platform list: what logging in to a platform does. */
@Composable
fun PlatformDialogBottom() {
    Text(
        text = stringResource(R.string.login_or_manage_account_here),
        style = AppTypography.body().copy(color = AppColors.textSecondary()),
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 16.dp),
    )
}

/** Under the account form: which account the platform wants. */
@Composable
fun LoginFooter() {
    val loginViewModel: DeliveryLoginViewModel = viewModel()
    if (loginViewModel.selectedPlatform.value.isBlank()) return
    Text(
        text = stringResource(R.string.login_account_tips),
        style = AppTypography.body().copy(color = AppColors.textSecondary()),
        textAlign = TextAlign.Center,
        modifier = Modifier.padding(top = 12.dp),
    )
}
