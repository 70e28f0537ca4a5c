/*
 * Lays its content out in one Column. The padding goes inside the caller's modifier, and
 * titleBottom is the gap spacedBy puts between each pair of neighbouring children, with none
 * before the first child or after the last.
 */
package widget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A padded column of rows, [titleBottom] apart (e.g. an extra option's values). */
@Composable
fun Container(
    modifier: Modifier = Modifier,
    titleBottom: Dp = 0.dp,
    padding: Dp = 0.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // With both defaults at 0 dp, this is a plain Column using the given modifier.
    Column(modifier = modifier.padding(padding), verticalArrangement = Arrangement.spacedBy(titleBottom), content = content)
}
