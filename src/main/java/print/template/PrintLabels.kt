/*
 * Maps template label keys to display strings by looking up string resources through
 * StringResources. The single extension function is an exact-match when over key strings, and
 * nearly every branch returns one resource string. The "new_print_power_by_orderpin" branch
 * instead formats its resource with a fixed string argument. Several keys resolve to resources
 * with other names, so one resource can back more than one key. Any key not listed falls through
 * and is returned with the "new_print_" prefix stripped. In ReceiptText.kt, LabelResolver builds
 * "new_print_" plus the text of a "#[key]" token and passes it here, so template tokens reach this
 * lookup.
 */
package print.template

import app.util.StringResources
import com.fensaren.module_data.R

/**
 * Resolve a `new_print_*` label key to a translated string.
 * Unknown keys return the key with the `new_print_` prefix removed.
 */
fun String.resolvePrintLabel(): String {
    // Matching is exact and case-sensitive. "new_print_Guests" hits the first branch, but
    // "new_print_guests" falls to else and prints "guests". In the else branch, "new_print_foo"
    // becomes "foo", a string without the prefix such as "total" comes back unchanged, and an
    // empty string stays empty. Some resources are shared: "new_print_order_id" and
    // "new_print_orderpin_id" both read new_print_orderpin_id, so editing that resource changes
    // both labels. A new key needs its own branch, or it prints as its raw suffix.
    return when (this) {
        "new_print_Guests" -> StringResources.getString(R.string.new_print_guests)
        "new_print_Guest" -> StringResources.getString(R.string.new_print_guest)
        "new_print_table" -> StringResources.getString(R.string.new_print_table)
        "new_print_orderpin_id" -> StringResources.getString(R.string.new_print_orderpin_id)
        "new_print_power_by_orderpin" -> StringResources.formatString(
            R.string.new_print_power_by_orderpin, "TillPoint"
        )
        // Identity
        "new_print_company" -> StringResources.getString(R.string.new_print_company)
        "new_print_location" -> StringResources.getString(R.string.new_print_location)
        "new_print_phone" -> StringResources.getString(R.string.new_print_phone)
        "new_print_order_id" -> StringResources.getString(R.string.new_print_orderpin_id)
        // Order
        "new_print_print_time" -> StringResources.getString(R.string.new_print_print_time)
        "new_print_order_time" -> StringResources.getString(R.string.new_print_order_time)
        "new_print_customer" -> StringResources.getString(R.string.new_print_customer)
        "new_print_server" -> StringResources.getString(R.string.server)
        "new_print_type" -> StringResources.getString(R.string.new_print_type)
        "new_print_remark" -> StringResources.getString(R.string.new_print_remark)
        "new_print_voucher" -> StringResources.getString(R.string.new_print_voucher)
        "new_print_num" -> StringResources.getString(R.string.new_print_num)
        "new_print_address" -> StringResources.getString(R.string.new_print_address)
        // Money
        "new_print_product_amount" -> StringResources.getString(R.string.new_print_product_amount)
        "new_print_subtotal" -> StringResources.getString(R.string.new_print_subtotal)
        "new_print_order_discount" -> StringResources.getString(R.string.new_print_order_discount)
        "new_print_coupon" -> StringResources.getString(R.string.new_print_coupon)
        "new_print_special_discount_fmt" -> StringResources.getString(R.string.new_print_special_discount_fmt)
        "new_print_service_fee" -> StringResources.getString(R.string.new_print_service_fee)
        "new_print_packing_fee" -> StringResources.getString(R.string.new_print_packing_fee)
        "new_print_delivery_fee" -> StringResources.getString(R.string.new_print_delivery_fee)
        "new_print_tax" -> StringResources.getString(R.string.new_print_tax)
        "new_print_tip" -> StringResources.getString(R.string.new_print_tip)
        // Payment
        "new_print_payment_method" -> StringResources.getString(R.string.new_print_payment_method)
        "new_print_tips_title" -> StringResources.getString(R.string.new_print_tips)
        "new_print_tips_total" -> StringResources.getString(R.string.new_print_tips_total)
        "new_print_tips_other" -> StringResources.getString(R.string.new_print_other)
        "new_print_tips_ratio" -> StringResources.getString(R.string.new_print_tips_ratio)
        "new_print_tips_suggested_title" -> StringResources.getString(R.string.print_tips_suggested)
        "new_print_tips_amount" -> StringResources.getString(R.string.new_print_tips_amount)
        "new_print_change" -> StringResources.getString(R.string.new_print_change)
        "new_print_bill_no" -> StringResources.getString(R.string.bill_number_bill_no)
        "new_print_tips_sign" -> StringResources.getString(R.string.new_print_signature)
        "new_print_round_down" -> StringResources.getString(R.string.new_print_cash_round_down)
        "new_print_cash_discount_amount" -> StringResources.getString(R.string.cash_discount)
        "new_print_card_price_total_amount" -> StringResources.getString(R.string.print_card_price)
        "new_print_cash_price_total_amount" -> StringResources.getString(R.string.print_cash_price)
        // Misc
        "new_print_e_invoice_qrcode_notes" -> StringResources.getString(R.string.new_print_e_invoice_qrcode_notes)
        "new_print_print_source" -> StringResources.getString(R.string.new_print_print_source)
        "new_print_building_name" -> StringResources.getString(R.string.new_print_building_name)
        "new_print_building_number" -> StringResources.getString(R.string.new_print_building_number)
        "new_print_street" -> StringResources.getString(R.string.new_print_street)
        "new_print_floor" -> StringResources.getString(R.string.new_print_floor)
        "new_print_door_number" -> StringResources.getString(R.string.new_print_door_number)
        "new_print_district" -> StringResources.getString(R.string.new_print_district)
        // Points / membership
        "new_print_user_cur_points_fmt" -> StringResources.getString(R.string.point_user_cur_points)
        "new_print_order_reward_points_fmt" -> StringResources.getString(R.string.point_order_reward_points)
        "new_print_points_redeemed_fmt" -> StringResources.getString(R.string.point_points_redeemed)
        "new_print_refund_points_fmt" -> StringResources.getString(R.string.point_refund_points)
        // Tax / subtotal
        "new_print_product_amount_exc_tax" -> StringResources.getString(R.string.new_print_product_amount_exc_tax)
        "new_print_dishes_amount_exec_tax" -> StringResources.getString(R.string.new_print_dishes_amount_exec_tax)
        "new_print_sales_exclude_tax_fmt" -> StringResources.getString(R.string.new_print_sales_exclude_tax_fmt)
        "new_print_tax_amount_fmt" -> StringResources.getString(R.string.new_print_tax_amount_fmt)
        // Total / card / cash breakdown
        "new_print_total_amount" -> StringResources.getString(R.string.new_print_total_amount)
        "new_print_card_total" -> StringResources.getString(R.string.card_total)
        "new_print_cash_total" -> StringResources.getString(R.string.cash_total)
        "new_print_card" -> StringResources.getString(R.string.card)
        "new_print_cash" -> StringResources.getString(R.string.cash)
        "new_print_gratuity_amount" -> StringResources.getString(R.string.new_print_gratuity_amount)
        // Misc labels
        "new_print_method" -> StringResources.getString(R.string.new_print_method)
        "new_print_change_time" -> StringResources.getString(R.string.change_time)
        "new_print_operator" -> StringResources.getString(R.string.reload_operator)
        // Delivery / order time
        "new_print_estimated_driver_arrival_time" -> {
            // Here a key ending in "_time" maps to a resource ending in "_arrival_at". The braces
            // make this branch a block whose last expression is the branch value. Statements can
            // be added before this call without changing the result, as long as the call stays
            // last.
            StringResources.getString(R.string.new_print_estimated_driver_arrival_at)
        }

        "new_print_order_type_convert_title" -> StringResources.getString(R.string.note_order_changes)
        "new_print_new_order_type" -> StringResources.getString(R.string.new_type)
        "new_print_original_order_type" -> StringResources.getString(R.string.original_type)
        "new_print_id_tran" -> StringResources.getString(R.string.new_print_id_tran)
        "new_print_expire_at_fmt" -> StringResources.getString(R.string.new_print_expire_at_fmt)
        "new_print_refund_bill_no" -> StringResources.getString(R.string.new_print_refund_bill_no)
        "new_print_building" -> StringResources.getString(R.string.new_print_building)
        "new_print_order_source" -> StringResources.getString(R.string.new_print_order_source)
        "new_print_refund_time" -> StringResources.getString(R.string.new_print_refund_time)
        "new_print_refund_items" -> StringResources.getString(R.string.new_print_refund_items)
        "new_print_refund_total" -> StringResources.getString(R.string.new_print_refund_total)
        "new_print_refund_amount" -> StringResources.getString(R.string.new_print_refund_amount)
        "new_print_taxable_amount" -> StringResources.getString(R.string.new_fee_taxable)
        "new_print_tax_summary" -> StringResources.getString(R.string.new_fee_tax_summary)
        "new_print_schedule" -> StringResources.getString(R.string.new_print_schedule)
        "new_print_ivu_number" -> StringResources.getString(R.string.ivu_number)
        "new_print_customer_detail" -> StringResources.getString(R.string.new_print_customer_detail)
        "new_print_name" -> StringResources.getString(R.string.new_print_name)
        else -> removePrefix("new_print_")
    }
}
