package order

/** The platform account check before an order or store operation (see app.veltalia.beforeUpdateOrder). */
suspend fun beforeUpdateOrder(platform: String, isSilent: Boolean = false): Boolean =
    app.veltalia.beforeUpdateOrder(platform, isSilent)
