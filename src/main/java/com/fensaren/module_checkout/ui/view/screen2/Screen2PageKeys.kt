/*
 * Names the pages the second screen can show as string constants. Screen2State's page key holds
 * one of them and starts at confirmPrice. Each getter returns its constant unchanged, so the
 * constant and the getter can be used interchangeably when setting or comparing keys.
 */
package com.fensaren.module_checkout.ui.view.screen2

object Screen2PageKeys {
    const val confirmPrice = "SCREEN_2_VIEW_PAGE_CONFIRM_PRICE"
    const val selectTip = "SCREEN_2_VIEW_PAGE_SELECT_TIP"
    const val waitPay = "SCREEN_2_VIEW_PAGE_WAIT_PAY"
    const val continuePay = "SCREEN_2_VIEW_PAGE_CONTINUE_PAY"
    const val payFail = "SCREEN_2_VIEW_PAGE_PAY_FAIL"
    const val successAction = "SCREEN_2_VIEW_PAGE_SUCCESS_ACTION"
    const val success = "SCREEN_2_VIEW_PAGE_SUCCESS"

    fun getConfirmPrice(): String = confirmPrice
    fun getSelectTip(): String = selectTip
    fun getWaitPay(): String = waitPay
    fun getContinuePay(): String = continuePay
    fun getPayFail(): String = payFail
    fun getSuccessAction(): String = successAction
    fun getSuccess(): String = success
}
