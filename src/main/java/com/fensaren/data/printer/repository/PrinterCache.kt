package com.fensaren.data.printer.repository

import com.fensaren.data.printer.model.NewReceiptTemplateModel
import java.util.concurrent.ConcurrentHashMap

/** The receipt template details cached by "shopId_templateType" (cleared before templates are fetched again). */
val printerCache: ConcurrentHashMap<String, NewReceiptTemplateModel>
    get() = DishSettingSpacers.cache
