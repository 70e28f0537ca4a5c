/*
 * Loads the shop's delivery setting, keeps the list of supported platforms, and then builds one
 * merchant entry for each supported platform whose account is logged in. All results are held in
 * Compose state, so the UI recomposes when they change. getDeliverySetting runs inside
 * viewModelScope: it fetches the setting, replaces supportPlatforms, and only then calls
 * getSavedAccount, which reads that list. getPlatformName works on its own and blocks the calling
 * thread briefly to look up a merchant name.
 */
package com.fensaren.module_delivery.stores_status.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.accompanist.swiperefresh.SwipeRefreshState
import app.common.util.ShopUtil
import app.datacache.DataCacheUtil
import app.veltalia.VeltaLiaUserUtil
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.go_food.GoFoodRepository2
import com.fensaren.data.delivery.orderpin.model.SupportPlatform
import com.fensaren.data.delivery.orderpin.repository.DeliverySettingRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_delivery.stores_status.model.MerchantModel
import net.garvevia.ShopeeUserUtil
import account.AccountManager
import platform.PlatformAccountRules
import veltalia.VeltaLiaAccountState
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

class DeliveryAccountViewModel(
    private val shopRepository: ShopRepository,
    private val deliverySettingRepository: DeliverySettingRepository
) : ViewModel() {

    /**
     * Built again from an empty list on each getSavedAccount call, and in the order of
     * supportPlatforms. It holds at most one entry for each platform entry.
     */
    val merchants = mutableStateListOf<MerchantModel>()

    val isVeltaLiaEnabled = mutableStateOf(false)
    val isShopeeFoodEnabled = mutableStateOf(false)
    val isGoFoodEnabled = mutableStateOf(false)

    /**
     * accountSaved returns this same state object, so a write through either name is seen through
     * the other.
     */
    val isAccountSaved = mutableStateOf(false)
    /** Whether the account list (rather than the platform list) is shown on the login page. */
    val accountSaved: MutableState<Boolean>
        get() = isAccountSaved
    var selectedPlatform = ""
    var selectedMerchant : MerchantModel? = null

    /**
     * Cleared before it is refilled, so a refresh replaces the platforms instead of adding to
     * them. If support_platform is null, the list stays empty.
     */
    var supportPlatforms = mutableStateListOf<SupportPlatform>()

    /**
     * Starts as refreshing, so the indicator shows before the first fetch ends.
     */
    val loadingState = SwipeRefreshState(true)

    val settingLoadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    val accountLoadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    /**
     * Resolves the shop id and then fetches the setting. If the fetch returns null,
     * supportPlatforms and merchants keep their earlier contents, but the load still ends as
     * Completed with refreshing off.
     */
    fun getDeliverySetting(){
        viewModelScope.launch {
            loadingState.isRefreshing = true
            val shopId = ShopUtil.getShopId2(shopRepository)
            val result = DataCacheUtil.fetchDeliverySetting(deliverySettingRepository, shopId, true)
            settingLoadState.value = LoadState.NoLoading
            if (result != null) {
                loadingState.isRefreshing = false
                supportPlatforms.clear()
                result.support_platform?.let { supportPlatforms.addAll(it) }
                // Must run after supportPlatforms is refilled, because it loops over that list.
                // Calling it earlier would build the accounts from the old platform set.
                getSavedAccount()
                settingLoadState.value = LoadState.Completed
            }
            loadingState.isRefreshing = false
            settingLoadState.value = LoadState.Completed
        }
    }

    /**
     * Takes the same keys that getSavedAccount stores in MerchantModel.name, because an enum
     * constant's name is its identifier, for example "veltalia". Any other key gives "". A timeout
     * makes withTimeoutOrNull return null, which orEmpty turns into "".
     */
    fun getPlatformName(platform : String): String{
        // Blocks the caller for at most 20 ms and falls back to an empty name on timeout.
        return runBlocking {
            withTimeoutOrNull(20) {
                when (platform) {
                    "veltalia" -> {
                        VeltaLiaUserUtil.loadMerchantName()
                    }

                    "shopeefood" -> {
                        ShopeeUserUtil.getMerchantName()
                    }

                    Platform.gofood.name -> {
                        GoFoodRepository2.getMerchant()?.outlet_name ?: ""
                    }

                    else -> {
                        ""
                    }
                }
            }
        }.orEmpty()
    }

    /**
     * Clears merchants first, so calling this again does not add duplicates. A platform string
     * other than the three handled here adds no entry.
     */
    suspend fun getSavedAccount(){
        accountLoadState.value = LoadState.NoLoading
        merchants.clear()
        supportPlatforms.forEach {
            when(it.platform){
                "veltalia" -> {
                    // A null or blank token means logged out, so no VeltaLia entry is added.
                    val isLogin = !VeltaLiaUserUtil.getUserToken().isNullOrBlank()
                    if(isLogin){
                        val merchantId = VeltaLiaUserUtil.loadMerchantId()
                        val merchantName = VeltaLiaUserUtil.loadMerchantName()
                        merchants.add(
                            MerchantModel(
                                name = Platform.veltalia.name,
                                id = merchantId,
                                merchantName = merchantName,
                                imgUrl = it.platform_logo_url,
                                isAbnormal = it.is_platform_abnormal,
                                state = VeltaLiaAccountState.isEnabled()
                            )
                        )
                    }

                }

                "shopeefood" -> {
                    val shopeeePlatform = ShopeeUserUtil
                    // Counts as logged in only when the account is non-blank and the stored user
                    // info is non-null. For example, an account with null user info is left out.
                    val isLogin = !shopeeePlatform.getAccount().isNullOrBlank() && shopeeePlatform.readUserInfo() != null
                    if(isLogin){
                        val merchantId = shopeeePlatform.getStoreId().toString()
                        val merchantName = shopeeePlatform.getMerchantName()
                        merchants.add(
                            MerchantModel(
                                name = Platform.shopeefood.name,
                                id = merchantId,
                                merchantName = merchantName,
                                imgUrl = it.platform_logo_url,
                                isAbnormal = it.is_platform_abnormal,
                                state = AccountManager.isEnabled()
                            )
                        )
                    }
                }

                "gofood" -> {
                    // Login is judged by the loaded merchant id. An entry is added only if
                    // getMerchant also returns a merchant, and its id comes from getMerchantId.
                    val merchantId = GoFoodRepository2.loadMerchantId()
                    val isLogin =  merchantId.isNotBlank()
                    if(isLogin){
                        val merchant = GoFoodRepository2.getMerchant()
                        if (merchant != null) {
                            merchants.add(
                                MerchantModel(
                                    name = Platform.gofood.name,
                                    id = GoFoodRepository2.getMerchantId(),
                                    merchantName = merchant.outlet_name,
                                    imgUrl = it.platform_logo_url,
                                    isAbnormal = it.is_platform_abnormal,
                                    state = PlatformAccountRules.isEnabled(Platform.gofood)
                                )
                            )
                        }
                    }
                }
            }

        }
        // Set after the loop whether or not any entry was added, so Completed with an empty list
        // means no supported platform is logged in.
        accountLoadState.value = LoadState.Completed

    }

    /** Reloads the delivery setting (platforms) and the logged-in accounts. */
    fun loadDeliverySetting() = getDeliverySetting()
}
