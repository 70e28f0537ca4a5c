/*
 * Names the two choices, SmsReceipt and EmailReceipt, for sending a bill.
 */
package com.fensaren.module_order_list.detail.view_model

enum class OrderSelectBillAction {
    SmsReceipt,
    EmailReceipt
}
