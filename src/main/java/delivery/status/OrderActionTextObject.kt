/*
 * Groups the package's top-level order action text functions in one object; each member forwards
 * its arguments unchanged to the function of the same name in delivery.status.
 */
package delivery.status

/** The order action texts ([getActionStatusText] and the rest) as one object. */
object OrderActionText {
    fun getActionStatusText(action: String, isOnlyThirdPartyDelivery: Boolean): String =
        delivery.status.getActionStatusText(action, isOnlyThirdPartyDelivery)

    fun getActionButtonText(action: String): String = delivery.status.getActionButtonText(action)

    fun getActionMessage(action: String, callCourierMethod: String?): String =
        delivery.status.getActionMessage(action, callCourierMethod)

    /**
     * Returns a string resource id rather than text, so callers resolve it themselves.
     */
    fun getStatusStringRes(status: String, deliveryMethod: String, platform: String?): Int =
        delivery.status.getStatusStringRes(status, deliveryMethod, platform)
}
