/*
 * Drives a ShopeeFood merchant login for a Compose screen. The steps are a password login, an
 * optional SMS code step, a cookie exchange, store selection and a merchant-info fetch. That last
 * fetch saves identifiers through ShopeeLocalStore and marks AccountManager as logged in. The
 * normal path runs login → requestUserInfo → requestCookie → requestHtml → checkStoreCount →
 * getShopInfo. When the user-info call returns the code branch, the path instead goes through
 * sendValidateCode and loginWithValidateCode → startValidateLogin before rejoining at
 * requestCookie. Each step updates the Compose mutableState fields that the UI reads through the
 * getters, above all the load state.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.module_common.ext.request
import com.fensaren.module_common.ext.safeRequest
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.shopee_food.login.model.LoginSuccessModel
import com.fensaren.module_delivery.shopee_food.login.model.LoginUserNonceModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeMerchantInfoModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeePhoneModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeShopModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeValidateModel
import com.fensaren.module_delivery.shopee_food.login.model.Store
import com.fensaren.module_delivery.shopee_food.repository.ShopeeFoodRepository
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.ext.requestShopee
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.ToastUtils
import shopee.ShopeeConstant
import shopee.ShopeeLocalStore
import account.AccountManager

/**
 * shopeeFoodRepository makes every platform call, and deliveryRepository is used only to report
 * the merchant once shop info arrives.
 */
class ShopeeLoginViewModel(
    internal val shopeeFoodRepository: ShopeeFoodRepository,
    internal val deliveryRepository: DeliveryRepository,
) : ViewModel() {
    /**
     * Starts at NoLoading and becomes Loading in login, loginWithValidateCode and selectStore; the
     * early returns in requestCookie leave it unchanged.
     */
    private val _loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    private val _isAccountBound = mutableStateOf(false)
    private val _isSmsEnabled = mutableStateOf(false)
    private val _isValidateFailed = mutableStateOf(false)
    private val _isStoreSelectionNeeded = mutableStateOf(false)
    private val _storeCount = mutableStateOf(0)
    /**
     * Stays null until checkStoreCount gets a store list, and is rebuilt as a fresh copy on each
     * such response.
     */
    private var _storeList: MutableList<Store>? = null
    /**
     * Holds the store id from the latest merchant info, kept as a string.
     */
    private var _storeId: String = ""
    /**
     * Set only in requestUserInfo's SMS branch; while it is null, requestPhone does nothing.
     */
    private var _nonceModel : LoginUserNonceModel? = null


    /**
     * Saves the chosen id as an Int, then resumes the chain at getShopInfo, which on success saves
     * the store id again from the response.
     */
    fun selectStore(storeId: Long) {
        viewModelScope.launch {
            setLoadState(LoadState.Loading)
            ShopeeLocalStore.saveStoreId(storeId.toInt())
            getShopInfo()
        }
    }

    /**
     * Runs on IO without waiting and ignores the delivery login result, so getShopInfo carries on
     * whatever it returns.
     */
    fun sendMerchantInfo(merchantId : String, merchantName: String){
        viewModelScope.launch(Dispatchers.IO) {
            deliveryRepository.login(Platform.shopeefood,merchantId,merchantName)
        }
    }

    /**
     * The caller passes the nonce model, such as the one kept by requestUserInfo; the outcome only
     * moves the load state to Completed or Error.
     */
    suspend fun sendValidateCode(opcode: Int, loginUserNonceModel: LoginUserNonceModel) {
        withContext(Dispatchers.IO) {
            request<ShopeeBaseModel<ShopeePhoneModel>> {
                shopeeFoodRepository.sendValidate(opcode, loginUserNonceModel)
            }.run {
                if (success()) {
                    setLoadState(LoadState.Completed)
                } else {
                    setLoadState(LoadState.Error)
                }
            }
        }
    }

    fun setLoadState(loadState: LoadState) {
        _loadState.value = loadState
    }

    fun setStoreCount(storeCount: Int) {
        _storeCount.value = storeCount
    }

    fun setAccountBound(isAccountBound: Boolean) {
        _isAccountBound.value = isAccountBound
    }

    fun setStoreSelectionNeeded(isStoreSelectionNeeded: Boolean) {
        _isStoreSelectionNeeded.value = isStoreSelectionNeeded
    }

    fun setValidateFailed(isValidateFailed: Boolean) {
        _isValidateFailed.value = isValidateFailed
    }

    fun setSmsEnabled(isSmsEnabled: Boolean) {
        _isSmsEnabled.value = isSmsEnabled
    }

    /**
     * A successful validation yields a nonce that goes to requestCookie, the same as in the
     * password path. Any failure shows a toast and sets Error, and code 48401004 picks the
     * incorrect-password message instead of the generic one.
     */
    suspend fun startValidateLogin(otpToken: String) {
        withContext(Dispatchers.IO) {
            request<ShopeeBaseModel<LoginUserNonceModel>> {
                shopeeFoodRepository.validateLogin(otpToken)
            }.run {
                if (success()) {
                    val nonce = data!!.nonce
                    requestCookie(nonce)
                } else {
                    when (error) {
                        48401004 -> {
                            ToastUtils.showToast(R.string.login_incorrect_account_password)
                            setLoadState(LoadState.Error)
                        }

                        else -> {
                            ToastUtils.showToast(R.string.account_unavailable)
                            setLoadState(LoadState.Error)
                        }
                    }
                }
            }
        }
    }

    /**
     * Decides whether the user must pick a store. For example, three stores in the list turn on
     * store selection and stop here. One store saves store_list[0]'s id and calls getShopInfo. An
     * empty or null list saves nothing and still calls getShopInfo.
     */
    suspend fun checkStoreCount(){
        requestShopee<ShopeeBaseModel<ShopeeShopModel>> {
            shopeeFoodRepository.fetchShops()
        }.run{
            if (success()) {
                val shopModel = data
                if (shopModel != null) {
                    // 获取返回的店铺列表
                    val storeList = shopModel.store_list
                    if (storeList != null) {
                        // 保存返回的店铺列表
                        _storeList = mutableListOf()
                        _storeList!!.addAll(storeList)
                        // 如果店铺数量大于等于2，需要选择店铺
                        if (_storeList!!.size >= 2) {
                            // 禁用loading状态
                            setLoadState(LoadState.NoLoading)
                            // 启用店铺选择功能
                            setStoreSelectionNeeded(true)
                        } else {
                            if (storeList.isNotEmpty()) {
                                // 如果列表不为空，保存第一个店铺的ID
                                ShopeeLocalStore.saveStoreId(storeList[0].store_id.toInt())
                            }
                        }
                    }
                }
            } else {
                // 处理请求失败的情况
                setLoadState(LoadState.Error)
                // On failure, the stored Shopee data is cleared and the account is marked logged
                // out before returning, so getShopInfo is never reached.
                ShopeeLocalStore.clear2()
                AccountManager.markLoggedOut()
                return
            }

            // The flag is true when two or more stores came back; the chain then waits for the UI
            // to call selectStore.
            if (_isStoreSelectionNeeded.value) {
                return
            }
            getShopInfo()
        }
    }

    /**
     * Restarts from the store check and skips every login step.
     */
    fun refresh(){
        viewModelScope.launch {
            checkStoreCount()
        }
    }

    fun getLoadState(): LoadState{
        return _loadState.value
    }


    fun getStoreCount(): Int{
        return _storeCount.value
    }


    /**
     * Fetches merchant info and turns a valid response into a finished login. The store is
     * reported through sendMerchantInfo, the SMS and selection flags are cleared, the account is
     * marked logged in with Completed, and the merchant id, store id and store name are saved. A
     * failed response goes to logFailed.
     */
    suspend fun getShopInfo() {
        requestShopee<ShopeeBaseModel<ShopeeMerchantInfoModel>> {
            shopeeFoodRepository.fetchMerchantInfo()
        }.also { shopeeBaseModel ->
            if (shopeeBaseModel.success()) {
                shopeeBaseModel.data?.let { shopInfo ->
                    _storeId = shopInfo.store_detail.store_id.toString()
                    // A store id of 0 counts as a failed login and gets the same cleanup as a
                    // failed store fetch.
                    if (shopInfo.store_detail.store_id == 0) {
                        setLoadState(LoadState.Error)
                        ShopeeLocalStore.clear2()
                        AccountManager.markLoggedOut()
                        return@also
                    }
                    sendMerchantInfo(shopInfo.store_detail.store_id.toString(),shopInfo.store_detail.basic_info.store_name)
                    setAccountBound(false)
                    setSmsEnabled(false)
                    setStoreSelectionNeeded(false)
                    AccountManager.markLoggedIn()
                    setLoadState(LoadState.Completed)
                    ShopeeLocalStore.saveMerchantId(shopInfo.merchant_detail.merchant_id)
                    ShopeeLocalStore.saveStoreId(shopInfo.store_detail.store_id)
                    ShopeeLocalStore.saveMerchantName(shopInfo.store_detail.basic_info.store_name)
                }
            }else{
                logFailed()
            }
        }
    }

    fun isAccountBound(): Boolean{
        return _isAccountBound.value
    }


    fun isSmsEnabled(): Boolean{
        return _isSmsEnabled.value
    }


    fun isValidateFailed(): Boolean{
        return _isValidateFailed.value
    }


    fun isStoreSelectionNeeded(): Boolean{
        return _isStoreSelectionNeeded.value
    }

    fun getStoreList(): List<Store>?{
        return _storeList
    }

    fun getNonceModel(): LoginUserNonceModel?{
        return _nonceModel
    }


    /**
     * Does the same cleanup as the failure branches in checkStoreCount and getShopInfo, but in its
     * own coroutine, so it returns before the state changes.
     */
    fun logFailed(){
        viewModelScope.launch {
            AccountManager.markLoggedOut()
            setLoadState(LoadState.Error)
            ShopeeLocalStore.clear2()
        }
    }

    /**
     * On success the account and password are saved before the user-info step. If data is null,
     * nothing else runs and the load state stays Loading.
     */
    fun login(account: String, password: String) {
        viewModelScope.launch {
            setLoadState(LoadState.Loading)
            request<BaseModel<LoginSuccessModel>> {
                shopeeFoodRepository.login(account, password)
            }.run {
                if (success()) {
                    ShopeeLocalStore.saveAccount(account)
                    ShopeeLocalStore.savePassword(password)
                    val loginSuccessModel = data
                    loginSuccessModel?.let { requestUserInfo(it) }
                    return@run
                }
                setLoadState(LoadState.Error)
            }
        }
    }

    // 定义一个名为loginWithValidateCode的函数，它接收一个validateCode参数
    fun loginWithValidateCode(validateCode: String) {
        // 将加载状态设置为Loading
        setLoadState(LoadState.Loading)
        // 启动一个协程作用域
        viewModelScope.launch {
            // If validation succeeds but the model or its otp_token is null, nothing further
            // happens and the state stays Loading.
            request<ShopeeBaseModel<ShopeeValidateModel>> {
                // 调用shopeeFoodRepository的validateCode方法，将validateCode作为参数传入
                shopeeFoodRepository.validateCode(validateCode)
            }.run {
                // 如果验证成功，则使用otp_token开始验证登录
                if (success()) {
                    val model = data
                    if (model != null) {
                        val otpToken = model.otp_token
                        if (otpToken != null) {
                            startValidateLogin(otpToken)
                        }
                    }
                } else {
                    // 如果验证失败，将加载状态设置为Error
                    setLoadState(LoadState.Error)
                    // 将验证状态设置为失败
                    setValidateFailed(true)
                }
            }
        }
    }


    /**
     * Marks the account logged out before the server logout call. It clears local data afterward
     * without checking the response.
     */
    fun logout() {
        viewModelScope.launch {
            AccountManager.markLoggedOut()
            requestShopee<ShopeeBaseModel<Any>> {
                shopeeFoodRepository.logout()
            }
            ShopeeLocalStore.clear2()
        }
    }


    // 定义一个名为requestCookie的非公开函数，它接收一个nonce参数
    private suspend fun requestCookie(nonce: String) {
        // The sid comes from the stored cookie under the client id key; an empty nonce or sid
        // returns before any request is made.
        val sid = ShopeeLocalStore.getCookieValue(ShopeeConstant.clientIdKey())
        if (nonce.isEmpty()) return
        // 检查 SID 和 nonce 是否为空
        if (sid.isNullOrEmpty()) return

        val result = safeRequest {
            // 发送网络请求获取 Cookie
            ApiResult.Success(shopeeFoodRepository.requestCookie(sid, nonce))
        }
        // The code treats a 302 reported as an error as progress and continues with requestHtml.
        // Any other error returns without touching the load state. A response that is not an error
        // is handled as failure below.
        if (result is ApiResult.Error) {
            // 返回302时继续请求页面
            if (result.errorCode == 302) {
                requestHtml()
            }
            return
        }
        // 请求未被重定向时，显示 Toast 提示用户，并更新 UI
        ToastUtils.showToast(R.string.account_unavailable)
        setLoadState(LoadState.Error)
    }

    /**
     * Saves the page's parsed data as user info, then runs checkStoreCount inside the same
     * safeRequest block. Null data shows a toast, sets Error and returns before the store check.
     */
    private suspend fun requestHtml() {
        safeRequest {
            val baseModel = shopeeFoodRepository.requestHtml()
            val userModel = baseModel.data
            if (userModel != null) {
                ShopeeLocalStore.saveUserInfo(userModel)
            }else{
                ToastUtils.showToast(R.string.account_unavailable)
                setLoadState(LoadState.Error)
                return@safeRequest ApiResult.Success(baseModel)
            }
            checkStoreCount()
            ApiResult.Success(baseModel)
        }
    }


    /**
     * Sends only when a nonce model was kept; the result is discarded and no state changes.
     */
    fun requestPhone() {
        val nonceModel1 = _nonceModel
        if (nonceModel1 != null) {
            viewModelScope.launch {
                withContext(Dispatchers.IO) {
                    shopeeFoodRepository.requestPhone(nonceModel1)
                }
            }
        }
    }

    /**
     * Exchanges the password-login result for a nonce. Success passes the nonce to requestCookie,
     * and each error code picks the next screen state.
     */
    private suspend fun requestUserInfo(loginModel: LoginSuccessModel) {
        request<ShopeeBaseModel<LoginUserNonceModel>> {
            shopeeFoodRepository.requestUserInfo(loginModel)
        }.also { shopeeBaseModel ->
            if (shopeeBaseModel.success()) {
                requestCookie(shopeeBaseModel.data!!.nonce)
            } else {
                when (shopeeBaseModel.error) {
                    // 账号密码错误
                    48401004 -> {
                        ToastUtils.showToast(R.string.login_incorrect_account_password)
                        setLoadState(LoadState.Error)
                    }
                    //请求验证码
                    48401102 -> {
                        // Keeps the response data for requestPhone and sendValidateCode and turns
                        // on SMS mode without changing the load state.
                        _nonceModel = shopeeBaseModel.data
                        setSmsEnabled(true)
                    }
                    else -> {
                        ToastUtils.showToast(R.string.account_unavailable)
                        setLoadState(LoadState.Error)
                    }
                }
            }
        }
    }
}
