/*
 * Drives the account login screen and the PIN lock screen. It keeps Compose state for the inputs,
 * loading, errors and the PIN pad, and it reports each outcome to the UI as an EventModel key in
 * events. Account login (loginWithAccount) and PIN login (loginWithPin) both call the repository,
 * then go to loginSuccess on success or to loginFailed on failure. initQuicklySwitchMode loads the
 * saved PIN shop info and copies whether PIN login is enabled into ShopSettingsStore and
 * HomeNavigationHelper, and setPinLoginEnable keeps those copies in step. initPage and
 * reloadConfigManually set HomeNavigationHelper.callerIdFlag before an automatic login, and
 * initQuicklySwitchMode uses it once to turn on the PIN switch and run its lock callback.
 */
package com.fensaren.module_login

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import app.datacache.DataCacheUtil
import app.delivery.navigation.DeliveryDataSource
import app.log.LogUtils
import app.login.util.LoginUtils
import app.navigation.bar.HomeNavigationHelper
import app.shift.ShopSettingsStore
import app.util.DateFormatter
import app.util.FlavorUtil
import com.fensaren.data.login.exception.AccountNotExistException
import com.fensaren.data.login.exception.LoginIncorrectAccountException
import com.fensaren.data.login.exception.LoginOperationTooFrequentException
import com.fensaren.data.login.exception.LoginUnavailableAccountException
import com.fensaren.data.login.exception.LoginWithStoreNoPosException
import com.fensaren.data.login.exception.LoginWrongCountryException
import com.fensaren.data.login.exception.PinCodeInvalidException
import com.fensaren.data.login.exception.PinLoginNotSupportException
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.model.PinLoginShopInfoModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.UserInfo
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.AppDatabase
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.project_common.net.AuthManager
import com.fensaren.project_common.net.CommonException
import com.fensaren.project_common.net.NetClient
import analytics.AnalyticsTracker
import com.fensaren.module_common.ext.toBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import login.nav.LoginNavigator
import com.fensaren.module_login.ui.view.ClearPinDigitsAction
import com.fensaren.module_login.ui.view.DismissLoadingAction
import com.fensaren.module_login.ui.view.HideLoadingAction
import com.fensaren.module_login.ui.view.ResetPinLoginAction
import com.fensaren.module_login.ui.view.ShowLoadingAction
import com.fensaren.module_login.ui.view.ShowPinErrorAction
import login.LoginService
import app.event.EventBusHolder

/**
 * Also acts as a lifecycle observer so that onResume can refresh the shop name. context is used
 * for saving and logging out users and for locating the database file.
 */
class LoginViewModel(
    val context: Context,
    private val repository: LoginRepository,
    private val deliveryService: DeliveryDataSource,
    private val loginService: LoginService,
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * Only resetStage changes this in this class, and it sets it back to 0.
     */
    var stage = mutableStateOf(0)
    /**
     * Each login path overwrites this with an EventModel key, and loginFailed then reads the key
     * back so it can track it.
     */
    val events = MutableStateFlow<EventModel?>(null)

    // 账号密码
    val account = mutableStateOf("")
    /**
     * Holds the account-login password, not the PIN pad digits. initPage and reloadConfigManually
     * fill it from the saved last-login password.
     */
    val pin = mutableStateOf("")
    val secret = mutableStateOf("")

    /**
     * Set to Loading when account login starts and to Error in loginFailed. Set to Completed when
     * the user lacks permission or after shop info loads.
     */
    val loadState = mutableStateOf(LoadState.NoLoading)
    val noPermission = mutableStateOf(false)
    /**
     * validateInputs sets this, and pinError below, to whether the matching field is empty.
     */
    val accountError = mutableStateOf(false)
    val pinError = mutableStateOf(false)

    // PIN码
    val loginMethod = mutableStateOf("login_method_account")

    // PIN码登录
    val pinShopInfo = mutableStateOf<PinLoginShopInfoModel?>(null)
    /**
     * Holds at most 4 digits. The fourth digit starts loginWithPin, and the list is cleared after
     * every PIN attempt.
     */
    val pinDigits = mutableStateListOf<String>()
    val pinEntered = mutableStateOf(false)

    /**
     * setPinLoginEnable and initQuicklySwitchMode copy this to ShopSettingsStore.loadingState and
     * HomeNavigationHelper.featureDFlow, and updateLoginMethod reads it.
     */
    val pinLoginEnabled = mutableStateOf(false)
    val quickSwitch = mutableStateOf(false)

    /**
     * Forced to false whenever PIN login is disabled. setPinSwitchEnabled copies it to
     * ShopSettingsStore.syncing.
     */
    val pinSwitchEnabled = mutableStateOf(false)

    val pinLoginVisible = mutableStateOf(false)

    /**
     * Filled in onResume from the locally stored shop logo value.
     */
    val shopName = mutableStateOf("")
    val customText = mutableStateOf("")

    /**
     * Sends events only while ShopSettingsStore.loadingState is true. That flag mirrors whether
     * PIN login is enabled, so nothing is tracked while PIN login is off.
     */
    private suspend fun trackEvent(event: String) {
        if (ShopSettingsStore.loadingState.value) {
            EventBusHolder.trackEvent(event)
        }
    }

    fun resetStage() {
        stage.value = 0
    }

    /**
     * Restores the last account. If a saved password exists, it flags callerIdFlag and logs in
     * automatically. With an empty saved password, only the account field is filled.
     */
    fun initPage() {
        viewModelScope.launch {
            account.value = userRepository.getLastLoginAccount()
            val password = userRepository.getLastLoginPassword()
            if (password.isNotEmpty()) {
                HomeNavigationHelper.callerIdFlag = true
                pin.value = password
                loginWithAccount()
            }
        }
    }

    /**
     * Timestamps of recent clicks, used by setMultiClickListener.
     */
    private val clickTimes = mutableListOf<Long>()

    /**
     * Prunes timestamps older than the window and fires when enough remain. With the defaults,
     * clicks at 0, 200, 400, 600 and 800 ms all survive at 800 (the cutoff is -200), so the count
     * reaches 5. The list is then cleared and the action runs in an IO coroutine, not on the
     * caller's thread.
     */
    fun setMultiClickListener(
        clickCount: Int = 5,
        windowMillis: Long = 1000L,
        action: () -> Unit
    ) {
        val now = System.currentTimeMillis()
        clickTimes.add(now)

        // 移除窗口之前的事件
        clickTimes.removeAll { it < now - windowMillis }

        if (clickTimes.size >= clickCount) {
            clickTimes.clear()
            viewModelScope.launch(Dispatchers.IO) {
                action.invoke()
            }
        }
    }

    /**
     * Runs two independent coroutines. The first syncs the PIN settings, and the second loads the
     * organisation's custom text.
     */
    fun initQuicklySwitchMode(onLock: () -> Unit) {
        viewModelScope.launch {
            pinShopInfo.value = shopRepository.getPinLoginShopInfo()

            pinLoginEnabled.value = pinShopInfo.value?.enable.toBoolean()
            ShopSettingsStore.loadingState.value = pinLoginEnabled.value
            HomeNavigationHelper.featureDFlow.value = pinLoginEnabled.value

            // Set only before an automatic login from a saved password. The flag is cleared after
            // use, so the switch, the one-time toast and onLock run once per such login.
            if (HomeNavigationHelper.callerIdFlag) {
                setPinSwitchEnabled(enabled = true)

                val isShowToast = ToastHelper.readShowReloadToast()
                if (isShowToast) {
                    // reloadConfigManually saves the toast flag. Resetting it here keeps the toast
                    // from showing again.
                    ToastHelper.showSuccess(R.string.login_settings_updated)
                    ToastHelper.saveShowReloadToast(false)
                }

                onLock.invoke()

                HomeNavigationHelper.callerIdFlag = false
            }

            // With no saved shop id, the server sync is skipped and the locally stored enable flag
            // stands.
            if (pinShopInfo.value?.shopId.isNullOrBlank()) return@launch
            // 同步-开关
            val shopId = ShopUtil.getShopId2(shopRepository)
            val loginSettingResult = ShopUtil.getPinSupportSetting(shopId, shopRepository)
            // A null result leaves the local setting unchanged.
            loginSettingResult?.let {
                setPinLoginEnable(loginSettingResult.is_support)
                updateLoginMethod()
            }
        }

        // Launched separately, so the custom text loads even when the coroutine above returns
        // early.
        viewModelScope.launch {
            ShopUtil.getShopOrgSetting(shopRepository)?.let {
                customText.value = it.custom_text ?: ""
            }
        }
    }

    /**
     * Input past 4 digits is ignored. For example, "1", "2", "3", "4" triggers loginWithPin with
     * the code "1234".
     */
    fun addPinDigit(code: String) {
        if (pinDigits.size < 4) {
            pinDigits.add(code)

            if (pinDigits.size == 4) {
                loginWithPin()
            }
        }
    }

    /**
     * Sets Error at once, then maps the exception to an event key inside a coroutine, because the
     * PIN branches call suspend repository functions.
     */
    private fun loginFailed(throwable: Throwable) {
        loadState.value = LoadState.Error
        viewModelScope.launch {
            when (throwable) {
                is AccountNotExistException -> {
                    events.value = EventModel("account_not_exist")
                }
                is LoginIncorrectAccountException,
                is LoginWrongCountryException -> {
                    events.value = EventModel("incorrect_account")
                }
                is LoginUnavailableAccountException -> {
                    events.value = EventModel("account_unavailable")
                }
                is LoginWithStoreNoPosException -> {
                    events.value = EventModel("store_no_pos")
                }
                is LoginOperationTooFrequentException -> {
                    events.value = EventModel("operation_too_frequent")
                }
                // PIN码错误
                is PinCodeInvalidException -> {
                    // Increments the stored error count and returns the updated model. A count of
                    // 1 or 2 gives the plain invalid event, 3 and 4 give warnings, and 5 or more
                    // switches to account login and logs out.
                    val shopPinErrorModel = shopRepository.incrementPinLoginErrorTimes()

                    if (shopPinErrorModel.errorTimes >= 5) {
                        // 剩余0次，自动登出
                        loginMethod.value = "login_method_account"
                        logout()
                        events.value = EventModel("event_login_pin_auto_logout")
                    } else if (shopPinErrorModel.errorTimes == 3) {
                        // 剩余2次，登出提醒
                        events.value = EventModel("event_login_pin_will_logout1")
                    } else if (shopPinErrorModel.errorTimes == 4) {
                        // 剩余1次，登出提醒
                        events.value = EventModel("event_login_pin_will_logout2")
                    } else {
                        events.value = EventModel("event_login_pin_code_invalid")
                    }
                }
                // 关闭pin码登录
                is PinLoginNotSupportException -> {
                    events.value = EventModel("event_login_pin_code_invalid")
                    setPinLoginEnable(false)
                    updateLoginMethod()
                    shopRepository.removePinLoginErrorTimes()
                }
                else -> {
                    events.value = EventModel("event_login_net_error")
                }
            }

            // Tracks whichever key was just set, or an empty string if none.
            val value = events.value
            val event = value?.event ?: ""
            trackEvent(event)
        }
    }

    /**
     * Requires the "login" permission. The PIN-switch path saves the user and returns early. A
     * full login also stores the PIN shop info, the country and the time zone, then fetches the
     * shop data.
     */
    suspend fun loginSuccess(
        userInfo: UserInfo?,
        isSwitchPin: Boolean = false,
        isReloadConfig: Boolean = false
    ) {
        if (userInfo == null || hasLoginPermission(userInfo).not()) {
            noPermission.value = true
            loadState.value = LoadState.Completed
            trackEvent("user_no_permission")
            return
        }

        // Clears the previous session before the new user is saved.
        if (isSwitchPin) {
            loginService.clearSession(isSwitchPin)
        }

        LoginUtils.saveUser(context, userInfo)
        ShopSettingsStore.currentUser.value = userInfo.user

        // A successful login restarts the 5-strike PIN error count.
        shopRepository.removePinLoginErrorTimes()

        // PIN码快速切换时不再拉取店铺信息
        if (isSwitchPin) {
            // Keeps the saved password usable for later automatic logins.
            userRepository.extendLastLoginPasswordExpiration()
            viewModelScope.launch {
                ToastManager.eventFlow.emitWithDebugLog(
                    EventModel("main_event_pin_code_switch")
                )
            }

            // Returns without fetching shop info or changing loadState.
            EventBusHolder.postLoginEvent()

            return
        }

        // initQuicklySwitchMode reads this saved info on the next lock screen.
        shopRepository.savePinLoginShopInfo(
            PinLoginShopInfoModel(
                userInfo.user.shopId,
                userInfo.user.shopName,
                userInfo.shop_support_pin_code_login.toBoolean(),
            )
        )
        ShopUtil.pinLoginSupport = userInfo.shop_support_pin_code_login.toBoolean()

        // A null or empty country is logged with a call stack and replaced by "US".
        FlavorUtil.globalVersionCountryCode =
            userInfo.user.country?.takeIf { it.isNotEmpty() } ?: run {
                LogUtils.writeLog(
                    "Exception", mapOf(
                        "fun" to "loginSuccess",
                        "country" to userInfo.user.country,
                        "stackTrace" to LogUtils.buildCallStack()
                    )
                )
                "US"
            }

        val shopId = userInfo.user.shopId
        DateFormatter.syncTimeZone(shopRepository, shopId)

        // 拉店铺信息
        val shopResult = shopRepository.getShopInfo(shopId)

        // On success it saves the shop and fetches its settings, then completes. A config reload
        // resets auth and tracks analytics instead of emitting login_success.
        shopResult.onSuccess {
            shopRepository.saveShopItem(it)
            shopRepository.getShopSettingPad(shopId)
            shopRepository.getDeliverySettingPad(shopId)
            shopRepository.getShopSupplierManagePad(userInfo.user.supplierId)
            shopRepository.getShopFullSetting(shopId, false)

            loadState.value = LoadState.Completed

            if (isReloadConfig) {
                AuthManager.resetAuth()
                AnalyticsTracker.track(source = "login")
            } else {
                events.value = EventModel("login_success")
            }
        }

        // On failure, shows the exception's message as an info toast.
        shopResult.exceptionOrNull()?.let {
            val exception = it as CommonException
            ToastHelper.showInfoText(exception.msg.toString())
        }
    }

    /**
     * 账号和pin码登录
     */
    fun loginWithAccount(isReloadConfig: Boolean = false) {
        // validateInputs returns true when a field is empty, so true means stop here.
        val validate = validateInputs()
        if (validate) {
            return
        }

        viewModelScope.launch {
            loadState.value = LoadState.Loading
            // Refreshes the API host before the request is sent.
            NetClient.ApiHost.updateHost()

            val loginResult = repository.loginByAccount(
                account.value, pin.value, "tablet"
            )
            // Always saves the account. The password is saved only when the shop supports PIN
            // login, and it later drives automatic login. A null user goes to loginSuccess as
            // null, which sets noPermission.
            loginResult.onSuccess { userInfo ->
                if (userInfo != null) {
                    DataCacheUtil.clearCache()

                    userRepository.saveLastLoginAccount(account.value)
                    if (userInfo.shop_support_pin_code_login.toBoolean()) {
                        userRepository.saveLastLoginPassword(pin.value)
                    }

                    loginSuccess(userInfo, isReloadConfig = isReloadConfig)
                } else {
                    loginSuccess(null, isReloadConfig = isReloadConfig)
                }
            }
            loginResult.onFailure {
                loginFailed(it)
            }
        }
    }

    /**
     * pin码登录
     */
    fun loginWithPin() {
        viewModelScope.launch {
            NetClient.ApiHost.updateHost()

            // endAuth sits in finally, so it runs even when the request throws.
            AuthManager.beginAuth()

            try {
                val pinCode = pinDigits.joinToString("")
                // A missing shop id is sent as an empty string.
                val shopId = pinShopInfo.value?.shopId ?: ""
                val loginResult =
                    repository.loginByPin(
                        pinCode, shopId, "tablet"
                    )

                loginResult.onSuccess {
                    loginSuccess(it, isSwitchPin = true)
                }

                loginResult.onFailure {
                    loginFailed(it)
                }

            } finally {
                AuthManager.endAuth()
            }

            // Empties the pad for the next attempt, whatever the result.
            pinDigits.clear()
        }
    }

    /**
     * Clears the session first, then navigates to the login screen with true.
     */
    fun logout() {
        viewModelScope.launch {
            loginService.clearSession()

            LoginNavigator.navigateToLogin(true)
        }
    }

    /**
     * Does nothing when the pad is empty.
     */
    fun removeLastPinDigit() {
        if (pinDigits.isNotEmpty()) {
            pinDigits.removeLast()
        }
    }

    // The lock screen's names (QuicklySwitchPinLoginView) for the state above and the actions of
    // ui.view.

    val shopName2 get() = shopName

    val noPermissionState get() = noPermission

    /** The PIN pad's back key. */
    fun forgotPin() = removeLastPinDigit()

    /**
     * Each of these wrappers builds a ui.view action around this view model and invokes it at
     * once.
     */
    fun resetPinLogin() = ResetPinLoginAction(this).invoke()

    fun showPinError() = ShowPinErrorAction(this).invoke()

    /**
     * true maps to ShowLoadingAction and false to HideLoadingAction.
     */
    fun showLoading(show: Boolean) = if (show) ShowLoadingAction(this).invoke() else HideLoadingAction(this).invoke()

    fun hideLoading() = HideLoadingAction(this).invoke()

    fun dismissLoading() = DismissLoadingAction(this).invoke()

    /** A digit from the lock screen's PIN pad; [clear] says it completes the PIN. */
    fun pinDigitEntered(digit: String, clear: Boolean) = addPinDigit(digit)

    /** The lock screen pad's back key. */
    fun forgetPin() = removeLastPinDigit()

    fun clearPinDigits() = ClearPinDigitsAction(this).invoke()

    /**
     * Picks the PIN method only while PIN login is enabled.
     */
    private fun updateLoginMethod() {
        loginMethod.value = if (pinLoginEnabled.value) {
            "login_method_pin"
        } else {
            "login_method_account"
        }
    }

    /**
     * Works like initPage but reloads the config. loginWithAccount only launches a coroutine, so
     * the loading toast shows immediately. The saved flag makes initQuicklySwitchMode show the
     * "settings updated" toast later.
     */
    fun reloadConfigManually() {
        viewModelScope.launch {
            account.value = userRepository.getLastLoginAccount()
            val password = userRepository.getLastLoginPassword()
            if (password.isNotEmpty()) {
                HomeNavigationHelper.callerIdFlag = true
                pin.value = password
                loginWithAccount(isReloadConfig = true)

                ToastHelper.showLoading()
                ToastHelper.saveShowReloadToast(true)
            }
        }
    }

    /**
     * Persists the setting and then mirrors it to the three shared flags and the cached shop info.
     * Disabling PIN login also turns the switch off.
     */
    private suspend fun setPinLoginEnable(enable: Boolean) {
        shopRepository.setPinLoginEnable(enable)
        pinLoginEnabled.value = enable
        ShopSettingsStore.loadingState.value = pinLoginEnabled.value
        HomeNavigationHelper.featureDFlow.value = pinLoginEnabled.value

        pinShopInfo.value?.enable = enable

        if (enable.not()) {
            pinSwitchEnabled.value = false
        }
    }

    /**
     * Copies the value to ShopSettingsStore.syncing.
     */
    fun setPinSwitchEnabled(enabled: Boolean) {
        pinSwitchEnabled.value = enabled

        ShopSettingsStore.syncing = pinSwitchEnabled.value
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        viewModelScope.launch {
            shopRepository.getShopLogoLocal()?.let {
                shopName.value = it
            }
        }
    }

    /**
     * Returns true only if the permission list contains "login". A null user, a null list or a
     * missing entry gives false.
     */
    private fun hasLoginPermission(userInfo: UserInfo?): Boolean {
        if (userInfo == null) {
            return false
        }
        val lists = userInfo.user.permissions?.filter { it == "login" }
        return !lists.isNullOrEmpty()
    }

    /**
     * Deletes the database file on an IO coroutine, then calls AppDatabase.getInstance. The toast
     * is shown straight away, without waiting for the coroutine.
     */
    fun clearDatabase() {
        viewModelScope.launch(Dispatchers.IO) {
            LogUtils.writeLog(
                "Exception", mapOf(
                    "func" to "setMultiClickListener",
                    "message" to "delete database",
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
            val file = context.getDatabasePath("app_db.db")
            file.delete()
            AppDatabase.getInstance(context)
        }
        ToastHelper.showErrorText("cleared")
    }

    fun clearUserInfo() {
        viewModelScope.launch {
            // Passes false to logoutUser, together with the delivery data source.
            LoginUtils.logoutUser(context, deliveryService, false)
        }
    }

    /**
     * 验证账号和PIN码
     */
    fun validateInputs(): Boolean {
        // Sets both error flags and returns true if either field is empty.
        accountError.value = account.value.isEmpty()
        pinError.value = pin.value.isEmpty()
        return accountError.value || pinError.value
    }
}
