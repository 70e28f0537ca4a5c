package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity

import com.alibaba.android.arouter.facade.template.ISyringe

/**
 * Copies the label printer page's route extras onto its @Autowired fields (what ARouter's processor
 * would generate; BaseActivity's ARouter inject finds it by name): printer_id and printer_width, both
 * put with withInt. A missing extra keeps the field's value.
 */
class `TagPrinterDetailActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(`object`: Any) {
        val target = `object` as TagPrinterDetailActivity
        val extras = target.intent.extras ?: return
        if (extras.containsKey("printer_id")) target.printerId = extras.getInt("printer_id")
        if (extras.containsKey("printer_width")) target.printerWidth = extras.getInt("printer_width")
    }
}
