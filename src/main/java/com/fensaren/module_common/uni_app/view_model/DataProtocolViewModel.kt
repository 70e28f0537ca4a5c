/*
 * Builds a snapshot of the local user, shop, device, query and payment settings as a map of
 * org.json values, for a view model that also gets printer behaviour from its base class. The
 * single suspend method reads the local user record first. The user and shop entries depend on
 * that record, while the device and query entries are always added and fall back to defaults when
 * it is missing. Settings, shop and payment objects come through ShopUtil helpers backed by the
 * shop repository, and each is turned into a JSONObject by serialising it with Gson and parsing
 * the text back.
 */
package com.fensaren.module_common.uni_app.view_model

import app.common.util.ShopUtil
import app.network.SchemeFallbackInterceptor
import app.util.FlavorUtil
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.printer.view_model.PrinterBaseViewModel
import org.json.JSONArray
import org.json.JSONObject

/**
 * The shop and printer repositories are also handed to the printer base class, while the user
 * repository is private and read only by getUserInfo.
 */
abstract class DataProtocolViewModel(
    private val userRepository: UserRepository,
    val shopRepository: ShopRepository,
    val printerRepository: PrinterRepository
) : PrinterBaseViewModel(shopRepository, printerRepository) {

    /**
     * 组装用户、店铺、设备、查询参数及支付设置数据
     */
    suspend fun getUserInfo(): Map<String, Any> {
        val userInfoModel = userRepository.getUserInfoFromLocal()
        val operateSetting = ShopUtil.getShopOperateSettingCache(shopRepository)
        val result = mutableMapOf<String, Any>().apply {
            operateSetting?.let {
                // The map holds a parsed JSONObject rather than the settings object itself, and
                // the key is left out when no cached settings exist.
                put("operate_setting", JSONObject(GsonUtils.toJson(operateSetting)))
            }
            val user = userInfoModel?.user
            // The user and shop entries need both the stored record and its user; when either is
            // null they are omitted, but the rest of the map is still built.
            if (userInfoModel != null && user != null) {
                val supplierId = user.supplierId
                val versionModel = ShopUtil.getShopVersion(shopRepository, supplierId)
                JSONObject(GsonUtils.toJson(user)).apply {
                    // put replaces any same-named field that Gson produced from the user object.
                    put(
                        "token",
                        userInfoModel.token
                    )
                    versionModel?.let {
                        // Only the version item whose shop_id equals the user's shopId is kept,
                        // wrapped as a one-element array; with no match, shop_versions is not
                        // added.
                        versionModel.items.find { it.shop_id == user.shopId }
                            ?.let { item ->
                                put(
                                    "shop_versions",
                                    JSONArray(
                                        GsonUtils.toJson(
                                            listOf(
                                                mapOf(
                                                    "effective_at" to item.effective_at,
                                                    "expire_at" to item.expire_at,
                                                    "name" to item.version_name,
                                                    "shop_id" to item.shop_id,
                                                )
                                            )
                                        )
                                    )
                                )
                            }
                    }
                }.let {
                    put("user", it)
                }


                ShopUtil.getShopInfo(shopRepository)?.let {
                    put(
                        "shop", JSONObject(GsonUtils.toJson(it)).apply {
                            // These puts overwrite the Gson fields: id comes from shopId, while
                            // shop_source and country_name are copied from the user, not the shop.
                            put("id", it.shopId)
                            put("shop_source", user.shop_source)
                            put("country_name", user.country_name)
                        }
                    )
                }
            }

            val locale = (LanguageUtils.getAppliedLanguage() ?: LanguageUtils.getSystemLanguage())
            // Applied app language first, then the system language, and "en" only if both are
            // null; the same code feeds device_locale and the query.
            val language = locale?.language ?: "en"

            put("device", JSONObject().apply {
                put("device_id", DeviceUtils.getUniqueDeviceId())
                put("operating_system", "Android")
                put("device_locale", language)
            })

            // Built even without a local user: the user id becomes an empty string and the country
            // comes from the flavour-based resolver.
            SchemeFallbackInterceptor.queryBuilder.build(
                userInfoModel?.user?.userId ?: "",
                userInfoModel?.user?.country ?: FlavorUtil.resolveCountryCode(),
                FlavorUtil.getFlavor(),
                language,
            ).let {
                put("query", JSONObject(it.toMutableMap()))
            }

            // Only the currency part of the payment configuration is sent, nested as
            // payment_setting.currency_setting, and it is absent when either level is null.
            ShopUtil.getPaymentConfiguration(shopRepository)?.currency_setting?.let {
                put(
                    "payment_setting", JSONObject().apply {
                        put("currency_setting", JSONObject(GsonUtils.toJson(it)))
                    }
                )
            }
        }

        return result
    }

}
