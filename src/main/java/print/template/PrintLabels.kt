package print.template

import app.common.util.StringResUtils
import com.fensaren.module_data.R

/**
 * Resolve a `new_print_*` label key to a translated string.
 * Unknown keys return the key with the `new_print_` prefix removed.
 */
fun String.resolvePrintLabel(): String {
    // Matching is exact and case-sensitive on the full key. LabelResolver prefixes new_print_ to
    // the raw token, so #[Guests] and #[Guest] hit the capitalised entries that the table_number
    // handling in fillPlaceholders produces.
    return when (this) {
        "new_print_Guests" -> StringResUtils.getStringResource(R.string.new_print_guests)
        "new_print_Guest" -> StringResUtils.getStringResource(R.string.new_print_guest)
        "new_print_table" -> StringResUtils.getStringResource(R.string.new_print_table)
        "new_print_orderpin_id" -> StringResUtils.getStringResource(R.string.new_print_orderpin_id)
        "new_print_power_by_orderpin" -> StringResUtils.getFormattedString(R.string.new_print_power_by_orderpin, "TillPoint")
        // Identity
        "new_print_company" -> StringResUtils.getStringResource(R.string.new_print_company)
        "new_print_location" -> StringResUtils.getStringResource(R.string.new_print_location)
        "new_print_phone" -> StringResUtils.getStringResource(R.string.new_print_phone)
        "new_print_order_id" -> StringResUtils.getStringResource(R.string.new_print_orderpin_id)
        // Order
        "new_print_print_time" -> StringResUtils.getStringResource(R.string.new_print_print_time)
        "new_print_order_time" -> StringResUtils.getStringResource(R.string.new_print_order_time)
        "new_print_customer" -> StringResUtils.getStringResource(R.string.new_print_customer)
        "new_print_server" -> StringResUtils.getStringResource(R.string.server)
        "new_print_type" -> StringResUtils.getStringResource(R.string.new_print_type)
        "new_print_remark" -> StringResUtils.getStringResource(R.string.new_print_remark)
        "new_print_voucher" -> StringResUtils.getStringResource(R.string.new_print_voucher)
        "new_print_num" -> StringResUtils.getStringResource(R.string.new_print_num)
        "new_print_address" -> StringResUtils.getStringResource(R.string.new_print_address)
        // Money
        "new_print_product_amount" -> StringResUtils.getStringResource(R.string.new_print_product_amount)
        "new_print_subtotal" -> StringResUtils.getStringResource(R.string.new_print_subtotal)
        "new_print_order_discount" -> StringResUtils.getStringResource(R.string.new_print_order_discount)
        "new_print_coupon" -> StringResUtils.getStringResource(R.string.new_print_coupon)
        "new_print_special_discount_fmt" -> StringResUtils.getStringResource(R.string.new_print_special_discount_fmt)
        "new_print_service_fee" -> StringResUtils.getStringResource(R.string.new_print_service_fee)
        "new_print_packing_fee" -> StringResUtils.getStringResource(R.string.new_print_packing_fee)
        "new_print_delivery_fee" -> StringResUtils.getStringResource(R.string.new_print_delivery_fee)
        "new_print_tax" -> StringResUtils.getStringResource(R.string.new_print_tax)
        "new_print_tip" -> StringResUtils.getStringResource(R.string.new_print_tip)
        // Payment
        "new_print_payment_method" -> StringResUtils.getStringResource(R.string.new_print_payment_method)
        "new_print_tips_title" -> StringResUtils.getStringResource(R.string.new_print_tips)
        "new_print_tips_total" -> StringResUtils.getStringResource(R.string.new_print_tips_total)
        "new_print_tips_other" -> StringResUtils.getStringResource(R.string.new_print_other)
        "new_print_tips_ratio" -> StringResUtils.getStringResource(R.string.new_print_tips_ratio)
        "new_print_tips_suggested_title" -> StringResUtils.getStringResource(R.string.print_tips_suggested)
        "new_print_tips_amount" -> StringResUtils.getStringResource(R.string.new_print_tips_amount)
        "new_print_change" -> StringResUtils.getStringResource(R.string.new_print_change)
        "new_print_bill_no" -> StringResUtils.getStringResource(R.string.bill_number_bill_no)
        "new_print_tips_sign" -> StringResUtils.getStringResource(R.string.new_print_signature)
        "new_print_round_down" -> StringResUtils.getStringResource(R.string.new_print_cash_round_down)
        "new_print_cash_discount_amount" -> StringResUtils.getStringResource(R.string.cash_discount)
        "new_print_card_price_total_amount" -> StringResUtils.getStringResource(R.string.print_card_price)
        "new_print_cash_price_total_amount" -> StringResUtils.getStringResource(R.string.print_cash_price)
        // Misc
        "new_print_e_invoice_qrcode_notes" -> StringResUtils.getStringResource(R.string.new_print_e_invoice_qrcode_notes)
        "new_print_print_source" -> StringResUtils.getStringResource(R.string.new_print_print_source)
        "new_print_building_name" -> StringResUtils.getStringResource(R.string.new_print_building_name)
        "new_print_building_number" -> StringResUtils.getStringResource(R.string.new_print_building_number)
        "new_print_street" -> StringResUtils.getStringResource(R.string.new_print_street)
        "new_print_floor" -> StringResUtils.getStringResource(R.string.new_print_floor)
        "new_print_door_number" -> StringResUtils.getStringResource(R.string.new_print_door_number)
        "new_print_district" -> StringResUtils.getStringResource(R.string.new_print_district)
        // Points / membership
        "new_print_user_cur_points_fmt" -> StringResUtils.getStringResource(R.string.point_user_cur_points)
        "new_print_order_reward_points_fmt" -> StringResUtils.getStringResource(R.string.point_order_reward_points)
        "new_print_points_redeemed_fmt" -> StringResUtils.getStringResource(R.string.point_points_redeemed)
        "new_print_refund_points_fmt" -> StringResUtils.getStringResource(R.string.point_refund_points)
        // Tax / subtotal
        "new_print_product_amount_exc_tax" -> StringResUtils.getStringResource(R.string.new_print_product_amount_exc_tax)
        "new_print_dishes_amount_exec_tax" -> StringResUtils.getStringResource(R.string.new_print_dishes_amount_exec_tax)
        "new_print_sales_exclude_tax_fmt" -> StringResUtils.getStringResource(R.string.new_print_sales_exclude_tax_fmt)
        "new_print_tax_amount_fmt" -> StringResUtils.getStringResource(R.string.new_print_tax_amount_fmt)
        // Total / card / cash breakdown
        "new_print_total_amount" -> StringResUtils.getStringResource(R.string.new_print_total_amount)
        "new_print_card_total" -> StringResUtils.getStringResource(R.string.card_total)
        "new_print_cash_total" -> StringResUtils.getStringResource(R.string.cash_total)
        "new_print_card" -> StringResUtils.getStringResource(R.string.card)
        "new_print_cash" -> StringResUtils.getStringResource(R.string.cash)
        "new_print_gratuity_amount" -> StringResUtils.getStringResource(R.string.new_print_gratuity_amount)
        // Misc labels
        "new_print_method" -> StringResUtils.getStringResource(R.string.new_print_method)
        "new_print_change_time" -> StringResUtils.getStringResource(R.string.change_time)
        "new_print_operator" -> StringResUtils.getStringResource(R.string.reload_operator)
        // Delivery / order time
        "new_print_estimated_driver_arrival_time" -> {
            // The template key says arrival_time while the resource is named arrival_at. Templates
            // must use the key spelling.
            StringResUtils.getStringResource(R.string.new_print_estimated_driver_arrival_at)
        }

        "new_print_order_type_convert_title" -> StringResUtils.getStringResource(R.string.note_order_changes)
        "new_print_new_order_type" -> StringResUtils.getStringResource(R.string.new_type)
        "new_print_original_order_type" -> StringResUtils.getStringResource(R.string.original_type)
        "new_print_id_tran" -> StringResUtils.getStringResource(R.string.new_print_id_tran)
        "new_print_expire_at_fmt" -> StringResUtils.getStringResource(R.string.new_print_expire_at_fmt)
        "new_print_refund_bill_no" -> StringResUtils.getStringResource(R.string.new_print_refund_bill_no)
        "new_print_building" -> StringResUtils.getStringResource(R.string.new_print_building)
        "new_print_order_source" -> StringResUtils.getStringResource(R.string.new_print_order_source)
        "new_print_refund_time" -> StringResUtils.getStringResource(R.string.new_print_refund_time)
        "new_print_refund_items" -> StringResUtils.getStringResource(R.string.new_print_refund_items)
        "new_print_refund_total" -> StringResUtils.getStringResource(R.string.new_print_refund_total)
        "new_print_refund_amount" -> StringResUtils.getStringResource(R.string.new_print_refund_amount)
        "new_print_taxable_amount" -> StringResUtils.getStringResource(R.string.new_fee_taxable)
        "new_print_tax_summary" -> StringResUtils.getStringResource(R.string.new_fee_tax_summary)
        "new_print_schedule" -> StringResUtils.getStringResource(R.string.new_print_schedule)
        "new_print_ivu_number" -> StringResUtils.getStringResource(R.string.ivu_number)
        "new_print_customer_detail" -> StringResUtils.getStringResource(R.string.new_print_customer_detail)
        "new_print_name" -> StringResUtils.getStringResource(R.string.new_print_name)
        else -> removePrefix("new_print_")
    }
}
