package com.fensaren.module_order.common.view

import kotlin.jvm.internal.Lambda

// Default content type for a list item: none.
object DefaultContentTypeLambda : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
