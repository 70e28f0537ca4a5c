/*
 * Shows the delivery login screen: a full-screen backdrop that closes on tap, a platform picker
 * dialog when platforms are loaded, and a stacked account form, followed by a loading indicator.
 * Each composable calls viewModel() under the same owner, so they share one
 * DeliveryLoginViewModel; account state is read and changed through functions that take the
 * ViewModelStoreOwner and a key (platform or phone). On first composition the platform passed in
 * by the activity is applied. The page closes itself when nothing is left to show: no platform
 * list, no saved account, no login and no session.
 */
package delivery.login.ui

import account.getLoadState
import account.hasSession
import account.isLoggedIn
import account.isMultiAccountAllowed
import account.login
import account.setAccountEnabled
import account.setAccountState
import actions.AccountActionButtons
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.CommonCircleLoading
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.login.DeliveryLoginActivity
import com.fensaren.module_delivery.login.DeliveryLoginViewModel
import com.fensaren.module_delivery.login.ui.view.DeliveryLoginValidateView
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel
import dialog.VeltaLiaCommonDialogView
import loginview.LoginFooter
import loginview.LoginPlatformItem
import loginview.PlatformDialogBottom
import theme.AppColors
import theme.AppTypography

@Composable
fun DeliveryLoginPage(onFinish: () -> Unit) {
    // Both view models are scoped to the nearest ViewModelStoreOwner, so AccountLoginView and
    // LoginLoadingState receive these same instances.
    val loginViewModel: DeliveryLoginViewModel = viewModel()
    val accountViewModel: DeliveryAccountViewModel = viewModel()
    val viewModelStoreOwner = LocalViewModelStoreOwner.current
    // The cast requires this page to be hosted directly by DeliveryLoginActivity; any other
    // context throws ClassCastException.
    val activity = LocalContext.current as DeliveryLoginActivity
    
    // 主容器
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.pageBackground)
            .clickableNoIndication {
                onFinish() // 点击背景关闭
            },
        contentAlignment = Alignment.Center
    ) {
        
        // 如果平台已加载且有平台列表，显示登录对话框
        if (loginViewModel.isPlatformLoaded() && loginViewModel.platforms.isNotEmpty()) {
            // The dialog appears only when platforms are loaded and the list is non-empty; the
            // auto-close check below uses the negation of this same condition.
            VeltaLiaCommonDialogView(
                // 设置最大高度
                modifier = Modifier
                    .heightIn(max = 450.dp)
                    .verticalScroll(rememberScrollState()),
                onDismiss = onFinish,
            ) {
                // 对话框标题
                Text(
                    text = stringResource(id = R.string.login_platform_title),
                    style = AppTypography.bodyLarge.copy(color = AppColors.textPrimary),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, end = 20.dp, bottom = 24.dp),
                    textAlign = TextAlign.Center
                )

                // Platforms failing isMultiAccountAllowed are skipped, and a null owner skips all
                // of them, leaving just the title and PlatformDialogBottom.
                loginViewModel.platforms.forEach { platform ->
                    if (viewModelStoreOwner != null && isMultiAccountAllowed(viewModelStoreOwner, platform.platform)) {
                        // Picking a platform selects it in the view model and enables the account
                        // stored under that platform key.
                        LoginPlatformItem(platform) { model ->
                            loginViewModel.setPlatform(model.platform)
                            setAccountEnabled(viewModelStoreOwner, model.platform, true)
                        }

                        // 分隔线
                        CommonDivider()
                    }
                }

                PlatformDialogBottom()
            }
        }

        // 首次组合时使用 Activity 传入的平台
        val handled = remember { mutableStateOf(false) }
        // The flag is set before the work, so later recompositions skip this block; remember keeps
        // it only while the Box stays in composition.
        if (!handled.value) {
            handled.value = true

            // A blank activity platform leaves the platform list as loaded.
            if (activity.platform.isNotBlank()) {
                loginViewModel.setPlatform(activity.platform)
                if (viewModelStoreOwner != null) {
                    setAccountState(viewModelStoreOwner, activity.platform, true, true)
                }
                // Called after setPlatform, so the platform is already chosen when the list is
                // hidden.
                loginViewModel.setShowPlatformList(false)
            }
        }

        // 没有可选平台、账号未保存且当前账号未登录时关闭页面
        val noPlatformList = !(loginViewModel.isPlatformLoaded() && loginViewModel.platforms.isNotEmpty())
        // All four must be true to close. A null owner makes notLoggedIn and noSession false, so
        // the page never closes itself without an owner. Example: owner present, zero platforms,
        // account not saved, phone neither logged in nor in session gives true, true, true, true,
        // so the page closes.
        val accountNotSaved = accountViewModel.accountSaved.value.not()
        val notLoggedIn = viewModelStoreOwner != null
            && isLoggedIn(viewModelStoreOwner, loginViewModel.phone.value).not()
        val noSession = viewModelStoreOwner != null
            && hasSession(viewModelStoreOwner, loginViewModel.phone.value).not()
        if (noPlatformList && accountNotSaved && notLoggedIn && noSession) {
            // Inside LaunchedEffect(Unit), onFinish runs once while the condition holds, not on
            // every recomposition.
            LaunchedEffect(Unit) {
                onFinish()
            }
        }
        
        // The account form, its parts one under the other (laid over each other in the page, the
        // inputs covered the buttons); taps on it stay on it, only a tap beside it closes the page.
        Column(modifier = Modifier.clickableNoIndication {}, horizontalAlignment = Alignment.CenterHorizontally) {
            // The parts appear top to bottom in this order; only DishSettingSpacers receives
            // onFinish.
            DishSettingSpacers(onFinish)

            AmountInputDisplay()

            DeliveryLoginValidateView()

            LoginFooter()

            AccountLoginView()
        }
    }

    // Emitted after the Box rather than inside it, so where the spinner appears depends on the
    // caller's layout.
    LoginLoadingState()
}

/**
 * Shows the disable and login buttons only when the account for the current phone is logged in;
 * otherwise it shows nothing.
 */
@Composable
fun AccountLoginView() {
    val loginViewModel: DeliveryLoginViewModel = viewModel()
    val viewModelStoreOwner = LocalViewModelStoreOwner.current

    if (viewModelStoreOwner != null && isLoggedIn(viewModelStoreOwner, loginViewModel.phone.value)) {
        AccountActionButtons(
            onDisable = { setAccountEnabled(viewModelStoreOwner, loginViewModel.phone.value, false) },
            onLogin = {
                // 防止重复点击登录按钮
                if (!loginViewModel.isLoading()) {
                    // Password and verify code are read when the button is tapped, so the latest
                    // input is sent.
                    login(viewModelStoreOwner, loginViewModel.phone.value, loginViewModel.password(), loginViewModel.verifyCode())
                }
            },
        )
    }
}

@Composable
fun LoginLoadingState() {
    val loginViewModel: DeliveryLoginViewModel = viewModel()
    val viewModelStoreOwner = LocalViewModelStoreOwner.current

    // Without an owner the state is null, and neither branch below matches.
    val loadState = if (viewModelStoreOwner != null) {
        getLoadState(viewModelStoreOwner, loginViewModel.phone.value)
    } else {
        null
    }

    // 当前账号的加载状态
    if (loadState == LoadState.Loading) {
        // Only Loading and Completed are handled; any other state shows nothing.
        CommonCircleLoading()
    } else if (loadState == LoadState.Completed) {
        // This runs once each time the load state becomes Completed, not on every recomposition.
        LaunchedEffect(Unit) {
            loginViewModel.onLoginComplete()
        }
    }
}
