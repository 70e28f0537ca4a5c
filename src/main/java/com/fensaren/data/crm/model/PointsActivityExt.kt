package com.fensaren.data.crm.model

/**
 * Whether points can pay: the activity is on and its payment rule is open (the same as the
 * model's property; this top-level name is what the refund dialog imports).
 */
val PointsActivityModel.isPointPaymentRuleOpen: Boolean
    @JvmName("pointPaymentRuleOpen")
    get() = is_open != false && point_payment_rule?.is_open == true
