package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model

import com.fensaren.project_common.new_printer.brother.DiscoveredPrinterInfo

/** A Wi-Fi printer's IP address: the channelInfo of its search result. */
val DiscoveredPrinterInfo.ipAddress: String
    get() = channelInfo
