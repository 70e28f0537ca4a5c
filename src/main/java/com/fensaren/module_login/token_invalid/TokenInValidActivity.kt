/*
 * Hosts the TokenInvalidPage Compose screen under an ARouter path. Its login click starts a
 * coroutine on the activity's lifecycle scope that calls clearUserInfo on the Hilt-provided
 * LoginViewModel and then opens login.
 */
package com.fensaren.module_login.token_invalid

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_login.LoginViewModel
import dagger.hilt.android.AndroidEntryPoint
import expired.TokenInvalidPage
import kotlinx.coroutines.launch
import login.nav.LoginNavigator

@Route(path = "/module_login/token_invalid")
@AndroidEntryPoint
class TokenInValidActivity : Hilt_TokenInValidActivity() {

    /**
     * viewModels() scopes the instance to this activity, so it persists across configuration
     * changes.
     */
    private val viewModel: LoginViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            TokenInvalidPage(
                onLoginClick = {
                    lifecycleScope.launch {
                        // Both steps share one coroutine, so navigation starts only after
                        // clearUserInfo returns.
                        getLoginViewModel().clearUserInfo()
                        LoginNavigator.navigateToLogin(true)
                    }
                }
            )
        }
    }

    fun getLoginViewModel(): LoginViewModel = viewModel
}
