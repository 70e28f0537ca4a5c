/*
 * Draws a fixed-height warning strip at the top of the space it is given, bound to one Boolean
 * state that decides whether it is drawn and that its close icon clears. The first non-null of the
 * four state parameters is the one used, so callers can pass the flag under any of those names and
 * get the same behaviour. Nothing is drawn when no state is passed or the chosen one holds false.
 */
package topbar

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors
import theme.AppTypography

/**
 * A notice bar across the top of the screen, shown while its state holds true. Its close icon
 * sets the state to false and then calls onClose. The callers name the state positionally, isShow,
 * error or topBarState.
 */
@Composable
fun TopBar(
    state: MutableState<Boolean>? = null,
    isShow: MutableState<Boolean>? = null,
    error: MutableState<Boolean>? = null,
    topBarState: MutableState<Boolean>? = null,
    message: String? = null,
    onClose: () -> Unit = {},
) {
    // Precedence is state, isShow, error, topBarState: passing both isShow and error uses only
    // isShow, so error is neither read nor cleared here.
    val shown = state ?: isShow ?: error ?: topBarState ?: return
    // Reading value subscribes this composable to the state, so a later write of true recomposes
    // it and brings the bar back.
    if (!shown.value) return
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(AppColors.warningColor())
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.ic_tips_warn),
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
            // The weight gives the text all the width left after the two 20 dp icons and two 12 dp
            // gaps, which keeps the close icon at the right edge; a null message falls back to the
            // common notice string.
            Text(
                text = message ?: stringResource(R.string.common_notice),
                modifier = Modifier.weight(1f),
                style = AppTypography.body().copy(color = AppColors.onPrimary())
            )
            Image(
                painter = painterResource(R.drawable.ic_close_svg),
                contentDescription = null,
                modifier = Modifier
                    .size(20.dp)
                    .clickableNoIndication {
                        // Because this write comes first, an onClose that sets the state back to
                        // true wins and the bar stays shown.
                        shown.value = false
                        onClose()
                    }
            )
        }
    }
}
