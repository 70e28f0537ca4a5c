/*
 * Shows a dialog holding a 480dp-wide white card with 16dp rounded corners, whose column the
 * caller fills.
 */
package dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/** The delivery login page's dialog: a white card with [content] stacked in it. */
@Composable
fun VeltaLiaCommonDialogView(
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    Dialog(onDismissRequest = onDismiss) {
        // The caller's modifier is chained after width, background and padding, so it adds to them
        // rather than replacing them.
        Column(
            modifier = Modifier
                .width(480.dp)
                .background(Color.White, RoundedCornerShape(16.dp))
                .padding(vertical = 24.dp)
                .then(modifier),
            content = content,
        )
    }
}
