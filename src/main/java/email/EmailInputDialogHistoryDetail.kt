package email

import androidx.compose.runtime.Composable

/**
 * The email input of an email receipt as the history detail calls it; the domain of [shopEmail]
 * is offered as a completion.
 */
@Composable
fun EmailInputDialog(
    email: String,
    shopEmail: String?,
    onEmailChange: (String) -> Unit,
    onSend: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val domains = listOfNotNull(shopEmail?.substringAfter('@', "")?.takeIf { it.isNotEmpty() }?.let { "@$it" })
    EmailInputDialog(
        isShow = true,
        email = email,
        domains = domains,
        onEmailChange = onEmailChange,
        onDone = onSend,
        onDismiss = onDismiss,
    )
}
