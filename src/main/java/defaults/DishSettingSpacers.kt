package defaults

import com.fensaren.data.printer.model.ReceiptTemplate

/**
 * The receipt templates a shop starts with, one per receipt type: no header or footer text or
 * image, dishes not split into separate kitchen tickets.
 */
object DishSettingSpacers {
    private fun template(receiptType: String) = ReceiptTemplate(receipt_type = receiptType, divide_receipt_by_dishes = "off")

    fun getDineInTemplate() = template("customer_dine_in")
    fun getTakeawayTemplate() = template("customer_take_away")
    fun getDeliveryPlatformTemplate() = template("customer_delivery")
    fun getSelfPickUpTemplate() = template("customer_self_pick_up")
    fun getSelfDeliveryTemplate() = template("customer_self_delivery")
    fun getPreCheckoutTemplate() = template("pre_checkout")
    fun getCheckOutTemplate() = template("checkout")
    fun getRemoveDishTemplate() = template("food_back")
    fun getKitchenPreparationTemplate() = template("kitchen_preparation")
    fun getKitchenDeliveryTemplate() = template("kitchen_delivery")
    fun getReportTemplate() = template("report")
}
