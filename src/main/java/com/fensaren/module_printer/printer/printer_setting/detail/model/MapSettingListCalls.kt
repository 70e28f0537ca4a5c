package com.fensaren.module_printer.printer.printer_setting.detail.model

import com.fensaren.export_db.entity.KitchenSetting

/** mapSettingListExtension called with the receipt model as its first argument. */
fun mapSettingListExtension(model: KitchenReceiptModel, list: MutableList<KitchenSetting>) = model.mapSettingListExtension(list)
