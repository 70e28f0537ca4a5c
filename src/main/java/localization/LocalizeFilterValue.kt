package localization

import com.fensaren.data.order.model.FilterType

/** A filter value of an order list in the user's language (app.order.format.localizeFilterValue). */
fun localizeFilterValue(filterType: FilterType, requestString: String?, requestStrings: List<String>? = null): String =
    app.order.format.localizeFilterValue(filterType, requestString.orEmpty(), requestStrings)

/** The channels of an order's payment records in the user's language. */
fun localizePaymentRecords(
    requestString: String?,
    requestStrings: List<com.fensaren.data.order.model.OrderItemPaymentRecordModel>?,
): String = app.order.format.localizePaymentRecords(requestString.orEmpty(), requestStrings)
