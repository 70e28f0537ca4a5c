// Part of the realtime server stand-in (RealtimeServer.kt): the messages the shop's backend pushes to
// a user's app_<userId> channel, as AppWebSocketManager reads them: JSON
// {"msgType": "OrderPin:…", "bizId": …, "customDataType": …, "customData": "<JSON text>"}, where
// customDataType names the shape of customData. Hand the result to RealtimeServer.publishToUser.
package realtime

import com.google.gson.Gson
import com.google.gson.JsonObject

object OrderPinEvents {

    // new orders (bizId = the order id)
    const val NEW_DINE_IN = "OrderPin:NewOrder:DineIn"
    const val NEW_DELIVERY = "OrderPin:NewOrder:Delivery"
    const val NEW_SUB_ORDER = "OrderPin:NewOrder:SubOrder"
    const val NEW_ONLINE_SELF_PICKUP = "OrderPin:NewOnlineOrder:SelfPickup"
    const val NEW_ONLINE_DELIVERY = "OrderPin:NewOnlineOrder:Delivery"
    const val NEW_ONLINE_THIRD_PARTY = "OrderPin:NewOnlineOrder:ThirdParty"
    const val NEW_ONLINE_SELF_DELIVERY = "OrderPin:NewOnlineOrder:SelfDelivery"

    const val ORDER_UPDATE = "OrderPin:Order:Update"
    const val FENVE_TIX_NOTIFY = "OrderPin:FenveTix:Notify"
    const val FENVE_TIX_HANDLE = "OrderPin:FenveTix:Handle"
    const val LOCAL_PRINT = "OrderPin:Printer:LocalPrint:Print"
    const val PRINTER_SYNC = "OrderPin:Printer:LocalPrinter:Sync"
    const val LOG_UPLOAD = "OrderPin:Log:Upload"
    const val BAR_TAB_UPDATE = "OrderPin:BarTab:Update"
    const val SHOP_MENU_UPDATE = "OrderPin:ShopMenuUpdate"
    const val UPDATE_DISHES = "OrderPin:UpdateDishes"

    /** The settings whose change is pushed as "OrderPin:<setting>:Update" (bizId = the shop id). */
    val SETTINGS = listOf(
        "CompanySetting", "TopUpRule", "OperationSetting", "PaymentSetting", "ShopVersion",
        "ThirdPartyDeliverySetting", "AutoPrintSetting", "DishesSetting", "TableGroup",
        "ExtraOptionList", "SMSSetting", "PinSupport", "OnlineOrderStatusSetting",
    )

    // customDataType values and what customData then holds
    const val TYPE_SUB_ORDER = 100002 // a print task (CustomData) of a sub order
    const val TYPE_NET_LOG_FILTER = 100003 // the network log filter (LogFilter)
    const val TYPE_FILE_LOG_FILTER = 100004 // the file log filter (LogFilter)
    const val TYPE_BAR_TAB = 100011 // the bar tab that changed (CustomData)
    const val TYPE_LOCAL_PRINT = 100012 // a print task for this device (CustomData)
    const val TYPE_ORDER_TYPE_CONVERT = 100014 // {"extra": …} of an order whose type was converted

    private val gson = Gson()

    /** One message; [customData] (a map, list or JSON element) is sent as JSON text. */
    fun message(msgType: String, bizId: String = "", customDataType: Int? = null, customData: Any? = null): String =
        JsonObject().apply {
            addProperty("msgType", msgType)
            addProperty("bizId", bizId)
            customDataType?.let { addProperty("customDataType", it) }
            customData?.let { addProperty("customData", if (it is String) it else gson.toJson(it)) }
        }.toString()

    /** A new order of [msgType] (one of the NEW_* types). */
    fun newOrder(orderId: String, msgType: String = NEW_DINE_IN) = message(msgType, orderId)

    /** A sub order; its print task [task] (CustomData fields) gets order_id = [orderId] in the app. */
    fun subOrder(orderId: String, task: Map<String, Any?>) = message(NEW_SUB_ORDER, orderId, TYPE_SUB_ORDER, task)

    fun orderUpdate(orderId: String) = message(ORDER_UPDATE, orderId)

    /** An order's type was converted; [extra] says from what to what, by whom and when. */
    fun orderTypeConvert(orderId: String, extra: Map<String, Any?>) =
        message(ORDER_UPDATE, orderId, TYPE_ORDER_TYPE_CONVERT, mapOf("extra" to extra))

    /** A change of one of [SETTINGS]. */
    fun settingUpdate(setting: String, shopId: String) = message("OrderPin:$setting:Update", shopId)

    /** A print job for this device; [task] holds CustomData fields (order_id, taskId, receiptType, …). */
    fun remotePrint(task: Map<String, Any?>) = message(LOCAL_PRINT, "", TYPE_LOCAL_PRINT, task)

    /** The back office changed the shop's printers: the app uploads its local printers. */
    fun printerSync() = message(PRINTER_SYNC)

    /**
     * A log-upload request: the network log filter ([network] true) or the file log filter, with
     * funcID (0 off, 1 on, 2 on with tags; 9 deletes the file logs), subFuncID and tags.
     */
    fun logUpload(network: Boolean, funcID: Int, subFuncID: Int? = null, tags: List<String> = emptyList()) =
        message(
            LOG_UPLOAD, "", if (network) TYPE_NET_LOG_FILTER else TYPE_FILE_LOG_FILTER,
            mapOf("funcID" to funcID, "subFuncID" to subFuncID, "tags" to tags),
        )

    /** A bar tab changed; [tab] holds CustomData fields (bar_tab_id, event, …). */
    fun barTabUpdate(tab: Map<String, Any?>) = message(BAR_TAB_UPDATE, "", TYPE_BAR_TAB, tab)

    /** The shop's menu changed (the app downloads it again). */
    fun menuUpdate() = message(SHOP_MENU_UPDATE)

    /** The dishes changed (the app's dish list needs an update). */
    fun dishesUpdate() = message(UPDATE_DISHES)

    fun fenveTixNotify(bizId: String) = message(FENVE_TIX_NOTIFY, bizId)

    fun fenveTixHandle(bizId: String) = message(FENVE_TIX_HANDLE, bizId)
}
