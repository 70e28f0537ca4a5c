/*
 * Fills its space with a centred failure image and a message below it; a message from the caller
 * replaces the default network error tip.
 */
package status

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.R
import theme.AppColors
import theme.AppTypography

/** The page shown when a page's data failed to load: a failure image and the network error tip. */
@Composable
fun ErrorView(message: String? = null) {
    // The column fills the space it is given, and centring both ways puts the image and text in
    // the middle of it.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The image is decorative: its null contentDescription leaves it out for accessibility
        // services, and the text carries the meaning.
        Image(
            painter = painterResource(R.drawable.ic_common_failure),
            contentDescription = null,
            modifier = Modifier.size(120.dp)
        )
        // Only a null message falls back to the common network error string; an empty one is shown
        // as given. The side padding keeps long text away from the edges.
        Text(
            text = message ?: stringResource(R.string.common_network_error_tips),
            modifier = Modifier.padding(top = 16.dp, start = 24.dp, end = 24.dp),
            style = AppTypography.body().copy(color = AppColors.textSecondary()),
            textAlign = TextAlign.Center
        )
    }
}
