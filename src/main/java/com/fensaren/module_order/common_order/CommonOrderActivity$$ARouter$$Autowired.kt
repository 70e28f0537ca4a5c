package com.fensaren.module_order.common_order

import com.alibaba.android.arouter.facade.template.ISyringe
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel

/** The route extras of /module_order/common_order, as ARouter's compiler writes them for @Autowired. */
class `CommonOrderActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val substitute = target as CommonOrderActivity
        substitute.orderParams = substitute.intent.getSerializableExtra("params") as EmptyPlaceOrderParamsModel?
    }
}
