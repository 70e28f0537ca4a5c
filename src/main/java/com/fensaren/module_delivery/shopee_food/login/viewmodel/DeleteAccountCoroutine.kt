/*
 * Clears the saved account, password and user info, resets AccountManager, clears ShopeeUserUtil,
 * and sets the merchant and store ids to -1; only after all of that does it emit an event on the
 * primary event flow.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import account.AccountManager
import app.event.holder.DualEventFlowHolder
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import net.garvevia.ShopeeUserUtil

suspend fun deleteAccountCoroutine(){
    ShopeeUserUtil.saveAccount("")
    ShopeeUserUtil.savePassword("")
    AccountManager.reset()
    ShopeeUserUtil.saveUserInfo(null)
    ShopeeUserUtil.clear()
    ShopeeUserUtil.saveMerchantId(-1)
    ShopeeUserUtil.saveStoreId(-1)
    DualEventFlowHolder.primaryEvents.emitWithDebugLog(EventModel("event_delete_account_login_tips_show"))
}
