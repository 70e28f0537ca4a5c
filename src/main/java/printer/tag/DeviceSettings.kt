package printer.tag

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.SPUtils

/**
 * This device's identity as the print code reports it, and its device-level print settings
 * (kept in SharedPreferences "device_settings").
 */
object DeviceSettings {

    private const val SP_NAME = "device_settings"
    private const val KEY_PRINT_KITCHEN_LIMIT_COUNT = "print_kitchen_limit_count"
    private const val KEY_OPEN_DRAWER_INVOICE = "open_drawer_invoice"
    private const val KEY_PREPARATION_ORDER_STATUS_ID = "preparation_order_status_id"

    private val sp: SPUtils
        get() = SPUtils.getInstance(SP_NAME)

    /** The device type the backend knows this app as. */
    fun getDeviceType(): String = "tablet"

    fun deviceCode(): String = getDeviceType()

    fun getDeviceId(): String = DeviceUtils.getUniqueDeviceId()

    fun getDeviceSn(): String = DeviceUtils.getUniqueDeviceId()

    /** The command language of label printers. */
    fun getLanguage(): String = "tspl"

    /** A prefix that keeps the task ids of one print run apart from every other run's. */
    fun taskIdPrefix(): String = "${getDeviceId()}_${System.currentTimeMillis()}"

    /** Longest line of a kitchen receipt in characters; 0 means no limit. */
    fun getPrintKitchenLimitCount(): Int = sp.getInt(KEY_PRINT_KITCHEN_LIMIT_COUNT, 0)

    /** Whether the cash drawer opens when an invoice is printed. */
    fun isOpenDrawerInvoice(): Boolean = sp.getBoolean(KEY_OPEN_DRAWER_INVOICE, false)

    /** The order status a preparation receipt moves an order to; empty for none. */
    fun getPreparationOrderStatusId(): String = sp.getString(KEY_PREPARATION_ORDER_STATUS_ID, "")
}
