package com.fensaren.module_printer.printer.job.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Copies the route arguments into the @Autowired fields of PrintJobFragment; ARouter finds this class by name.
class `PrintJobFragment$$ARouter$$Autowired`: ISyringe {
    override fun inject(value: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        val fragment = value as PrintJobFragment
        // A fragment created without arguments throws here; a missing "printerJson" key keeps the
        // current field value.
        fragment.printerJson =
            fragment.getArguments()!!
                .getString("printerJson", fragment.printerJson)
    }

    private var serializationService: SerializationService? = null
}
