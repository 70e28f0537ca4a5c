/*
 * Starts the order fetches for one delivery list tab, chosen by mType, by launching coroutines on
 * Dispatchers.Default in the receiver scope. The scope owns them, so cancelling it stops any still
 * running. For "to_accept", the GoFood list is polled until it succeeds and is then posted on
 * EventBus. The other branches call VeltaLia repository methods or getAndPushShopeeOrderList with
 * a "normal" or "history" mode.
 */
package com.fensaren.module_delivery.order_list

import account.AccountManager
import veltalia.VeltaLiaAccountState
import com.fensaren.module_delivery.common.ext.getAndPushShopeeOrderList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * 外卖列表刷新（按 tab 拉取 GoFood/ShopeeFood/Grab）
 */
fun CoroutineScope.refreshDeliveryListBlock(mType: String, model: DeliveryOrderListViewModel) {
    // An mType that matches no branch launches nothing. Each branch launches separate coroutines,
    // so a slow or failing provider does not hold up the others.
    when (mType) {
            "to_accept" -> {
                launch(Dispatchers.Default) {
                    // A null response, a code other than 200, or an exception each waits 10
                    // seconds before the next try. The catch block's delay is outside the try, so
                    // cancelling the scope ends the loop.
                    while (true) {
                        try {
                            val response = model.gofoodRepo.fetchNewOrderList()

                            if (response != null && response.code == 200) {
                                // The whole response is serialized to JSON and tagged
                                // "gofood_list", so EventBus subscribers can tell this payload
                                // apart.
                                val model1 = Model()
                                model1.setModel_name("gofood_list")
                                model1.setContent(response.toJSONString())
                                EventBus.getDefault().post(model1)
                                break
                            } else {
                                kotlinx.coroutines.delay(10_000L)
                            }
                        } catch (e: Exception) {

                            kotlinx.coroutines.delay(10_000L)
                        }
                    }
                }

                launch(Dispatchers.Default) {
                    // This Shopee fetch runs only when AccountManager reports a login. Both lambda
                    // arguments are passed unchanged to fetchOrderList.
                    if(AccountManager.isLoggedIn()) {
                        getAndPushShopeeOrderList(model, model.shopeeRepo, "normal") { left, right ->
                            model.shopeeRepo.fetchOrderList(left, right)
                        }
                    }
                }
            }
            "preparing","ready" -> {
                launch(Dispatchers.Default) {
                    if(VeltaLiaAccountState.isLoggedIn()) {
                        // The return value is discarded here.
                        model.veltaLiaRepo.getPrepareAndReadyList()
                    }
                }
                launch(Dispatchers.Default) {
                    // Unlike the "to_accept" branch, this Shopee fetch has no login check.
                    getAndPushShopeeOrderList(model, model.shopeeRepo, "normal") { left, right ->
                        model.shopeeRepo.fetchOrderList(left, right)
                    }
                }
            }
            "upcoming" -> {
                launch(Dispatchers.Default) {
                    if(VeltaLiaAccountState.isLoggedIn()) {
                        model.veltaLiaRepo.getPlacedFarFutureOrderList()
                    }
                }
            }
            "out_of_delivery" -> {
                launch(Dispatchers.Default) {
                    if(VeltaLiaAccountState.isLoggedIn()) {
                        model.veltaLiaRepo.getHistoryOrderList()
                    }
                }
                launch(Dispatchers.Default) {
                    // This tab uses "history" mode instead of "normal".
                    getAndPushShopeeOrderList(model, model.shopeeRepo, "history") { left, right ->
                        model.shopeeRepo.fetchOrderList(left, right)
                    }
                }
            }
        }
}
