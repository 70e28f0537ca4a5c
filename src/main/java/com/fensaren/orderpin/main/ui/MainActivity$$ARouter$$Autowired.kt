/*
 * Fills MainActivity.pageName from the "page_name" intent extra when inject is called with that
 * activity. If the extra or the whole extras bundle is missing, pageName keeps its current value.
 * A target that is not a MainActivity throws on the cast.
 */
package com.fensaren.orderpin.main.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `MainActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        val substitute = target as com.fensaren.orderpin.main.ui.MainActivity
        substitute.pageName = substitute.intent.extras?.getString("page_name", substitute.pageName)
                ?: substitute.pageName

    }
}
