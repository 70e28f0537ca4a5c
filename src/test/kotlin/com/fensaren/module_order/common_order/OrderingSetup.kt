package com.fensaren.module_order.common_order

import android.app.Activity
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.lifecycle.viewModelScope
import backend.OrderEndpoints
import com.alibaba.android.arouter.launcher.ARouter
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_order.common_order.view.pendingItem
import kotlinx.coroutines.launch
import com.fensaren.orderpin.AppStart
import com.google.gson.JsonArray
import com.google.gson.JsonParser

/** The sign-in shop's menu in the backend stand-in. */
object OrderingSetup {
    /** Two categories: a plain dish, a dish with an add-on group and an open-price dish. */
    val MENU: JsonArray = JsonParser.parseString(
        """[{"category_id":"c1","name":"Mains","dishes_list":[
             {"id":"d1","name":"Beef Noodles","dishes_code":"101","spec_type":"single","status":"on_sale","stock_status":"in_stock",
              "category_list":[{"id":"c1","name":"Mains"}],
              "sku_list":[{"id":"k1","name":"Regular","price_in_cents":1250,"spec":{"name":"Regular"},"stock_status":"in_stock"}]},
             {"id":"d2","name":"Fried Rice","dishes_code":"102","spec_type":"single","status":"on_sale","stock_status":"in_stock",
              "category_list":[{"id":"c1","name":"Mains"}],
              "sku_list":[{"id":"k2","name":"Regular","price_in_cents":900,"spec":{"name":"Regular"},"stock_status":"in_stock"}],
              "extra_needing_list":[{"id":"n1","name":"Add-ons","type":"needing","stock_status":"in_stock",
                "choose_limit":{"min_choose":0,"max_choose":2},
                "values":[{"id":"v1","name":"Egg","stock_status":"in_stock","sale_price":150}]}]}]},
           {"category_id":"c2","name":"Market","dishes_list":[
             {"id":"d3","name":"Catch of the Day","dishes_code":"201","spec_type":"single","status":"on_sale","stock_status":"in_stock",
              "is_open_price":true,"category_list":[{"id":"c2","name":"Market"}],
              "sku_list":[{"id":"k3","name":"Regular","price_in_cents":0,"spec":{"name":"Regular"},"stock_status":"in_stock"}]}]}]"""
    ).asJsonArray

    /**
     * AppStart.waitUntil with a layout pass of [activity]'s Compose roots each tick: Robolectric draws no frames, so
     * content that comes later (lazy lists' rows) is composed but not laid out until asked.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    fun until(activity: Activity, seconds: Long = 60, done: () -> Boolean): Boolean =
        AppStart.waitUntil(seconds) { AppStart.roots(activity).forEach { it.measureAndLayoutForTest() }; done() }

    /** The activity [type] the app asked to start last (earlier start requests are passed over), created and resumed. */
    fun <T : Activity> started(type: Class<T>): T {
        val intent = generateSequence { AppStart.nextStarted() }.firstOrNull { it.component?.className == type.name }
            ?: error("${type.simpleName} was not started")
        return type.cast(AppStart.start(intent))
    }

    /** The order page as the tables / sidebar open it: route /module_order/common_order with its "params". */
    fun openOrderPage(params: EmptyPlaceOrderParamsModel): CommonOrderActivity {
        ARouter.getInstance().build("/module_order/common_order").withSerializable("params", params).navigation()
        return started(CommonOrderActivity::class.java)
    }

    /** A tap on the dish tile [name] (the grid's click: pendingItem of its index). */
    fun tapDish(activity: Activity, vm: OrderBaseViewModel, name: String) {
        val index = vm.dishListState.indexOfFirst { it.name == name }
        vm.viewModelScope.launch { vm.pendingItem(vm, index) }
        until(activity, 1) { false }
    }

    /** Puts [MENU] on the sign-in shop's menu (once per JVM; tests may change it). */
    fun seed() {
        OrderEndpoints.setMenu(AppStart.backend, AppStart.shop.shopId, MENU.deepCopy())
    }
}
