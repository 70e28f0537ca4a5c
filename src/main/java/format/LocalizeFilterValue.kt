package format

import com.fensaren.data.order.model.FilterType

/** A filter value of an order list in the user's language (app.order.format.localizeFilterValue). */
fun localizeFilterValue(filterType: FilterType, requestString: String?, requestStrings: List<String>? = null): String =
    app.order.format.localizeFilterValue(filterType, requestString.orEmpty(), requestStrings)
