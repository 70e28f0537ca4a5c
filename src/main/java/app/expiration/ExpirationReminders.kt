/*
 * Reads the "expiration_reminder" entry from AppConfigStore and turns each element into an
 * ExpiredConfigModel by converting it to JSON and back with Gson; getReminderAt rereads the config
 * on every call and returns null for a stage outside the list.
 */
package app.expiration

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.module_common.model.ExpiredConfigModel
import gd.AppConfigStore

object ExpirationReminders {
    /**
     * 获取配置中的所有过期提醒（配置项 "expiration_reminder"）
     */
    fun getReminders(): MutableList<ExpiredConfigModel> {
        val result = mutableListOf<ExpiredConfigModel>()
        try {
            val configs = AppConfigStore.getConfigs()
            // A missing entry or one that is not an ArrayList gives null here, which leaves the
            // result empty instead of throwing.
            val jsonArray = configs["expiration_reminder"] as? java.util.ArrayList<*>
            jsonArray?.forEach {
                val model = GsonUtils.fromJson<ExpiredConfigModel>(GsonUtils.toJson(it), ExpiredConfigModel::class.java)
                result.add(model)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 获取配置好的第 stage 级过期提醒（ stage 从 0 开始计数 ）
     */
    fun getReminderAt(stage: Int): ExpiredConfigModel? = getReminders().getOrNull(stage)
}
