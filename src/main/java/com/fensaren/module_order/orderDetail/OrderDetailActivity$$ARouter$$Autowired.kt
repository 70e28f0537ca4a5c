/*
 * Copies an OrderDetailActivity's launch arguments from its intent into the activity's matching
 * fields. inject casts the target, then reads one extra per field under that field's key. A string
 * field falls back to its current value, so a missing key keeps the activity's default.
 */
package com.fensaren.module_order.orderDetail

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.fensaren.data.crm.model.CustomerModel
import com.alibaba.android.arouter.launcher.ARouter

public class `OrderDetailActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  public override fun inject(target: Any) {
    this.serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    // A target that is not an OrderDetailActivity makes this cast throw ClassCastException.
    val substitute = target as OrderDetailActivity
    // Bundle.getString with a default returns that default when the key is absent or maps to null,
    // so these string fields never become null here.
    substitute.tableNum = if (substitute.intent.extras == null) substitute.tableNum else
        substitute.intent.extras!!.getString("tableNum", substitute.tableNum)
    substitute.tableId= if (substitute.intent.extras == null) substitute.tableId else
        substitute.intent.extras!!.getString("tableId", substitute.tableId)
    substitute.status= if (substitute.intent.extras == null) substitute.status else
        substitute.intent.extras!!.getString("status", substitute.status)
    substitute.orderId= if (substitute.intent.extras == null) substitute.orderId else
        substitute.intent.extras!!.getString("orderId", substitute.orderId)
    substitute.pickUpCode= if (substitute.intent.extras == null) substitute.pickUpCode else
        substitute.intent.extras!!.getString("pickUpCode", substitute.pickUpCode)
    // getBooleanExtra needs no extras check: with no extras or no such key it returns the current
    // value.
    substitute.isTableOrder = substitute.intent.getBooleanExtra("isTableOrder",
        substitute.isTableOrder)
    substitute.barTabId= if (substitute.intent.extras == null) substitute.barTabId else
        substitute.intent.extras!!.getString("barTabId", substitute.barTabId)
    substitute.orderType= if (substitute.intent.extras == null) substitute.orderType else
        substitute.intent.extras!!.getString("orderType", substitute.orderType)
    substitute.origin= if (substitute.intent.extras == null) substitute.origin else
        substitute.intent.extras!!.getString("origin", substitute.origin)
    // Unlike the string fields, an absent key yields null here and replaces the empty-list
    // default.
    substitute.newOrderList = substitute.intent.getSerializableExtra("newOrderList") as
        ArrayList<String>?
    substitute.barTabName= if (substitute.intent.extras == null) substitute.barTabName else
        substitute.intent.extras!!.getString("barTabName", substitute.barTabName)
    // An absent key also yields null, the field's default anyway.
    substitute.customerModel = substitute.intent.getSerializableExtra("customerModel") as
        CustomerModel?
  }
}
