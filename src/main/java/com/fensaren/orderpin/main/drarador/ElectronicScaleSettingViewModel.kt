/*
 * Backs a settings screen for an electronic scale: option lists and selected indexes are Compose
 * state, and the text getters turn each index into a display label. init has to run first, because
 * it creates the device helper, fills the port list and then loads the saved entity for this
 * device in a coroutine, mapping its stored strings back to indexes. Saving reads the indexes back
 * into strings, checks them, writes an entity through the repository and emits an event on
 * TertiaryEventHolder's flow. A port index only has meaning against the contents of availablePorts
 * at the moment it is read.
 */
package com.fensaren.orderpin.main.drarador

import android.app.Activity
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.DeviceUtils
import com.fensaren.export_db.entity.ElectronicScaleEntity
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.orderpin.R
import app.common.ui.TertiaryEventHolder
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import drarador.ElectronicScaleDevice
import drarador.ElectronicScaleRepository
import drarador.ElectronicScaleState
import ext.orFalse
import kotlinx.coroutines.launch

class ElectronicScaleSettingViewModel(
    private val repository: ElectronicScaleRepository
) : ViewModel() {
    /**
     * Stays null until init, and every listPorts call goes through a safe call, so the port list
     * stays empty before init.
     */
    private var scaleHelper: ElectronicScaleDevice? = null

    // Dropdown options
    val scaleTypes = mutableStateListOf("AclasScale")
    val connectTypes = mutableStateListOf("usb")

    val availablePorts = mutableStateListOf<String>()

    // State
    val enabled = mutableStateOf(false)
    val scaleTypeIndex = mutableStateOf(0)
    val connectTypeIndex = mutableStateOf(0)
    val portIndex = mutableStateOf(0)
    val unitConversion = mutableStateOf(false)

    // Weight unit dropdown options
    val weightUnits = mutableStateListOf("kg")
    val weightUnitIndex = mutableStateOf(0)

    // Selected port
    val selectedPort = mutableStateOf("")


    /**
     * Turns a stored connect type into a localized label; any unrecognised value falls back to the
     * generic connection-method string.
     */
    fun connectTypeLabel(value: String): String = when (value) {
        "bluetooth" -> StringResUtils.getStringResource(R.string.printer_connect_method_bluetooth)
        "usb" -> StringResUtils.getStringResource(R.string.printer_connect_type_usb)
        "serial_port" -> StringResUtils.getStringResource(R.string.printer_connect_type_usb)
        else -> StringResUtils.getStringResource(R.string.scale_connection_method)
    }

    /**
     * An index of -1, which indexOfFirst yields when a stored value is not among the options,
     * shows the common "select" text instead of a label.
     */
    fun getConnectTypeText(): String = if (connectTypeIndex.value >= 0 && connectTypes.isNotEmpty()) {
        connectTypeLabel(connectTypes[connectTypeIndex.value])
    } else StringResUtils.getStringResource(R.string.common_select)

    fun scaleTypeLabel(value: String): String = when (value) {
        "AclasScale" -> "Aclas"
        else -> StringResUtils.getStringResource(R.string.scale_drarador)
    }

    /**
     * Port strings are shown as they are, with no label mapping; -1 or an empty list gives the
     * "select" text.
     */
    fun getPortText(): String =
        if (portIndex.value >= 0 && availablePorts.isNotEmpty()) availablePorts[portIndex.value] else StringResUtils.getStringResource(R.string.common_select)

    fun getScaleTypeText(): String = if (scaleTypeIndex.value >= 0 && scaleTypes.isNotEmpty()) {
        scaleTypeLabel(scaleTypes[scaleTypeIndex.value])
    } else StringResUtils.getStringResource(R.string.common_select)

    fun getWeightUnitText(): String = if (weightUnitIndex.value >= 0 && weightUnits.isNotEmpty()) {
        ElectronicScaleState.weightUnitLabel(weightUnits[weightUnitIndex.value])
    } else StringResUtils.getStringResource(R.string.common_select)

    /**
     * Ports are listed synchronously before the load is launched, so the port lookup in
     * initElectronicScaleData searches a filled list.
     */
    fun init(activity: FragmentActivity) {
        scaleHelper = ElectronicScaleDevice()
        loadAvailablePorts(activity)
        initElectronicScaleData()
        // A saved scale without any available port raises an event
        viewModelScope.launch {
            val pet = repository.findByUniqueDeviceId()
            if (pet != null) {
                // A saved scale with no listed port emits the event with false, while a successful
                // save emits it without that flag.
                if (availablePorts.isEmpty()) {
                    TertiaryEventHolder.eventFlow.emitWithDebugLog(EventModel("event_drarador", false))
                }
            }
        }
    }

    fun initElectronicScaleData() {
        viewModelScope.launch {
            val entity = repository.findByUniqueDeviceId() ?: return@launch

            enabled.value = entity.enable
            // Each stored string maps back to its position, for example drarador_type "AclasScale"
            // gives 0 and any other value gives -1.
            scaleTypeIndex.value = scaleTypes.indexOfFirst { it == entity.drarador_type }
            connectTypeIndex.value = connectTypes.indexOfFirst { it == entity.connect_type }
            portIndex.value = availablePorts.indexOfFirst { it == entity.usb_port }
            unitConversion.value = entity.is_unit_conversion
            weightUnitIndex.value = weightUnits.indexOfFirst { it == entity.weight_unit }
            selectedPort.value = entity.usb_port

            // Mirrors the saved flags into the shared ElectronicScaleState, so code that reads it
            // sees the stored settings.
            ElectronicScaleState.enabled.value = entity.enable.orFalse()
            ElectronicScaleState.unitConversion.value = entity.is_unit_conversion.orFalse()
        }
    }

    fun saveElectronicScaleEntity(activity: Activity) {
        viewModelScope.launch {
            // Resolve user-selected values
            val electronicScaleType = scaleTypes.getOrNull(scaleTypeIndex.value) ?: ""
            val connectType = connectTypes.getOrNull(connectTypeIndex.value) ?: ""
            var usbPort = availablePorts.getOrNull(portIndex.value) ?: ""
            val weightUnit = weightUnits.getOrNull(weightUnitIndex.value) ?: ""

            // If not listed, populate from scaleHelper.listPorts(activity)
            if (availablePorts.isEmpty()) {
                availablePorts.clear()
                scaleHelper?.listPorts(activity)?.let { rec -> availablePorts.addAll(rec) }
                // After populating, re-read usbPort
                usbPort = availablePorts.getOrNull(portIndex.value) ?: ""
            }

            // Simple validation (if any value is empty, show a tip and stop)
            if (electronicScaleType.isEmpty() || connectType.isEmpty() || usbPort.isEmpty()) {
                ToastHelper.showFailure(R.string.scale_save_and_connect_tips)
                return@launch
            }
            selectedPort.value = usbPort
            val entity = ElectronicScaleEntity(
                unique_device_id = DeviceUtils.getUniqueDeviceId(),
                enable = enabled.value,
                drarador_type = electronicScaleType,
                connect_type = connectType,
                usb_port = usbPort,
                is_unit_conversion = unitConversion.value,
                weight_unit = weightUnit,
                uniqueDeviceId = usbPort,
            )
            repository.addElectronicScale(entity)
            // Emitted only after the repository write returns, which tells listeners that the
            // saved settings are current.
            TertiaryEventHolder.eventFlow.emitWithDebugLog(EventModel("event_drarador"))
        }
    }

    fun loadAvailablePorts(activity: Activity) {
        // Clearing first keeps repeated calls from adding the same ports twice; with no helper the
        // list ends up empty.
        availablePorts.clear()
        scaleHelper?.listPorts(activity)?.let {
            availablePorts.addAll(it)
        }
    }
}
