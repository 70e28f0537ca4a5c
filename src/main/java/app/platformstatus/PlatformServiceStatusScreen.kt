/*
 * Shows a full-screen notice that a delivery platform's service is upgrading: a centred white card
 * on the app background with a warning icon, a title, a tip naming the platform and one confirm
 * button. The composable holds no state. Tapping the backdrop and pressing the button both call
 * the same onFinish callback, so the caller decides what finishing does, such as closing the
 * screen.
 */
package app.platformstatus

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonCombineButtons
import com.fensaren.module_delivery.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun PlatformServiceStatus(platform: String, onFinish: () -> Unit) {
    // The backdrop's click handler shows no ripple, so tapping outside the card dismisses the
    // notice without visual feedback.
    Box(
        Modifier
            .fillMaxSize()
            .background(AppColors2.background)
            .clickableNoIndication {
                onFinish()
            },
        contentAlignment = Alignment.Center
    ) {
        // The card keeps a fixed 396dp width on every screen size, and its height follows the
        // column inside it.
        Box(
            Modifier
                .width(396.dp)
                .background(Color.White, AppShapes.large),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(40.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A null content description marks the icon as decorative, so screen readers skip
                // it.
                Image(
                    painter = painterResource(R.drawable.ic_platform_service_status_warning),
                    null,
                    Modifier.size(48.dp)
                )
                Spacer(Modifier.height(8.dp))
                // The title's 24dp bottom padding, together with the 8dp spacer above, sets the
                // gaps between icon, title and tip.
                Text(
                    text = stringResource(R.string.system_is_upgrading),
                    Modifier
                        .fillMaxWidth()
                        .padding(bottom = 24.dp),
                    style = AppTypography.headline.copy(color = AppColors2.textPrimary),
                    textAlign = TextAlign.Center,
                )
                // Only the exact, case-sensitive value "shopeefood" shows Shopee; any other
                // platform, including an empty one, shows Veltalia.
                Text(
                    text = stringResource(
                        R.string.system_is_upgrading_tips,
                        if (platform == "shopeefood") "Shopee" else "Veltalia"
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 40.dp),
                    style = AppTypography.body.copy(color = AppColors2.textSecondary),
                    textAlign = TextAlign.Center,
                )
                // With the cancel button hidden, only the confirm button shows, and its click runs
                // the same onFinish as the backdrop.
                CommonCombineButtons(
                    showCancel = false,
                    confirmTextRes = R.string.got_it,
                ) { onFinish() }
            }
        }
    }
}
