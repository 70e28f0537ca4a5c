package components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ext.clickableNoIndication

/** A button showing only [painter] (20 dp, centred) on [backgroundColor]; [modifier] sizes and shapes it. */
@Composable
fun ImageButton(
    backgroundColor: Color,
    modifier: Modifier = Modifier,
    painter: Painter,
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .background(backgroundColor)
            .clickableNoIndication { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Image(painter = painter, contentDescription = null, modifier = Modifier.size(20.dp))
    }
}
