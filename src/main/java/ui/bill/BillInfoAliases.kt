package ui.bill

import com.fensaren.data.order.model.detail_v2.CalculateMethod
import com.fensaren.data.order.model.detail_v2.TaxesModel

/*
 * The price formats and fee fields under the names the bill views use.
 */

internal fun Long?.formatPrice(): String = app.order.format.formatPrice(this)

internal fun Long?.formatSignedPrice(): String = app.order.format.formatSignedPrice(this)

/** How the fee is charged ("fixed_amount", "rate", ...). */
internal val CalculateMethod?.taken_type: String?
    get() = this?.type

/** The calculation value of the fee ("" when there is none). */
internal val CalculateMethod?.value: String
    get() = this?.let { it.value }.orEmpty()

/** What the tax came to. */
internal val TaxesModel.amount: Long?
    get() = payable_amount

/** A bill detail row whose label may be missing (then empty), optionally bold (large). */
@androidx.compose.runtime.Composable
internal fun CommonBillDetailRow(label: String?, value: String?, bold: Boolean = false) {
    CommonBillDetailRow(label = label.orEmpty(), value = value, isLarge = bold)
}
