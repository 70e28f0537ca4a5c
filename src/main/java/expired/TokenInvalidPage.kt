package expired

import androidx.compose.runtime.Composable

/**
 * The "login status has expired" page (login.expired.TokenInvalidPage) with its action named
 * [onLoginClick], as TokenInValidActivity calls it.
 */
@Composable
fun TokenInvalidPage(onLoginClick: () -> Unit) {
    login.expired.TokenInvalidPage(onClick = onLoginClick)
}
