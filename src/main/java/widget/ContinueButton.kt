package widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.screen2.ContinueButton

/** The customer display's wide action button ([ContinueButton]) with [text] on it. */
@Composable
fun continueButton(modifier: Modifier = Modifier, text: String, onClick: () -> Unit) =
    ContinueButton(modifier = modifier, content = text, onClick = onClick)
