package app.delivery2

/**
 * Callers read action keys only through these getters, because the constants themselves are
 * private.
 */
object DeliveryActions {
    private const val ACCEPT = "accept"
    private const val CANCEL = "cancel"
    private const val READY = "ready"
    private const val DELIVERY = "delivery"
    private const val PICK_UP_FOOD = "pick_up_food"
    private const val CHECKOUT = "checkout"
    /**
     * Unlike the other keys, this value is not the lowercased constant name, so keys cannot be
     * built from names.
     */
    private const val CHECKOUT_NEW = "delivery_order_action_checkout_new"
    private const val NOTIFY_COURIER = "notify_courier"
    private const val CANCEL_NOTIFY_COURIER = "cancel_notify_courier"

    fun getAccept(): String = ACCEPT
    fun getCancel(): String = CANCEL
    fun getReady(): String = READY
    fun getDelivery(): String = DELIVERY
    fun getPickUpFood(): String = PICK_UP_FOOD
    fun getCheckout(): String = CHECKOUT
    fun getCheckoutNew(): String = CHECKOUT_NEW
    fun getNotifyCourier(): String = NOTIFY_COURIER
    fun getCancelNotifyCourier(): String = CANCEL_NOTIFY_COURIER
}
