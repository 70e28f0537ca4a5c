package cds

import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.cds.model.CDSNetModel
import com.google.gson.reflect.TypeToken

/**
 * The customer displays set up on this device, kept in the app's preferences as JSON. Which
 * system display an entry is (displayId, name) is local to the device; what the displays show
 * (pictures, order/member info, text size) is the shop's setting from the backend, applied to every
 * entry by [applySetting].
 */
object CDSManager {

    private const val PREFS = "cds_setting"
    private const val KEY_LIST = "cds_list"

    private val lock = Any()

    /** The stored entries, in the order they were added. */
    @get:JvmName("cdsListValue")
    val cdsList: List<CDSModel>
        get() = getCdsList()

    private fun prefs() = Utils.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun getCdsList(): List<CDSModel> = synchronized(lock) {
        val json = prefs().getString(KEY_LIST, null) ?: return emptyList()
        runCatching {
            GsonUtils.fromJson<List<CDSModel>>(json, object : TypeToken<List<CDSModel>>() {}.type)
        }.getOrNull() ?: emptyList()
    }

    /** The entries whose display was present when they were saved. */
    fun getModels(): List<CDSModel> = getCdsList().filter { it.isAvaliable }

    private fun store(list: List<CDSModel>) {
        prefs().edit().putString(KEY_LIST, GsonUtils.toJson(list)).apply()
    }

    /** Adds [model], or replaces the entry for the same display. */
    fun saveCds(model: CDSModel) = synchronized(lock) {
        val list = getCdsList().toMutableList()
        val index = list.indexOfFirst { it.displayId == model.displayId }
        if (index >= 0) list[index] = model else list.add(model)
        store(list)
    }

    /** Removes the entry for [model]'s display. */
    fun removeCds(model: CDSModel) = synchronized(lock) {
        store(getCdsList().filter { it.displayId != model.displayId })
    }

    /** Applies the shop's display setting from the backend to every stored entry. */
    fun applySetting(netModel: CDSNetModel) = synchronized(lock) {
        val setting = netModel.display_setting ?: return@synchronized
        val list = getCdsList()
        list.forEach { cds ->
            cds.images = setting.carousels.toMutableList()
            cds.leftImages = setting.half_screen_pictures.toMutableList()
            cds.displayInfo = setting.is_display_info
            cds.displayMemberInfo = setting.is_display_member_info
            cds.cartTextDisplaySize = setting.text_size
        }
        store(list)
    }
}
