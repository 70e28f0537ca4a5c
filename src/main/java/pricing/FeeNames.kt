package pricing

import app.util.StringResources
import com.fensaren.data.order.model.detail_v2.CalculateMethod
import com.fensaren.module_order.R

/*
 * The names fee rows are shown with on the customer screen and receipts.
 */

/** The service charge's name; a taxable charge names its tax: "Service charge (VAT 10%)". */
fun buildServiceFeeName(taxable: Boolean, rate: String, taxName: String): String {
    val base = StringResources.getString(R.string.new_fee_service_charge)
    return if (taxable && taxName.isNotEmpty()) "$base ($taxName $rate%)" else base
}

/** A misc fee's name; one charged by rate shows its rate: "Delivery (5%)". */
fun buildAdditionalCostName(name: String?, calculateMethod: CalculateMethod?): String {
    val label = name.orEmpty()
    return if (calculateMethod?.type == "rate" && calculateMethod.value.isNotEmpty()) "$label (${calculateMethod.value}%)" else label
}
