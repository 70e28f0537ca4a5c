package com.fensaren.module_order.common.constant

/** How the values of a dish's extra option (modifier) are picked, from its choose limits. */
enum class ExtraOptionType {
    /** Exactly one value must be picked (min 1, max 1). */
    SingleAndMustChoice,

    /** At most one value may be picked (min 0, max 1). */
    SingleNotMustChoice,

    /** Several values may be picked (max above 1). */
    MultipleChoice,
}
