/*
 * Loads and stores the label printer's auto-print setting per shop, keeping one cached JSON entry
 * for the eat-first-pay-later flow and another for every other service method. Reads go through
 * updateModel, which takes getModel's cached or default setting and adds any default conditions it
 * lacks. Writes go through saveModel. getModel and saveModel build the same key, so a setting
 * saved for a shop and flow is the one read back. Parse and save failures are logged and
 * swallowed.
 */
package app.printer.store

import android.app.Application
import app.log.LogUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.printer.print.bluetooth.model.AutoPrintModel
import com.fensaren.data.printer.print.bluetooth.model.DefaultSettingClass
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.cacheKeys
import com.fensaren.project_common.cache.getCacheKeys

object AutoPrinterHelper {

    /** updateModel / saveModel under the names of the label printer's auto-print page. */
    suspend fun getTagPrinterAutoPrintSetting(shopId: String, serviceMethod: String): AutoPrintModel? =
        updateModel(shopId, serviceMethod)

    suspend fun saveTagPrinterAutoPrintSetting(shopId: String, serviceMethod: String, autoPrintSetting: AutoPrintModel) =
        saveModel(shopId, serviceMethod, autoPrintSetting)

    /**
     * Conditions are matched only by print_receipts, and the loop runs only when the counts
     * differ. For example, a cached list with receipts A and B checked against defaults A, B and C
     * gets C appended. A null model stays null and is returned unchanged.
     */
    suspend fun updateModel(shopId: String, serviceMethod: String): AutoPrintModel? {
        // Every service method other than eat_first_pay_later uses the pay-first default.
        val defaultSettingModel = if (serviceMethod != "eat_first_pay_later") {
            DefaultSettingClass.tagPrinterPayFirstDefault
        } else {
            DefaultSettingClass.tagPrinterEatFirstDefault
        }

        var model = getModel(shopId, serviceMethod)

        // Append default conditions that are missing from the cached setting
        if (model?.auto_print_conditions?.size != defaultSettingModel.auto_print_conditions.size) {
            defaultSettingModel.auto_print_conditions.forEach { default ->
                val exits = model?.auto_print_conditions?.filter { it.print_receipts == default.print_receipts }
                if (exits.isNullOrEmpty()) {
                    model?.auto_print_conditions?.add(default)
                }
            }
        }

        return model
    }

    /**
     * Starts from the flow's default object and replaces it only when the cached JSON parses. An
     * empty entry or a parse failure returns that default.
     */
    private suspend fun getModel(shopId: String, serviceMethod: String):  AutoPrintModel? {
        val key = if (serviceMethod != "eat_first_pay_later") {
            "cache_key_tag_printer_auto_print_pay_first_$shopId"
        } else {
            "cache_key_tag_printer_auto_print_eat_first_$shopId"
        }

        var model: AutoPrintModel? = when (serviceMethod) {
            "eat_first_pay_later" -> {
                DefaultSettingClass.tagPrinterEatFirstDefault
            }
            else -> {
                DefaultSettingClass.tagPrinterPayFirstDefault
            }
        }

        val json = CacheStore.getString(Utils.getApp(), key, "")
        if (StringUtils.isEmpty(json)) {
            // Only keys listed in getCacheKeys() are logged when the stored value is empty.
            if (cacheKeys.contains(key))
                LogUtils.log(
                    key = "Exception",
                    value = mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.buildCallStack()
                    )
                )
            return model
        } else {
            try {
                model = GsonUtils.fromJson(json, AutoPrintModel::class.java)
            } catch (e: Exception) {
                // A parse failure leaves model as the default assigned above.
                if (cacheKeys.contains(key))
                    LogUtils.log(
                        key = "Exception",
                        value = mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e::class.java.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to LogUtils.buildCallStack()
                        )
                    )
            }
        }

        return model
    }

    /**
     * Serializes the whole model and overwrites the entry under the key getModel reads. Any
     * exception from serializing or writing is logged for listed keys and otherwise dropped, so
     * callers get no sign of failure.
     */
    suspend fun saveModel(shopId: String, serviceMethod: String, autoPrintSetting: AutoPrintModel) {
        val key = if (serviceMethod != "eat_first_pay_later") {
            "cache_key_tag_printer_auto_print_pay_first_$shopId"
        } else {
            "cache_key_tag_printer_auto_print_eat_first_$shopId"
        }
        val app: Application = Utils.getApp()

        try {

            val json = GsonUtils.toJson(autoPrintSetting)
            CacheStore.putString(app, key, json)
        } catch (e: Exception) {
            if (cacheKeys.contains(key))
                LogUtils.log(
                    key = "Exception",
                    value = mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e::class.java.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.buildCallStack()
                    )
                )
        }

    }

}
