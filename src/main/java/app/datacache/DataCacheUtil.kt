/*
 * Keeps shop settings in process-wide memory so screens can reuse them without fetching again.
 * Each fetch function follows the same path: with useCache set it returns the in-memory value when
 * present. Otherwise it asks the given repository, or for the auto batch and dish settings the
 * CacheStore on disk first, then stores the outcome in the matching field and returns that field.
 * A failed request is logged and leaves the previous value in place, so callers may receive stale
 * or null data. Lists are mutated in place, so the instances already returned to callers later
 * reflect refreshes and clearCache.
 */
package app.datacache

import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.delivery.PlatformRegistry
import app.log.AppLogger
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.data.crm.model.TopUpRuleModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.delivery.orderpin.model.DeliverySettingModel
import com.fensaren.data.delivery.orderpin.repository.DeliverySettingRepository
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.table.model.TableFilterGroupListItemModel
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.getCacheKeys
import com.fensaren.project_common.net.CommonApiException
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 该类用于：
 * 1. 缓存“不容易改变的数据”：一般会从网络上获取，拥有默认值/缺省值
 */
object DataCacheUtil {
    // -------------------次级cache-------------------
    var dishSetting: DishSettingModel? = null
    /**
     * Raw condition maps from the "auto_print_conditions" entry of the cloud printer response;
     * null means not loaded yet, or that the entry was absent or not a list.
     */
    var cloudAutoPrintConditions: List<Map<String, Any>>? = null
    /**
     * Filled only from CacheStore or with a default model, never from the network.
     */
    var autoBatchSettlement: AutoBatchSettlementSettingModel? = null

    // -------------------一级cache-------------------
    val topUpRules: SnapshotStateList<TopUpRuleModel> = mutableStateListOf()
    /**
     * Holds the delivery setting with support_platform already narrowed to the platforms that
     * PlatformRegistry reports.
     */
    var deliverySetting: DeliverySettingModel? = null

    // 分组列表
    var tableFilterGroups: SnapshotStateList<TableFilterGroupListItemModel> =
        mutableStateListOf()

    /**
     * Copy-on-write, so an iterator taken before a fetch clears and refills the list keeps seeing
     * the old contents.
     */
    var extraOptions: CopyOnWriteArrayList<ExtraModel> = CopyOnWriteArrayList()

    /**
     * Filled by fetchExtraNeedingList; an empty list means not loaded, so a cached call goes to
     * the network.
     */
    var extraNeeding: CopyOnWriteArrayList<ExtraModel> = CopyOnWriteArrayList()

    /**
     * Lists are cleared in place rather than reassigned, so references already handed out become
     * empty too. The next cached fetch of the extra and table lists then goes to the network,
     * because those lists are empty.
     */
    fun clearCache() {
        topUpRules.clear()
        deliverySetting = null
        tableFilterGroups.clear()
        extraOptions.clear()
        extraNeeding.clear()
        dishSetting = null
        cloudAutoPrintConditions = null
    }

    /** suspend fetch autoBatchSettlement（可选本地缓存优先，无缓存时写入默认值） */
    suspend fun fetchAutoBatchSettlement(
        useCache: Boolean = true
    ): AutoBatchSettlementSettingModel? {
        // Passing useCache = false skips memory and rereads CacheStore, replacing whatever value
        // was held.
        if (useCache && autoBatchSettlement != null) {
            return autoBatchSettlement
        } else {
            val key = "AutoBatchSettlementSettingForSale"
            // 2) 尝试本地缓存
            val cached = CacheStore.getString(Utils.getApp(), key, "")
            val local: AutoBatchSettlementSettingModel? =
                if (StringUtils.isEmpty(cached)) {
                    // Missing data is logged only when the key is listed in getCacheKeys().
                    if (getCacheKeys().contains(key)) {
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "stackTrace" to AppLogger.buildCallStack()
                        ).let { AppLogger.writeLog("Exception", it) }
                    }
                    null
                } else {
                    try {
                        // Unparseable JSON falls back to null, so the default below is used
                        // instead of the exception propagating.
                        GsonUtils.fromJson(cached, AutoBatchSettlementSettingModel::class.java)
                    } catch (e: Exception) {
                        if (getCacheKeys().contains(key)) {
                            mapOf(
                                "func" to "getModel",
                                "key" to key,
                                "errName" to e::class.java.simpleName,
                                "errMsg" to e.message,
                                "stackTrace" to AppLogger.buildCallStack()
                            ).let { AppLogger.writeLog("Exception", it) }
                        }
                        // shit data
                        null
                    }
                }
            autoBatchSettlement = local
            // When nothing usable was stored, a default model is created and written back so later
            // reads find it on disk. If the write fails, the default still lives in memory for
            // this process.
            if (null == autoBatchSettlement) {
                // 默认值
                autoBatchSettlement =
                    AutoBatchSettlementSettingModel()
                try {
                    val json = GsonUtils.toJson(autoBatchSettlement)
                    CacheStore.putString(Utils.getApp(), key, json)
                } catch (e: Exception) {
                    if (getCacheKeys().contains(key)) {
                        mapOf(
                            "func" to "saveModel",
                            "key" to key,
                            "errName" to e::class.java.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to AppLogger.buildCallStack()
                        ).let { AppLogger.writeLog("Exception", it) }
                    }
                }
            }
        }
        return autoBatchSettlement
    }

    suspend fun fetchCloudAutoPrintSetting(cloudPrinterRepository: CloudPrinterRepository, shopId: String, useCache: Boolean): List<Map<String, Any>>? {
        // A null field counts as not cached, so a cached call keeps going to the network until
        // some conditions are stored.
        return if (useCache && cloudAutoPrintConditions != null) {
            cloudAutoPrintConditions
        } else {
            val result = cloudPrinterRepository.getCloudAutoPrintSetting(shopId)
            if (result.isSuccess) {
                // The as? cast gives null when the entry is missing or is not a list, so a
                // successful response can also clear a previously held value.
                cloudAutoPrintConditions = result.getOrNull()?.get("auto_print_conditions") as? List<Map<String, Any>>
            }
            // On failure the field keeps its previous value and that value is returned; this log
            // line is the only signal.
            result.exceptionOrNull()
                ?.let {
                    Log.w("DEBUG.net_err", "getCloudAutoPrintSetting failed! or no auto printer here!")
                }
            cloudAutoPrintConditions
        }
    }

    suspend fun fetchDeliverySetting(
        deliverySettingRepository: DeliverySettingRepository,
        shopId: String,
        useCache: Boolean
    ): DeliverySettingModel? {
        return if (useCache && deliverySetting != null) {
            deliverySetting
        } else {
            val result = deliverySettingRepository.getDeliverySetting(shopId)
            if (result.isSuccess) {
                // A successful response carrying null data sets the field to null.
                deliverySetting = result.getOrNull()?.let {
                    it.copy(
                            support_platform = it.support_platform
                            ?.filter {
                                // For example, with entries for platforms A, B and C and a
                                // registry listing only A and C, the stored setting keeps A and C.
                                // A null list stays null.
                                PlatformRegistry.getPlatforms().contains(it.platform)
                            }
                    )
                }
            }
            result.exceptionOrNull()
                ?.let {
                    Log.w("DEBUG.net_err", "getDeliverySetting failed!")
                }
            // On failure this returns whatever was held before, which may be null.
            deliverySetting
        }
    }

    suspend fun fetchDishDisplaySetting(
        dishRepository: DishRepository,
        shopId: String,
        useCache: Boolean = true
    ): DishSettingModel? {
        val key = "preference_key_dishes_filter_status"
        // useCache = false always calls the network and, on success, overwrites both memory and
        // the CacheStore entry under key.
        return if (!useCache) {
            val result = dishRepository.getDishDisplaySetting(shopId)
            if (result.isSuccess) {
                dishSetting = result.getOrNull()
                // Persisting here lets the cached branch below load the setting from disk in a
                // later process.
                try {
                    val json = GsonUtils.toJson(dishSetting)
                    CacheStore.putString(Utils.getApp(), key, json)
                } catch (e: java.lang.Exception) {
                    if (getCacheKeys().contains(key)) {
                        mapOf(
                            "func" to "saveModel",
                            "key" to key,
                            "errName" to e::class.java.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to AppLogger.buildCallStack()
                        ).let { AppLogger.writeLog("Exception", it) }
                    }
                }
            }
            result.exceptionOrNull()
                ?.let {
                    // On failure the previous dishSetting is kept and returned.
                    it.printStackTrace()
                    Log.w("DEBUG.net_err", "getDishDisplaySetting failed!")
                }
            dishSetting
        } else {
            // 使用本地缓存
            if (dishSetting == null) {
                // 先查找本地缓存
                val cached = CacheStore.getString(Utils.getApp(), key, "")
                dishSetting =
                    if (StringUtils.isEmpty(cached)) {
                        if (getCacheKeys().contains(key)) {
                            mapOf(
                                "func" to "getModel",
                                "key" to key,
                                "stackTrace" to AppLogger.buildCallStack()
                            ).let { AppLogger.writeLog("Exception", it) }
                        }
                        null
                    } else {
                        try {
                            GsonUtils.fromJson(cached, DishSettingModel::class.java)
                        } catch (e: Exception) {
                            if (getCacheKeys().contains(key)) {
                                mapOf(
                                    "func" to "getModel",
                                    "key" to key,
                                    "errName" to e::class.java.simpleName,
                                    "errMsg" to e.message,
                                    "stackTrace" to AppLogger.buildCallStack()
                                ).let { AppLogger.writeLog("Exception", it) }
                            }
                            // shit data
                            null
                        }
                    }
            }
            // Reached when memory and disk were both empty or unreadable. A successful fetch is
            // saved to disk so that a later cold start can skip the network.
            if (dishSetting == null) {
                val result = dishRepository.getDishDisplaySetting(shopId)
                if (result.isSuccess) {
                    dishSetting = result.getOrNull()
                    try {
                        val json = GsonUtils.toJson(dishSetting)
                        CacheStore.putString(Utils.getApp(), key, json)
                    } catch (e: java.lang.Exception) {
                        if (getCacheKeys().contains(key)) {
                            mapOf(
                                "func" to "saveModel",
                                "key" to key,
                                "errName" to e::class.java.simpleName,
                                "errMsg" to e.message,
                                "stackTrace" to AppLogger.buildCallStack()
                            ).let { AppLogger.writeLog("Exception", it) }
                        }
                    }
                }
                result.exceptionOrNull()
                    ?.let {
                        Log.w("DEBUG.net_err", "getDishDisplaySetting failed!")
                    }
            }
            // Null only when all three sources came up empty or failed.
            dishSetting
        }
    }

    suspend fun fetchExtraNeedingList(
        dishRepository: DishRepository,
        shopId: String,
        useCache: Boolean,
    ): Result<List<ExtraModel>> {
        // An empty list counts as not cached, so a shop with no items fetches again on every
        // cached call.
        return if (useCache && extraNeeding.isNotEmpty()) {
            // Returns the shared list instance, so its contents change with later fetches or
            // clearCache.
            Result.success(extraNeeding)
        } else {
            val result = dishRepository.getAllExtraNeedingFromNet(shopId)
            if (result.isSuccess) {
                // The list is replaced only when the request succeeded with data; a failure leaves
                // the old items.
                result.getOrNull()?.let {
                    extraNeeding.clear()
                    extraNeeding.addAll(it)
                }
            }
            result.exceptionOrNull()?.let {
                Log.w("DEBUG.net_err", "getExtraNeedingList failed! or no needing here!")
                // Because let is inline, this return exits fetchExtraNeedingList itself. Every
                // failure becomes a CommonApiException, and the repository's own error is not
                // passed on.
                return Result.failure(CommonApiException())
            }
            Result.success(extraNeeding)
        }
    }

    suspend fun fetchExtraOptionList(
        dishRepository: DishRepository,
        shopId: String,
        useCache: Boolean,
    ): Result<List<ExtraModel>> {
        return if (useCache && extraOptions.isNotEmpty()) {
            Result.success(extraOptions)
        } else {
            val result = dishRepository.getAllExtraOptionFromNet(shopId)
            if (result.isSuccess) {
                result.getOrNull()?.let {
                    extraOptions.clear()
                    extraOptions.addAll(it)
                }
            }
            // Same flow as fetchExtraNeedingList: on failure the old options stay in extraOptions,
            // but the caller receives a CommonApiException.
            result.exceptionOrNull()?.let {
                Log.w("DEBUG.net_err", "getExtraOptionList failed! or no extra here!")
                return Result.failure(CommonApiException())
            }
            Result.success(extraOptions)
        }
    }

    suspend fun fetchTableGroupList(
        tableRepository: TableRepository,
        shopId: String,
        useCache: Boolean = true,
    ): Result<List<TableFilterGroupListItemModel>> {
        return if (useCache && tableFilterGroups.isNotEmpty()) {
            Result.success(tableFilterGroups)
        } else {
            val result = tableRepository.getTableFilterGroupList(shopId)
            if (result.isSuccess) {
                // Cleared on any success before refilling, so a success carrying null data leaves
                // the group list empty.
                tableFilterGroups.clear()
                result.getOrNull()
                    ?.let {
                        tableFilterGroups.addAll(it)
                    }
            }
            result.exceptionOrNull()?.let {
                Log.w("DEBUG.net_err", "getTableFilterGroupList failed! or no group here!")
                // Any error is turned into a CommonApiException, while the list keeps what it held
                // before the call.
                return Result.failure(CommonApiException())
            }
            Result.success(tableFilterGroups)
        }
    }

    suspend fun fetchTopUpRuleList(crmRepository: CRMRepository, companyId: String, useCache: Boolean): SnapshotStateList<TopUpRuleModel> {
        // Unlike the other fetches, a cached call does not check for emptiness, so it returns the
        // list even before anything has been loaded.
        return if (useCache) {
            topUpRules
        } else {
            val result = crmRepository.getTopUpRuleModelList(companyId)
            if (result.isSuccess) {
                // Cleared only on success, so a failed refresh keeps the earlier rules.
                topUpRules.clear()
                result.getOrNull()
                    ?.forEach { model ->
                        if (model.status == "enable") {
                            topUpRules.add(model)
                        }
                    }
            }
            result.exceptionOrNull()?.let {
                Log.w("DEBUG.net_err", "getTopUpRuleList failed!")
            }
            // Returns the same observable list instance that Compose readers hold, so they see
            // each clear and add.
            topUpRules
        }
    }
}
