/*
 * Opens the login or token-invalid page through ArouterNavigator; the token-invalid page always
 * starts in a fresh task that clears existing activities, and the login page does so only when
 * clearTask is true.
 */
package login.nav

import android.content.Intent
import app.router.ArouterNavigator

object LoginNavigator {

    fun navigateToLogin(clearTask: Boolean = false) {
        val request = ArouterNavigator.build("/module_login/login_page")
        if (clearTask) {
            request.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        request.navigation()
    }

    fun navigateToTokenInvalid() {
        ArouterNavigator.build("/module_login/token_invalid")
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            .navigation()
    }
}
