/*
 * Holds the fixed string keys for delivery order actions and exposes each one twice, as a getter
 * function and as a property, both returning the same private constant.
 */
package app.delivery2

object DeliveryActions {
    private const val ACCEPT = "accept"
    private const val CANCEL = "cancel"
    private const val READY = "ready"
    private const val DELIVERY = "delivery"
    private const val PICK_UP_FOOD = "pick_up_food"
    private const val CHECKOUT = "checkout"
    /**
     * Unlike the other keys, this value is a long prefixed name rather than a short action word;
     * both accessors return it unchanged.
     */
    private const val CHECKOUT_NEW = "delivery_order_action_checkout_new"
    private const val NOTIFY_COURIER = "notify_courier"
    private const val CANCEL_NOTIFY_COURIER = "cancel_notify_courier"

    /**
     * Each function returns its constant directly, so the key a caller gets is the same whichever
     * accessor it uses.
     */
    fun getAccept(): String = ACCEPT
    fun getCancel(): String = CANCEL
    fun getReady(): String = READY
    fun getDelivery(): String = DELIVERY
    fun getPickUpFood(): String = PICK_UP_FOOD
    fun getCheckout(): String = CHECKOUT
    fun getCheckoutNew(): String = CHECKOUT_NEW
    fun getNotifyCourier(): String = NOTIFY_COURIER
    fun getCancelNotifyCourier(): String = CANCEL_NOTIFY_COURIER

    // The same keys as properties, under the names the callers read them by.
    val accept: String @JvmName("acceptKey") get() = ACCEPT
    /**
     * Each property getter is given a JvmName ending in Key because its default JVM name, such as
     * getCancel, would clash with the function of the same signature declared above.
     */
    val cancel: String @JvmName("cancelKey") get() = CANCEL
    val ready: String @JvmName("readyKey") get() = READY
    val delivery: String @JvmName("deliveryKey") get() = DELIVERY
    val pickUpFood: String @JvmName("pickUpFoodKey") get() = PICK_UP_FOOD
    val checkout: String @JvmName("checkoutKey") get() = CHECKOUT
    val checkoutNew: String @JvmName("checkoutNewKey") get() = CHECKOUT_NEW
    val notifyCourier: String @JvmName("notifyCourierKey") get() = NOTIFY_COURIER
    val cancelNotifyCourier: String @JvmName("cancelNotifyCourierKey") get() = CANCEL_NOTIFY_COURIER
}
