/*
 * Keeps app-wide state flows for navigation UI to observe, and derives one of them from stored
 * settings. updateShowCallerIDEntry reads the caller ID switch and port name from CacheStore and
 * the shop setting from ShopSettingsStore, then writes the combined result into
 * showCallerIdEntryFlow. The shop setting is read as its current value, not collected, so the
 * entry reflects it only as of the last call.
 */
package app.navigation.bar

import app.shift.ShopSettingsStore
import com.fensaren.module_common.ext.BooleanUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.project_common.cache.CacheStore
import kotlinx.coroutines.flow.MutableStateFlow

object HomeNavigationHelper {

    /**
     * Every flow starts empty or false until some caller writes a value.
     */
    val portStringFlow: MutableStateFlow<String> =  MutableStateFlow("")

    val primaryStringFlow: MutableStateFlow<String> =  MutableStateFlow("")

    val secondaryStringFlow: MutableStateFlow<String> =  MutableStateFlow("")

    val callerIdEnabledFlow = MutableStateFlow(false)

    val featureAFlow = MutableStateFlow(false)

    val featureBFlow = MutableStateFlow(false)

    val featureCFlow = MutableStateFlow(false)

    val featureDFlow = MutableStateFlow(false)

    val featureEFlow = MutableStateFlow(false)

    val showCallerIdEntryFlow = MutableStateFlow(false)

    val featureGFlow = MutableStateFlow(false)

    val featureHFlow = MutableStateFlow(false)

    val featureIFlow = MutableStateFlow(false)

    var callerIdFlag = false

    var callerIdPortFlag = false

    /** This object, as some callers name it. */
    val instance: HomeNavigationHelper
        get() = this


    /**
     * Shows the caller ID entry only when caller ID is enabled, a port is
     * configured and the shop's feature settings allow caller ID.
     */
    suspend fun updateShowCallerIDEntry() {
        val isCallerIdEnabled =  CacheStore.getBoolean(
            Utils.getApp(),
            "preference_key_caller_id",
            false,
        )
        // An empty port name, which is also the default when nothing is stored, keeps the entry
        // hidden.
        val portName = CacheStore.getString(Utils.getApp(), "preference_key_caller_id_port_string", "")
        // A null shop setting, feature_setting or caller_id makes the chain yield null, and null
        // == true is false, so a switch set to true with a non-empty port still hides the entry.
        showCallerIdEntryFlow.value = isCallerIdEnabled && portName.isNotEmpty() &&
            ShopSettingsStore.shopOperateSettingFlow.value?.feature_setting?.caller_id
                ?.let { BooleanUtils.isTrue(it) } == true
    }

}
