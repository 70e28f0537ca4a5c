package com.fensaren.module_order.common_order

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.shadows.ShadowDialog
import androidx.compose.ui.ExperimentalComposeUiApi
import backend.OrderEndpoints
import com.alibaba.android.arouter.launcher.ARouter
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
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

    /** A tap on the dish tile [name]: the menu grid comes before the cart, which may show the name too. */
    fun tapDish(activity: Activity, vm: OrderBaseViewModel? = null, name: String) = tap(activity, name, last = false)

    /**
     * A tap on what shows [name] on [activity]'s window: the first such node ([last]: the last one, as a keypad
     * drawn over the page), through its nearest clickable node.
     */
    fun tap(activity: Activity, name: String, last: Boolean = true) {
        val nodes = AppStart.roots(activity).flatMap { r -> AppStart.nodes(r).map { r to it } }
            .filter { (_, n) -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == name } == true }
        val (root, shown) = (if (last) nodes.lastOrNull() else nodes.firstOrNull()) ?: error("nothing shows $name: ${AppStart.screenText(activity)}")
        var node: SemanticsNode? = shown
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        node?.config?.get(SemanticsActions.OnClick)?.action?.invoke() ?: run { // a button that reads the pointer
            val centre = shown.boundsInRoot.center
            val time = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                (root as View).dispatchTouchEvent(MotionEvent.obtain(time, time + 50, action, centre.x, centre.y, 0))
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60))
            }
        }
        until(activity, 1) { false }
    }

    /** Types [text] into the text field of the dialog opened last over [activity] (the dish search). */
    fun typeInDialog(activity: Activity, text: String) {
        fun roots(v: View): List<RootForTest> = listOfNotNull(v as? RootForTest) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList())
        val field = roots(ShadowDialog.getLatestDialog().window!!.decorView).flatMap { AppStart.nodes(it) }.first { SemanticsActions.SetText in it.config }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        until(activity, 1) { false }
    }

    /**
     * [MENU] with a second add-on ("Cheese") on Fried Rice and a dish sold by weight ("Sliced Ham", 20.00 per kg),
     * as the back office pushes it.
     */
    fun fullMenu(): JsonArray = MENU.deepCopy().apply {
        val rice = this[0].asJsonObject["dishes_list"].asJsonArray[1].asJsonObject
        rice["extra_needing_list"].asJsonArray[0].asJsonObject["values"].asJsonArray.add(JsonParser.parseString(
            """{"id":"v2","name":"Cheese","stock_status":"in_stock","sale_price":100}"""))
        this[1].asJsonObject["dishes_list"].asJsonArray.add(JsonParser.parseString(
            """{"id":"d4","name":"Sliced Ham","dishes_code":"301","spec_type":"single","status":"on_sale","stock_status":"in_stock",
              "is_weight_dishes":true,"weight_unit":"kg","category_list":[{"id":"c2","name":"Market"}],
              "sku_list":[{"id":"k4","name":"Regular","price_in_cents":2000,"spec":{"name":"Regular"},"stock_status":"in_stock"}]}"""))
    }

    /** Puts [MENU] on the sign-in shop's menu (once per JVM; tests may change it). */
    fun seed() {
        OrderEndpoints.setMenu(AppStart.backend, AppStart.shop.shopId, MENU.deepCopy())
    }
}
