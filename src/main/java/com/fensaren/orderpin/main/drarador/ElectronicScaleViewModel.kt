/*
 * Connects and configures a USB electronic scale for this device, keeping the stored scale record
 * and the shared ElectronicScaleState flags in step. Each public method launches its work in
 * viewModelScope. handleConnect loads the record for the unique device id, publishes its enable
 * and unit-conversion flags, creates the device object if needed and connects through the stored
 * port. It then writes the scale serial and any reported port name back to the record. The setup
 * methods read, change and save the same record, creating one when none exists.
 */
package com.fensaren.orderpin.main.drarador

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import com.blankj.utilcode.util.DeviceUtils
import com.fensaren.data.inventory.repository.InventoryRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.ElectronicScaleEntity
import com.fensaren.orderpin.R
import drarador.ElectronicScaleDevice
import drarador.ElectronicScaleRepository
import drarador.ElectronicScaleState
import kotlinx.coroutines.launch

class ElectronicScaleViewModel(
    private val shopRepository: ShopRepository,
    private val inventoryRepository: InventoryRepository,
    private val electronicScaleRepository: ElectronicScaleRepository,
) : ViewModel() {

    /**
     * Null until handleConnect or initAndConnect runs, so stopDevice and startDevice do nothing
     * before then.
     */
    private var device: ElectronicScaleDevice? = null

    fun handleConnect(activity: Activity, showToast: Boolean) {
        viewModelScope.launch {
            val entity = electronicScaleRepository.findByUniqueDeviceId()
            // A missing record reads as disabled and without unit conversion.
            ElectronicScaleState.enableState.value = entity?.enable ?: false
            ElectronicScaleState.unitConversionState.value = entity?.is_unit_conversion ?: false
            ElectronicScaleState.entityState.value = entity
            if (device == null){
                device = ElectronicScaleDevice()
            }
            ElectronicScaleState.connectedState.value = device?.isConnected(activity) ?: false
            updateUnitConversionList()
            // A connection is attempted only when a record exists with a non-empty port; otherwise
            // any device is disconnected and the shared state is reset.
            if (entity != null && entity.usb_port.isNotEmpty()) {
                if (device!!.isConnected(activity)) {
                    // 已连接
                } else {
                    // A device that is not connected is disconnected first; connect is called in
                    // both branches.
                    device?.disconnect()
                }
                device!!.connect(activity, entity.usb_port, { isSuccess ->
                    if (showToast && !isSuccess) {
                        // The failure toast and state reset happen only when showToast is true.
                        ToastHelper.instance.showFailure(R.string.scale_save_and_connect_tips)
                        ElectronicScaleState.resetDeviceState()
                    }
                    // The serial is saved whether or not the connection succeeded.
                    setupElectronicScaleSN(device!!.getSerial(activity))
                }, { device_port_name ->
                    device_port_name?.also {
                        viewModelScope.launch {
                            // Runs only for a non-null port name, which is stored in the record so
                            // the next connect uses it.
                            entity.usb_port = device_port_name
                            electronicScaleRepository.updateElectronicScale(
                                entity
                            )
                        }
                    }
                })
            } else {
                device?.disconnect()
                ElectronicScaleState.resetDeviceState()
                if (showToast) ToastHelper.instance.showDefaultInfo()
            }
        }
    }

    fun initAndConnect(activity: Activity){
        viewModelScope.launch {
            // A new device object replaces any existing one, and handleConnect also refreshes the
            // conversion list, so the list is requested twice.
            device = ElectronicScaleDevice()
            handleConnect(activity, false)
            updateUnitConversionList()
        }
    }

    fun setupElectronicScaleEnable(enable: Boolean) {
        viewModelScope.launch {
            var entity = electronicScaleRepository.findByUniqueDeviceId()?.apply {
                this.enable = enable
            } ?: ElectronicScaleEntity(DeviceUtils.getUniqueDeviceId(), enable)
            electronicScaleRepository.addElectronicScale(entity)
            ElectronicScaleState.enableState.value = entity.enable
            ElectronicScaleState.unitConversionState.value = entity.is_unit_conversion
        }
    }

    fun setupElectronicScaleSN(sn: String) {
        viewModelScope.launch {
            var entity = electronicScaleRepository.findByUniqueDeviceId()?.apply {
                this.sn = sn
            } ?: ElectronicScaleEntity(DeviceUtils.getUniqueDeviceId(), false, sn = sn)
            electronicScaleRepository.addElectronicScale(entity)
        }
    }



    fun stopDevice(activity: Activity) {
        device?.stop(activity)
    }

    fun startDevice(activity: Activity) {
        device?.start(activity)
    }

    fun updateUnitConversionList(){
        viewModelScope.launch {
            // Cleared first, so observers see null while loading; it stays null if the request
            // fails or returns no items.
            ElectronicScaleState.unitConversionListState.value = null
            val supplierId = ShopUtil.getShopInfo(shopRepository)?.supplierId ?: ""
            val shopId = ShopUtil.getShopId2(shopRepository)
            inventoryRepository.getUnitConversionList(supplierId, shopId).also {
                if (it.isSuccess) {
                    it.getOrNull()?.items?.also {
                        ElectronicScaleState.unitConversionListState.value = it
                    }
                }
            }
        }
    }

}
