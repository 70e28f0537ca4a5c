package app.datacache

/** The model's properties as request parameters, leaving out [excludeProperties] (see toPropertyMap). */
fun Any.toParamMap(excludeProperties: Set<String>): Map<String, Any?> = toPropertyMap(excludeProperties)
