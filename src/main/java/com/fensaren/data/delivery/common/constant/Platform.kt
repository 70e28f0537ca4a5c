package com.fensaren.data.delivery.common.constant

/**
 * The delivery platforms an order or a merchant account can come from. The backend and the
 * platform clients use the constant names ("veltalia", "shopeefood", ...) as the platform keys.
 */
enum class Platform {
    veltalia,
    shopeefood,
    gofood,
    ubereats,
    wolt,
    haat,
}
