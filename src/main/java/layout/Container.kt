package layout

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.accompanist.flowlayout.FlowRow

/** Tags laid out in wrapping rows: [contentSize] between tags, [verticalSpace] between rows. */
@Composable
fun Container(
    modifier: Modifier = Modifier,
    contentSize: Dp = 0.dp,
    verticalSpace: Dp = 0.dp,
    content: @Composable () -> Unit,
) {
    FlowRow(modifier = modifier, mainAxisSpacing = contentSize, crossAxisSpacing = verticalSpace, content = content)
}
