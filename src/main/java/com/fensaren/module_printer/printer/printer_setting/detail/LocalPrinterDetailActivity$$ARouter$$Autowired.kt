package com.fensaren.module_printer.printer.printer_setting.detail

import com.alibaba.android.arouter.facade.template.ISyringe

/**
 * Copies the printer settings page's route extras onto its @Autowired fields (what ARouter's processor
 * would generate; BaseActivity's ARouter inject finds it by name). A missing extra keeps the field's value.
 */
class `LocalPrinterDetailActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(`object`: Any) {
        val target = `object` as LocalPrinterDetailActivity
        val extras = target.intent.extras ?: return
        target.printerWidth = extras.getInt("printer_width", target.printerWidth)
        target.printerIsManuallyResolution = extras.getBoolean("printer_is_manually_resolution", target.printerIsManuallyResolution)
        target.printerSettingType = extras.getInt("printer_setting_type", target.printerSettingType)
        target.printerDeviceSn = extras.getString("printer_device_sn", target.printerDeviceSn)
        target.deviceName = extras.getString("preference_key_device_name", target.deviceName)
        target.printerType = extras.getString("printer_type", target.printerType)
        target.printerBrand = extras.getString("printer_brand", target.printerBrand)
        target.printerMode = extras.getString("printer_mode", target.printerMode)
        target.printerResolution = extras.getString("printer_resolution", target.printerResolution)
        target.printerManuallyResolution = extras.getFloat("printer_manually_resolution", target.printerManuallyResolution)
    }
}
