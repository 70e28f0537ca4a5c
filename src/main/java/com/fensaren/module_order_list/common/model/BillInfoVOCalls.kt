package com.fensaren.module_order_list.common.model

/** Whether tips can be added or changed on these bills (see List<BillInfoVO>?.canTipsEnter). */
fun canTipsEnter(bills: List<BillInfoVO>?): Boolean = bills.canTipsEnter()

/** Whether the tip-pending notice shows for these bills (see List<BillInfoVO>?.isShowTipPending). */
fun isShowTipPending(bills: List<BillInfoVO>?): Boolean = bills.isShowTipPending()
