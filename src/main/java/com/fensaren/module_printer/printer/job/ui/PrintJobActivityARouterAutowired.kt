package com.fensaren.module_printer.printer.job.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Copies the route extras into the @Autowired fields of PrintJobActivity; ARouter finds this class by name.
class `PrintJobActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(value: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)

        val activity = value as PrintJobActivity
        // With no extras, or no "printerSn" extra, the field keeps its current value because that
        // value is the getString default.
        activity.printerSn =  if (activity.intent.getExtras() == null) activity.printerSn else activity.intent.getExtras()!!.getString("printerSn",activity.printerSn)
    }

    private var serializationService: SerializationService? = null
}
