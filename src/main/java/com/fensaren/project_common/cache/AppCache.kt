/*
 * Declares the app's preferences DataStore and the string keys for entries shared across modules;
 * the list gathers those keys in one collection.
 */
package com.fensaren.project_common.cache

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The preferencesDataStore delegate keeps one instance for the "app_cache" file, so every Context
 * reaches the same store.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "app_cache")

/** The store module_common's AppCache reads and writes: the same "app_cache" store as CacheStore's. */
val Context.dataStore2: DataStore<Preferences> get() = dataStore

/**
 * 公共分区的存储key
 */
object CacheKeys {
    /**
     * These strings are the stored key names, so changing a value leaves data saved under the old
     * name unreachable.
     */
    const val pinLoginShopInfo = "pin_login_shop_info"

    const val user = "user"
    const val userId = "user_id"
    const val userCountry = "user_country"
    const val userToken = "user_token"
    const val shop = "shop"
    const val shopId = "shop_id"
    const val curShopId = "cur_shop_id"
    const val shopSetting = "shop_setting"
    const val attendanceSetting = "attendance_setting"
    const val shopFullSetting = "shop_full_setting"
    const val thirdPartyTerminalList = "third_party_terminal_list"
    const val shopPaymentTerminalConfigList = "shop_cache_key_payment_terminal_config"
    const val ISWARM = "is_warm"

}

/**
 * Holds all fourteen CacheKeys values; a key added to CacheKeys appears here only if it is also
 * listed.
 */
val list = listOf(
    CacheKeys.pinLoginShopInfo, CacheKeys.user, CacheKeys.userId, CacheKeys.userCountry, CacheKeys.userToken,
    CacheKeys.shop, CacheKeys.shopId, CacheKeys.curShopId, CacheKeys.shopSetting, CacheKeys.attendanceSetting,
    CacheKeys.shopFullSetting, CacheKeys.thirdPartyTerminalList, CacheKeys.shopPaymentTerminalConfigList,
    CacheKeys.ISWARM
)
