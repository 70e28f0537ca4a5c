package com.fensaren.data.shop.repository

import android.content.Context
import app.api.pay.GhlPayApi
import app.api.shop.ShopApi
import app.log.LogUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.getCacheKeys
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class ShopRepository @Inject constructor(
  private val context: Context,
  private val cacheStore: ShopApi,
  private val dataStore: GhlPayApi
) {
  private companion object {
    const val getShopFullSettingErr = "Exception"
    const val retry_interval_millis = 200L
    const val shopFullTimeout = 10_000L
  }

  suspend fun getShopIdFromLocal(): String {
    var str =
      CacheStore.getString(context, "cur_shop_id", "")
    // 不应该为空，如果为空需要埋点确认

    if (str.isNullOrEmpty()) {
      LogUtils.writeLog(
        getShopFullSettingErr,
        mapOf(
          "func" to "getShopIdFromLocal",
          "callStack" to LogUtils.buildCallStack(),
        )
      )
    }
    // An empty string is returned, never null, after being reported.
    return str
  }

  suspend fun getShopInfoFromLocal(): ShopModelItem? {
    val key = "shop"
    val json = CacheStore.getString(context, key, "")
    var model: ShopModelItem? = if (StringUtils.isEmpty(json)) {
      // Only an empty value under a key that exists is reported; an absent key is silent here.
      if (getCacheKeys().contains(key)) {
        LogUtils.writeLog(
          getShopFullSettingErr,
          mapOf(
            "func" to "getModel",
            "key" to key,
            "stackTrace" to LogUtils.buildCallStack(),
          )
        )
      }
      null
    } else {
      try {
        GsonUtils.fromJson(json, ShopModelItem::class.java)
      } catch (e: Exception) {
        if (getCacheKeys().contains(key)) {
          LogUtils.writeLog(
            getShopFullSettingErr,
            mapOf(
              "func" to "getModel",
              "key" to key,
              "errName" to e.javaClass.simpleName,
              "errMsg" to e.message,
              "stackTrace" to LogUtils.buildCallStack(),
            )
          )
        }
        null
      }
    }

    // Any null result is reported immediately, so an empty or unparseable value under an existing
    // key produces two reports.
    if (model == null){
      LogUtils.writeLog(
        getShopFullSettingErr,
        mapOf(
          "func" to "getShopInfoFromLocal",
          "callStack" to LogUtils.buildCallStack(),
        ),
        force = true
      )
    }
    return model
  }

  suspend fun getShopFullSetting(shopId: String, useCache: Boolean): ShopFullSettingModel? =
    withTimeout(shopFullTimeout) {
      val settingFromLocal: ShopFullSettingModel? = getShopFullSettingFromLocal()
      // The local copy is returned only when it is non-null. A null local copy with useCache still
      // goes to the network.
      if ((useCache || shopId.isEmpty()) && settingFromLocal != null) {
        return@withTimeout settingFromLocal
      }
      if (shopId.isEmpty()) {
        LogUtils.writeLog(
          getShopFullSettingErr,
          mapOf(
            "func" to "getShopFullSetting",
            "msg" to "local data is null, shopId is empty",
            "settingFromLocal" to if(settingFromLocal == null) "null" else "nonNull",
            "useCache" to useCache,
            "stackTrace" to LogUtils.buildCallStack(),
          )
        )
        // settingFromLocal is always null here, because a non-null copy with an empty shopId was
        // returned above.
        return@withTimeout settingFromLocal
      }
      var retry = 0
      var resList: ShopFullSettingModel? = null
      // Each failed attempt is reported and followed by a 200 ms delay, the third included: three
      // failures cost about 600 ms of waiting plus three requests, then the local copy (possibly
      // null) is returned.
      while (null == getShopFullSettingFromNet(shopId).also {
          resList = it
        }) {
        LogUtils.writeLog(
          getShopFullSettingErr,
          mapOf(
            "func" to "getShopFullSetting",
            "msg" to "get ShopFullSetting failed! shopId = $shopId, useCache is $useCache",
            "settingFromLocal" to if(settingFromLocal != null) "nonNull" else "null",
            "retry" to retry + 1,
            "stackTrace" to LogUtils.buildCallStack(),
          )
        )
        delay(retry_interval_millis)
        retry++
        if (retry >= 3) {
          return@withTimeout settingFromLocal
        }
      }
      resList?.run {
        saveShopFullSetting(this)
      }
      return@withTimeout resList
    }

  suspend fun getShopFullSettingFromLocal(): ShopFullSettingModel? {
    val key = "shop_full_setting"
    val json = CacheStore.getString(context, key, "")
    if (StringUtils.isEmpty(json)) {
      if (getCacheKeys().contains(key)) {
        LogUtils.writeLog(
          getShopFullSettingErr,
          mapOf(
            "func" to "getModel",
            "key" to key,
            "stackTrace" to LogUtils.buildCallStack(),
          )
        )
      }
      return null
    }
    return try {
      GsonUtils.fromJson(json, ShopFullSettingModel::class.java)
    } catch (e: Exception) {
      if (getCacheKeys().contains(key)) {
        LogUtils.writeLog(
          getShopFullSettingErr,
          mapOf(
            "func" to "getModel",
            "key" to key,
            "errName" to e.javaClass.simpleName,
            "errMsg" to e.message,
            "stackTrace" to LogUtils.buildCallStack(),
          )
        )
      }
      null
    }
  }

  private suspend fun getShopFullSettingFromNet(shopId: String): ShopFullSettingModel? {
    if (shopId.isEmpty() || shopId.length <= 0) {
      LogUtils.writeLog(
        getShopFullSettingErr,
        mapOf(
          "msg" to "getShopFullSettingFromNet is false! shopId length is ${shopId.length}",
          "stackTrace" to LogUtils.buildCallStack(),
        )
      )
      return null
    }
    val callStack = LogUtils.buildCallStack()
    val res = withContext(Dispatchers.IO) {
      cacheStore.getShopFullSetting(shopId)
    }
    // A non-zero code gives null, which makes the caller retry.
    if (res.code != 0) {
      LogUtils.writeLog(
        getShopFullSettingErr,
        mapOf(
          "msg" to "getShopFullSettingFromNet failed! shopId = $shopId, errCode: ${res.code},errMsg：${res.msg}",
          "stackTrace" to LogUtils.buildCallStack(),
        )
      )
      return null
    }
    res.data?.run {
      saveShopFullSetting(this)
    } ?: LogUtils.writeLog(
      getShopFullSettingErr,
      mapOf(
        "msg" to "getShopFullSettingFromNet success! shopId = $shopId, but data is null",
        "stackTrace" to LogUtils.buildCallStack(),
      )
    )
    // A zero code with null data also returns null and triggers a retry.
    return res.data


  }

}
